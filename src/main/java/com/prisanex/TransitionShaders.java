/*
 * Assembles GLSL source for a two-texture transition. fragmentSource joins a fixed header of
 * shared uniforms, the chosen transition's header, a main that declares texFragBase, the
 * transition body and any effect lines, and then writes texFragBase to gl_FragColor. setTransition
 * replaces the header and body pieces, while applyEffect appends to them. Effects must therefore
 * be applied after the transition is chosen, and a later setTransition discards them. Each body
 * blends u_texture0 and u_texture1 by u_progress, and each effect then multiplies the blended
 * colour.
 */
package com.prisanex;

public class TransitionShaders {

    /**
     * Passes the texture coordinate through unchanged and places each vertex by multiplying its
     * position with u_projTrans; these attribute and uniform names match the ones libGDX's
     * SpriteBatch binds.
     */
    public final String vertexShader = "attribute vec4 a_position;\n" + 
            "attribute vec2 a_texCoord0;\n" + 
            "\n" + 
            "varying vec2 v_texCoord;\n" + 
            "\n" + 
            "uniform mat4 u_projTrans;\n" + 
            "\n" + 
            "void main(){\n" + 
            "   v_texCoord = a_texCoord0;\n" + 
            "   gl_Position = u_projTrans * a_position;\n" + 
            "}";

    /**
     * Shared by every generated program: it declares both samplers and u_progress, which each body
     * below reads to pick or blend between the two textures.
     */
    final String fragmentHeader = "precision highp float;\n" + 
            "precision lowp int;\n" + 
            "precision lowp sampler2D;\n" + 
            "varying vec2 v_texCoord;\n" + 
            "uniform sampler2D u_texture0, u_texture1;\n" + 
            "uniform float u_progress;\n";

    /**
     * texFragBase is declared here without a value, so each body must assign it before any effect
     * line multiplies it.
     */
    final String mainStart = "void main(){ vec4 texFragBase;\n";

    final String mainEnd = "gl_FragColor = texFragBase;}";

    /**
     * Alternative header that declares u_texture0 as an external-image sampler under the OES
     * extension; it declares neither u_texture1 nor u_progress.
     */
    final String externalHeader = "precision mediump float;\n" + 
            "#extension GL_OES_EGL_image_external : require\n" + 
            "varying vec2 v_texCoord;\n" + 
            "uniform samplerExternalOES u_texture0;\n";

    final String matrixHeader = "uniform mat4 u_mat4;\n";

    /**
     * Added after the body, so the colour matrix acts on the already blended colour.
     */
    final String matrixApply = "texFragBase *= u_mat4;\n";

    final String lightHeader = "uniform float u_light;\n";

    /**
     * Scales red, green and blue by u_light and keeps alpha; for example, u_light 0.5 turns a
     * white pixel into mid grey at full opacity.
     */
    final String lightApply = "texFragBase *= vec4(u_light,u_light,u_light,1.0);\n";

    final String normalHeader = "";
    /**
     * Draws u_texture0 as it is and does not read u_progress.
     */
    final String normalBody = "texFragBase = texture2D(u_texture0, v_texCoord);";

    final String fadeHeader = "";
    /**
     * Linear cross-fade; at u_progress 0.25 a pixel is 75% u_texture0 and 25% u_texture1.
     */
    final String fadeBody = " vec4 from = texture2D(u_texture0, v_texCoord);\n"+
            " vec4 to = texture2D(u_texture1, v_texCoord);\n"+
            " texFragBase = mix(from,to,u_progress);\n";

    final String cardHeader = "";
    /**
     * Where x - progress >= 0, u_texture0 is shown shifted right by progress, and u_texture1 fills
     * the left part; at progress 0.3, x 0.7 shows u_texture0 at 0.4, while x 0.2 shows u_texture1.
     */
    final String cardBody = "    vec4 from = texture2D(u_texture1, v_texCoord);\n" + 
            "    vec4 to = texture2D(u_texture0, vec2( v_texCoord.x -u_progress , v_texCoord.y));\n" + 
            "    texFragBase  = mix (from, to, step(0.,v_texCoord.x -u_progress ));\n";

    /**
     * checkBound is true only strictly inside the unit square, so the -1 default coordinate, or
     * one pushed onto an edge, counts as outside.
     */
    final String doorHeader = "const vec2 min = vec2(0.0, 0.0);\n" + 
            "const vec2 max = vec2(1.0, 1.0);\n" + 
            "\n" + 
            "bool checkBound (vec2 p) {\n" + 
            "  return all(lessThan(min, p)) && all(lessThan(p, max)); }\n";

    /**
     * Pixels with |x - 0.5| > progress / 2 sample u_texture0 shifted half a progress toward the
     * centre, and all others keep -1 and show u_texture1; at progress 0.4, x 0.9 reads u_texture0
     * at 0.7, while x 0.6 shows u_texture1 in the widening middle strip.
     */
    final String doorBody = "    vec2 f_texCoord = vec2(-1.);\n" + 
            "      float middle = 2.0 * abs(v_texCoord.x-0.5) - u_progress;\n" + 
            "      if (middle > 0.0) {\n" + 
            "        f_texCoord = v_texCoord + (v_texCoord.x > 0.5 ? -1.0 : 1.0) * vec2(0.5*u_progress, 0.0);\n" + 
            "      }\n" + 
            "    vec4 to = texture2D(u_texture1, v_texCoord);\n" + 
            "    vec4 from = texture2D(u_texture0, f_texCoord);\n" + 
            "    texFragBase  = mix (from, to, checkBound(f_texCoord) ? 0. : 1.);\n";

    final String flipHeader = "";
    /**
     * Only the strip |x - 0.5| <= |progress - 0.5| is drawn, with the image squeezed into it and
     * everything else multiplied to zero; at progress 0.25 the strip is 0.25 to 0.75 and x 0.75
     * samples 1.0, using u_texture0 before 0.5 and u_texture1 from 0.5 on.
     */
    final String flipBody = "  vec2 v = v_texCoord;\n" + 
            "  v.x = (v_texCoord.x - 0.5)/abs(u_progress - 0.5)*0.5 + 0.5;\n" + 
            "  vec4 from = texture2D(u_texture0, v);\n" + 
            "  vec4 to = texture2D(u_texture1, v);\n" + 
            "  texFragBase = mix(from, to, step(0.5, u_progress)) * step(abs(v_texCoord.x - 0.5), abs(u_progress - 0.5));\n";

    final String foldHeader = "";
    /**
     * Left of progress, u_texture1 is stretched over 0 to progress, and right of it u_texture0 is
     * squeezed into progress to 1; at progress 0.5, x 0.75 samples u_texture0 at 0.5.
     */
    final String foldBody = "  vec4 from = texture2D(u_texture0, (v_texCoord - vec2(u_progress, 0.0)) / vec2(1.0-u_progress, 1.0));\n"
            + "  vec4 to = texture2D(u_texture1, v_texCoord / vec2(u_progress, 1.0));\n"
            + "  texFragBase = mix(from, to, step(v_texCoord.x, u_progress));\n";

    /**
     * The screen is split into 10 by 15 cells, and rand gives each cell a value in [0, 1) from its
     * cell index.
     */
    final String gridHeader = "const vec2 GRID = vec2(10.,15.);\n" + "const float TIME = 0.1;\n" + 
            "float rand(vec2 co) {\n" + 
            "    return fract(sin(dot(co.xy, vec2(12.9898, 78.233)))); }\n";

    /**
     * r is taken from the floored cell index, so every pixel in a cell shares it and the cell
     * switches as a block.
     */
    final String gridBody = "        float r = rand(floor(v_texCoord * GRID));\n" + 
            "        vec4 from = texture2D(u_texture0, v_texCoord);\n" + 
            "        vec4 to = texture2D(u_texture1, v_texCoord);\n" + 
            "        texFragBase = mix(from, to, smoothstep(0.0, -TIME, r - (u_progress*(1.0 + TIME))));\n";

    final String slideHeader = "";
    /**
     * Both images move right together: at progress 0.3, x 0.1 is left of progress and shows
     * u_texture1 at 0.8, while x 0.5 shows u_texture0 at 0.2.
     */
    final String slideBody = "    vec4 to = texture2D(u_texture1, vec2(v_texCoord.x - ( u_progress -1.) ,v_texCoord.y));\n" + 
            "    vec4 from = texture2D(u_texture0, vec2(v_texCoord.x - u_progress ,v_texCoord.y));\n" + 
            "    texFragBase  = mix (from, to, step(0.0,u_progress - v_texCoord.x ));\n";

    final String windHeader = "";
    /**
     * Each pixel blends over progress 0 to x, so left pixels change first; at x 0.5 and progress
     * 0.25 the smoothstep weight is 0.5.
     */
    final String windBody = "        vec4 from = texture2D(u_texture0, v_texCoord);\n" + 
            "        vec4 to = texture2D(u_texture1, v_texCoord);\n" + 
            "          texFragBase = mix(from , to, smoothstep(0., v_texCoord.x, u_progress));\n";

    final String wipeHeader = "";
    /**
     * A hard, unshifted edge at x = progress, with u_texture1 to its left and u_texture0 to its
     * right.
     */
    final String wipeBody = "    vec4 from = texture2D(u_texture1, v_texCoord);\n" + 
            "    vec4 to = texture2D(u_texture0, v_texCoord);\n" + 
            "    texFragBase  = mix (from, to, step(0.,v_texCoord.x -u_progress ));\n";


    final String rectangleHeader = "";
    /**
     * A complete program with its own main that writes gl_FragColor directly, unlike the bodies
     * above, which only set texFragBase. Each of the 4 columns flips like flipBody, on a random
     * delay per 4 x 4 cell. currentProg rescales progress so that 0.02 maps to 0 and 0.98 to 1.
     */
    final String rectangleBody = "vec4 v_color = vec4(1.0);\n" + 
            "// Custom parameters\n" + 
            "const vec2 size = vec2(4.0);\n" + 
            "const float pause = 0.02;\n" + 
            "const float dividerSize = 0.02;\n" + 
            "\n" + 
            "const vec4 dividerColor = vec4(0.0, 0.0, 0.0, 1.0);\n" + 
            "const float randomOffset = 0.01;\n" + 
            "\n" + 
            "float rand (vec2 co) {\n" + 
            "return fract(sin(dot(co.xy, vec2(12.9898, 78.233))));\n" + 
            "  //return fract(sin(dot(co.xy ,vec2(12.9898,78.233))) * 43758.5453);\n" + 
            "}\n" + 
            "\n" + 
            "\n" + 
            "void main() {\n" + 
            "      float currentProg = (u_progress - pause) / (1.0 - pause * 2.0);\n" + 
            "      vec2 copy = v_texCoord;\n" + 
            "      vec2 rectanglePos = floor(vec2(size) * v_texCoord);\n" + 
            "\n" + 
            "      float r = rand(rectanglePos) - randomOffset;\n" + 
            "      float cp = smoothstep(0.0, 1.0 - r, currentProg);\n" + 
            "\n" + 
            "      float rectangleSize = 1.0 / vec2(size).x;\n" + 
            "      float delta = rectanglePos.x * rectangleSize;\n" + 
            "      float offset = rectangleSize / 2.0 + delta;\n" + 
            "\n" + 
            "      copy.x = (v_texCoord.x - offset)/abs(cp - 0.5)*0.5 + offset;\n" + 
            "      vec4 from = texture2D(u_texture0, copy);\n" + 
            "      vec4 to = texture2D(u_texture1, copy);\n" + 
            "\n" + 
            "      float s = step(abs(vec2(size).x * (v_texCoord.x - delta) - 0.5), abs(cp - 0.5));\n" + 
            "      gl_FragColor = mix(to, from, step(cp, 0.5)) * s * v_color;\n" + 
            "}";

    /**
     * State shared by setTransition, applyEffect and fragmentSource; both start empty.
     */
    String headerSource = "";
    String bodySource = "";

    /**
     * Call after setTransition and any applyEffect calls, since it only concatenates the current
     * pieces.
     */
    public String fragmentSource() {
        return fragmentHeader + headerSource + mainStart + bodySource + mainEnd;
    }

    /**
     * Appends to the current pieces, so it must follow setTransition, which overwrites them; with
     * both effects applied, the colour is multiplied in call order.
     */
    public void applyEffect(ShaderEffect e) {
        switch (e) {
            case color:
                headerSource += matrixHeader;
                bodySource += matrixApply;
                break;
            case brightness:
                headerSource += lightHeader;
                bodySource += lightApply;
                break;
        }
    }

    /**
     * Replaces both pieces, dropping any effects applied earlier; the default branch gives the
     * plain u_texture0 draw.
     */
    public void setTransition(TransitionType transition) {
        switch (transition) {
            case normal:
                headerSource = normalHeader;
                bodySource = normalBody;
                break;
            case fade:
                headerSource = fadeHeader;
                bodySource = fadeBody;
                break;
            case card:
                headerSource = cardHeader;
                bodySource = cardBody;
                break;
            case door:
                headerSource = doorHeader;
                bodySource = doorBody;
                break;
            case flip:
                headerSource = flipHeader;
                bodySource = flipBody;
                break;
            case fold:
                headerSource = foldHeader;
                bodySource = foldBody;
                break;
            case grid:
                headerSource = gridHeader;
                bodySource = gridBody;
                break;
            case slide:
                headerSource = slideHeader;
                bodySource = slideBody;
                break;
            case wind:
                headerSource = windHeader;
                bodySource = windBody;
                break;
            case wipe:
                headerSource = wipeHeader;
                bodySource = wipeBody;
                break;
            default:
                headerSource = normalHeader;
                bodySource = normalBody;
        }
    }

    public enum ShaderEffect {
        color, brightness
    }

    public enum TransitionType {
        normal, fade, card, door, flip, fold, grid, slide, wind, wipe
    }
}
