/*
 * Records which effects are running and, after each add or remove, sets autoRipple to whether none
 * is left, with both steps done under the class lock by setActive.
 */
package com.prisanex;

import java.util.EnumSet;

/**
 * The effects that are running. While none is, autoRipple lets the idle wallpaper ripple by
 * itself.
 */
public final class EffectState {

    public enum Effect {
        particle, ripple, parallax, scroll
    }

    private static final EnumSet<Effect> active = EnumSet.noneOf(Effect.class);

    public static boolean autoRipple = true;

    // Called from both the sensor listener and the render thread.
    public static synchronized void setActive(Effect effect, boolean on) {
        if (on)
            active.add(effect);
        else
            active.remove(effect);
        autoRipple = active.isEmpty();
    }
}
