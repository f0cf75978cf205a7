/*
 * Holds the enabled features in an EnumSet: setEnabled adds or removes one and isEnabled reports
 * membership, so every feature reads as off until something turns it on.
 */
package com.prisanex;

import java.util.EnumSet;

/**
 * The wallpaper's switches as SettingsLoader sets them; the renderer reads them back.
 */
public final class Features {

    public enum Feature {
        scroll, parallax, autoBG, ripple, autoColor, light, particle
    }

    private static final EnumSet<Feature> enabled = EnumSet.noneOf(Feature.class);

    public static void setEnabled(Feature feature, boolean on) {
        if (on)
            enabled.add(feature);
        else
            enabled.remove(feature);
    }

    public static boolean isEnabled(Feature feature) {
        return enabled.contains(feature);
    }
}
