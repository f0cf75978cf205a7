/*
 * Reads the wallpaper settings from SharedPreferences into public static fields, falling back to a
 * default for each value whose read or parse throws, then derives the background order, switches
 * Features on or off and assembles a ShaderProgram whose fragment source comes from a
 * TransitionShaders instance configured from those fields. The fields must be filled before the
 * Features and transition steps that read them, so the order of the blocks matters. Other code
 * reads the static fields after this call; fields that are not reloaded here, such as firstIndex
 * and secondIndex, keep their values.
 */
package com.prisanex;

import android.content.SharedPreferences;
import android.os.Build;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SettingsLoader {

    public static boolean saving, scroll, parallax, foreground, localImage, ripple, rippleDrag, invertColor, iceFrame, autoColor, particle, particleTouch, effect;
    public static int brightness, currentIndex = 0, nextIndex = 0, rippleSize, rippleSound, colorSelect, particlePath, particleQuantity;
    /**
     * Starts as sixteen zeros; loadSettings replaces the array before reading it.
     */
    public static int[] colorOrder = new int[16];
    /**
     * firstIndex and secondIndex are only read here; they decide which background values
     * loadSettings moves to the front of colorOrder.
     */
    public static int orderCount = 1, firstIndex = 0, secondIndex = 1;
    public static float particleSize, particleSpeed;

    public static ShaderProgram loadSettings(SharedPreferences preferences) {

        // Each read sits in its own try because SharedPreferences getters throw ClassCastException
        // when the stored value has another type, and the Integer or Float parsing below throws
        // NumberFormatException; the catch repeats the getter's default.
        try {
            saving = preferences.getBoolean("settings_saving_key", false);
        } catch (Exception ignored) {
            saving = false;
        }

        try {
            brightness = preferences.getInt("settings_Brightness_key", 10);
        } catch (Exception ignored) {
            brightness = 10;
        }

        try {
            scroll = preferences.getBoolean("settings_scroll_key", true);
        } catch (Exception ignored) {
            scroll = true;
        }

        try {
            parallax = preferences.getBoolean("settings_parallax_key", true);
        } catch (Exception ignored) {
            parallax = true;
        }

        // String sets are only available from API 11; older versions store a joined string
        if (Build.VERSION.SDK_INT > 10) {
            try {
                Set<String> colorSet = preferences.getStringSet("settings_bg_multiselect_key", null);

                if(colorSet != null && !colorSet.isEmpty()) {
                    colorOrder = new int[colorSet.size()];

                    Iterator iterator = colorSet.iterator();

                    int i = 0;

                    while (iterator.hasNext()) {
                        colorOrder[i] = Integer.parseInt(iterator.next().toString());
                        i++;
                    }

                    // getStringSet returns a set with no defined order, so sorting gives an
                    // ascending list, e.g. entries 7, 2 and 4 become [2, 4, 7].
                    Arrays.sort(colorOrder);

                }
                else{
                    // A missing or empty selection means all sixteen backgrounds 0..15 in order;
                    // the catch below uses the same list when any entry fails to parse.
                    colorOrder = new int[16];
                    for (int i = 0; i < colorOrder.length; i++){
                        colorOrder[i] = i;
                    }
                }

            } catch (Exception ignored) {
                colorOrder = new int[16];
                for (int i = 0; i < colorOrder.length; i++){
                    colorOrder[i] = i;
                }
            }
        } else {
            try {
                String colorSetString = preferences.getString("settings_bg_multiselect_key", "");
                // Older devices keep the selection as one string joined with the separator
                // literal; each piece must parse as an int or the whole order falls back to 0..15.
                String[] colorString = colorSetString.split("_Orz3_");

                if(colorString.length > 0) {
                    List colorSet = Arrays.asList(colorString);
                    
                    Iterator iterator = colorSet.iterator();
                    
                    colorOrder = new int[colorSet.size()];

                    int i = 0;

                    while (iterator.hasNext()) {
                        colorOrder[i] = Integer.parseInt(iterator.next().toString());
                        i++;
                    }

                    // Sorted as on newer devices so both storage forms yield the same ascending
                    // order.
                    Arrays.sort(colorOrder);

                }
                else{
                    colorOrder = new int[16];
                    for (int i = 0; i < colorOrder.length; i++){
                        colorOrder[i] = i;
                    }
                }

            } catch (Exception ignored) {
                colorOrder = new int[16];
                for (int i = 0; i < colorOrder.length; i++){
                    colorOrder[i] = i;
                }
            }
        }

        // Move firstIndex and secondIndex to the front of the order
        for (int i = 0; i < colorOrder.length; i++){

            // Swaps happen in place during the scan: with [1, 0], firstIndex 0 and secondIndex 1,
            // i = 0 finds 1 and swaps it into slot 1, giving [0, 1], and i = 1 then swaps 1 with
            // itself. A value absent from the list leaves the order untouched.
            if(colorOrder[i] == firstIndex) {
                int temp = colorOrder[0];
                colorOrder[0] = colorOrder[i];
                colorOrder[i] = temp;
            }

            if(colorOrder[i] == secondIndex) {
                if(colorOrder.length > 1) {
                    int temp = colorOrder[1];
                    colorOrder[1] = colorOrder[i];
                    colorOrder[i] = temp;
                }
                else {
                    // With a single entry, secondIndex can only take slot 0.
                    int temp = colorOrder[0];
                    colorOrder[0] = colorOrder[i];
                    colorOrder[i] = temp;
                }
            }

        }

        // Playback restarts at the first entry; nextIndex wraps to 0 when there is only one
        // background, so current and next then point at the same entry.
        currentIndex = 0;
        nextIndex = 1;
        orderCount = colorOrder.length;

        if (nextIndex >= orderCount)
            nextIndex = 0;

        try {
            foreground = preferences.getBoolean("settings_fg_key", false);
        } catch (Exception ignored) {
            foreground = false;
        }

        try {
            iceFrame = preferences.getBoolean("settings_ice_frame_key", false);
        } catch (Exception ignored) {
            iceFrame = false;
        }

        try {
            localImage = preferences.getBoolean("settings_localimage_key", false);
            // A local image forces a single background, which later disables autoBG and selects
            // the normal transition; this must stay before those checks.
            if (localImage)
                orderCount = 1;
        } catch (Exception ignored) {
            localImage = false;
        }

        try {
            ripple = preferences.getBoolean("settings_ripple_key", true);
        } catch (Exception ignored) {
            ripple = true;
        }

        try {
            rippleDrag = preferences.getBoolean("settings_ripple_drag", true);
        } catch (Exception ignored) {
            rippleDrag = true;
        }

        try {
            // List-style preferences are stored as strings and parsed here; the getString default
            // is also the value used when parsing fails, e.g. 55 for ripple size.
            rippleSound = Integer.parseInt(preferences.getString("settings_ripple_sound_select", "0"));
        } catch (Exception ignored) {
            rippleSound = 0;
        }

        try {
            rippleSize = Integer.parseInt(preferences.getString("settings_ripple_size_key", "55"));
        } catch (Exception ignored) {
            rippleSize = 55;
        }

        try {
            invertColor = preferences.getBoolean("settings_invert_color_key", false);
        } catch (Exception ignored) {
            invertColor = false;
        }

        try {
            autoColor = preferences.getBoolean("settings_auto_color_key", false);
        } catch (Exception ignored) {
            autoColor = false;
        }

        try {
            colorSelect = Integer.parseInt(preferences.getString("settings_color_select_key", "0"));
        } catch (Exception ignored) {
            colorSelect = 0;
        }

        try {
            particle = preferences.getBoolean("settings_particle_key", true);
        } catch (Exception ignored) {
            particle = true;
        }

        try {
            particleTouch = preferences.getBoolean("settings_particle_touch_key", true);
        } catch (Exception ignored) {
            particleTouch = true;
        }

        try {
            particlePath = Integer.parseInt(preferences.getString("settings_particle_path_key", "0"));
        } catch (Exception ignored) {
            particlePath = 0;
        }

        try {
            particleQuantity = Integer.parseInt(preferences.getString("settings_particle_quantity", "50"));
        } catch (Exception ignored) {
            particleQuantity = 50;
        }

        try {
            particleSize = Float.parseFloat(preferences.getString("settings_particle_size", "1.0"));
        } catch (Exception ignored) {
            particleSize = 1.0f;
        }

        try {
            particleSpeed = Float.parseFloat(preferences.getString("settings_particle_speed", "5"));
        } catch (Exception ignored) {
            particleSpeed = 5.0f;
        }

        try {
            effect = preferences.getBoolean("settings_effect_key", true);
        } catch (Exception ignored) {
            effect = true;
        }

        // While saving is true, scroll, parallax, ripple and the particle feature are all forced
        // off regardless of their preferences.
        if (scroll && !saving)
            Features.setEnabled(Features.Feature.scroll, true);
        else
            Features.setEnabled(Features.Feature.scroll, false);

        if (parallax && !saving)
            Features.setEnabled(Features.Feature.parallax, true);
        else
            Features.setEnabled(Features.Feature.parallax, false);

        if (orderCount > 1)
            Features.setEnabled(Features.Feature.autoBG, true);
        else
            Features.setEnabled(Features.Feature.autoBG, false);

        if (ripple && !saving)
            Features.setEnabled(Features.Feature.ripple, true);
        else
            Features.setEnabled(Features.Feature.ripple, false);

        if (autoColor)
            Features.setEnabled(Features.Feature.autoColor, true);
        else
            Features.setEnabled(Features.Feature.autoColor, false);

        // The particle preference drives the light feature, while the effect preference below
        // drives the particle feature.
        if (particle)
            Features.setEnabled(Features.Feature.light, true);
        else
            Features.setEnabled(Features.Feature.light, false);

        if (effect && !saving)
            Features.setEnabled(Features.Feature.particle, true);
        else
            Features.setEnabled(Features.Feature.particle, false);

        TransitionShaders transition = new TransitionShaders();

        // The play mode is only read when more than one background is in the order; an unknown
        // mode string falls back to fade.
        if (orderCount > 1) {
            String mode;

            try {
                mode = preferences.getString("settings_playmode_key", "fade");
            } catch (Exception ignored) {
                mode = "fade";
            }

            switch (mode) {
                case "fade":
                    transition.setTransition(TransitionShaders.TransitionType.fade);
                    break;
                case "card":
                    transition.setTransition(TransitionShaders.TransitionType.card);
                    break;
                case "door":
                    transition.setTransition(TransitionShaders.TransitionType.door);
                    break;
                case "flip":
                    transition.setTransition(TransitionShaders.TransitionType.flip);
                    break;
                case "fold":
                    transition.setTransition(TransitionShaders.TransitionType.fold);
                    break;
                case "grid":
                    transition.setTransition(TransitionShaders.TransitionType.grid);
                    break;
                case "slide":
                    transition.setTransition(TransitionShaders.TransitionType.slide);
                    break;
                case "wind":
                    transition.setTransition(TransitionShaders.TransitionType.wind);
                    break;
                case "wipe":
                    transition.setTransition(TransitionShaders.TransitionType.wipe);
                    break;
                default:
                    transition.setTransition(TransitionShaders.TransitionType.fade);
                    break;
            }

        } else {
            transition.setTransition(TransitionShaders.TransitionType.normal);
        }

        // Effects are added on top of the chosen transition: the colour effect when any colour
        // option is active, and brightness only when it differs from 10.
        if (autoColor || invertColor || colorSelect != 0)
            transition.applyEffect(TransitionShaders.ShaderEffect.color);

        if (brightness != 10)
            transition.applyEffect(TransitionShaders.ShaderEffect.brightness);

        // With pedantic off, libGDX does not throw when a uniform or attribute that the compiled
        // shader lacks is set.
        ShaderProgram.pedantic = false;

        // The vertex stage passes the texture coordinate through and projects the position by
        // u_projTrans; libGDX reports a compile failure through isCompiled() and getLog() rather
        // than by throwing, so a bad fragment source still returns a program here.
        ShaderProgram shader = new ShaderProgram("attribute vec4 a_position;\n"
                + "attribute vec2 a_texCoord0;\n"
                + "\n"
                + "varying vec2 v_texCoord;\n"
                + "\n"
                + "uniform mat4 u_projTrans;\n"
                + "\n"
                + "void main(){\n"
                + "   v_texCoord = a_texCoord0;\n"
                + "   gl_Position = u_projTrans * a_position;\n"
                + "}", transition.fragmentSource());

        return shader;

    }

}
