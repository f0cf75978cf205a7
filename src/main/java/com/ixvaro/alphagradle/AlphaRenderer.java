package com.ixvaro.alphagradle;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;

import com.prisanex.TransitionTextures;
import com.prisanex.ColorFilter;
import com.prisanex.EffectState;
import com.prisanex.OffsetAssetFile;
import com.prisanex.ParticleSpawner;
import com.prisanex.RippleSurface;
import com.prisanex.SceneLayout;
import com.prisanex.WallpaperSettings;
import com.quametor.ActivitySetting;
import com.badlogic.gdx.b_2;
import com.badlogic.gdx.e_2;
import com.badlogic.gdx.f.a.e;
import com.badlogic.gdx.f.a.g;
import com.badlogic.gdx.graphics.g2d.f;
import com.badlogic.gdx.graphics.g2d.k;
import com.badlogic.gdx.graphics.glutils.p;
import com.badlogic.gdx.graphics.h;
import com.badlogic.gdx.graphics.j;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.l;
import com.badlogic.gdx.utils.BufferUtils;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.ArrayDeque;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

/**
 * Receives pause and resume from AlphaWallpaper.relay, which the constructor points at this
 * instance. The gesture callbacks below all return false.
 */
public class AlphaRenderer implements b_2, com.badlogic.gdx.d.a_2.a_3, Lifecycle {
    /**
     * Set when an engine is created; pause() keeps the accelerometer listener registered for the
     * first 2000 ms after that.
     */
    public static long startTimeMillis = 0;
    public static float tiltX = 0;
    public static float tiltY = 0;
    public static float tiltZ = 0;
    final Sensor accelerometer;
    final SensorManager sensorManager;
    SensorEventListener sensorListener = new SensorEventListener() {

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        // Only X and Y are stored; tiltZ is not written here. Each reading also updates the
        // parallax effect state.
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER)
                return;
            tiltX = event.values[0];
            tiltY = event.values[1];
            updateParallax();
        }
    };
    String texturePrefix = "texture";
    String imageExtension = ".jpg";
    float zoom = 1;
    int blurSamples = 4;
    Matrix4 identityMatrix = new Matrix4();
    TransitionTextures textureLoader;
    g stage;
    e mainActor;
    e shadowActor;
    e touchPoint;
    float lastX = 0, lastY = 0;
    l touchPoint2 = new l();
    ParticleSpawner particles;
    com.badlogic.gdx.graphics.l iceTexture;
    Context context;
    Random random = new Random();
    float rippleTimer = 0;
    com.badlogic.gdx.graphics.glutils.c sceneBuffer;
    RippleSurface camera;
    RippleSurface frameBuffers;
    p blurShader;
    p pointShader;
    Matrix4 pointTransform = new Matrix4();
    ArrayDeque<l> points = new ArrayDeque<l>();
    // point shader program
    int positionLoc, pointSizeLoc, pointTransLoc;
    // blur
    int blurProjLoc, blurTex0Loc, blurTex1Loc, blurProgressLoc;
    float pointSize = 50;
    float blurAmount = 0.618f;
    float aspect;
    h projection;
    boolean parallaxActive = false;
    float rippleCounter = 0f;
    float rippleLife = 2;
    boolean rippleStarted = false;
    /**
     * Smoothed copies of tiltX, tiltY and tiltZ, updated by updateCamera every frame.
     */
    float[] tiltHistory = {0, 0, 0};
    long lastFrameMillis;
    float offsetX, offsetY, originX, originY, scaleX, scaleY;
    float tileU, tileV, spriteWidth, spriteHeight, screenSize, shadowOffsetX, shadowOffsetY;
    float lastTouchX = 0, lastTouchY = 0;
    h blurBuffer;
    com.badlogic.gdx.graphics.l glowTexture;
    com.badlogic.gdx.b.b dropSound;
    p mainShader;
    // effect
    k batch;
    com.badlogic.gdx.graphics.g2d.e atlas;
    f particleEffect;
    com.badlogic.gdx.utils.a_2<f.a_2> emitters;
    com.badlogic.gdx.b.b dropSound2, panSound;
    Matrix4 projMatrix;
    com.badlogic.gdx.graphics.l item;
    // layout
    com.badlogic.gdx.f.a.b.b iceImage;
    // main shader loc
    int texture0Loc, texture1Loc, mat4Loc, lightLoc, progressLoc, projTransLoc;
    String packageName;
    SharedPreferences prefs;

    /**
     * The relay holds one listener, so the most recently constructed renderer replaces any earlier
     * one for pause and resume.
     */
    AlphaRenderer(Context context) {
        this.context = context;
        packageName = context.getPackageName();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // listen on Engine's active state change
        AlphaWallpaper.relay.setListener(this);
    }

    /**
     * Nothing below runs unless the package name is 24 characters long; otherwise the method
     * returns before any resource is created.
     */
    @Override
    public void a() {
        // check package name
        if (packageName.length() != 24)
            return;
        // map package name to texture prefix
        switch (packageName.length()) {
            case 24:
                texturePrefix = "texture/a";
                break;


        }
        item = new com.badlogic.gdx.graphics.l(new OffsetAssetFile("item/item.png", context, 76));
        item.a(com.badlogic.gdx.graphics.l.a_2.Linear, com.badlogic.gdx.graphics.l.a_2.Linear);
        // touch sounds
        dropSound = e_2.c.a(e_2.e.b("sound/drop1.ogg"));
        dropSound2 = e_2.c.a(e_2.e.b("sound/drop2.ogg"));
        panSound = e_2.c.a(e_2.e.b("sound/pan.ogg"));
        glowTexture = new com.badlogic.gdx.graphics.l(new OffsetAssetFile(texturePrefix + "g.png", context, 17));
        // init ice layout
        iceTexture = new com.badlogic.gdx.graphics.l(new OffsetAssetFile(texturePrefix + "ice.png", context, 17));

        // init point shader
        p.a = false;
        // The z component of a_position carries the point's alpha. The fragment shader fills a
        // disc of radius 0.5 in point coordinates with black and leaves the corners transparent.
        // The position is multiplied on the left of the matrix, which for the diagonal matrices
        // built in updateLayout gives the same result.
        pointShader = new p(
                "precision lowp float;\n" +
                        "attribute vec4 a_position;\n" +
                        "attribute vec2 a_texCoord0;\n" +
                        "varying float v_alpha;\n" +
                        "uniform mat4 u_pointjTrans;\n" +
                        "uniform float u_size;\n" +
                        "void main() {\n" +
                        "   v_alpha = a_position.z;\n" +
                        "   gl_PointSize = u_size;\n" +
                        "   gl_Position = a_position * u_pointjTrans ;\n" +
                        "}",
                "precision lowp float;\n" +
                        "varying float v_alpha;\n" +
                        "varying vec2 v_texCoords;\n" +
                        "void main() {\n" +
                        "   float dist = distance(gl_PointCoord.xy, vec2(0.5,0.5));\n" +
                        "   if (dist<0.5) gl_FragColor = vec4(0.0,0.0,0.0,v_alpha);\n" +
                        "   else gl_FragColor = vec4(0.0,0.0,0.0,0.0);" +
                        "}");
        positionLoc = pointShader.b("a_position");
        pointSizeLoc = pointShader.c("u_size");
        // This name must match the uniform declared above, including its spelling.
        pointTransLoc = pointShader.c("u_pointjTrans");
        // init blur shader
        blurShader = new p(
                "precision lowp float;\n" +
                        "attribute vec4 a_position;\n" +
                        "attribute vec2 a_texCoord0;\n" +
                        "varying vec2 v_texCoord;\n" +
                        "uniform mat4 u_projTrans;\n" +
                        "void main(){\n" +
                        "   v_texCoord = a_texCoord0;\n" +
                        "   gl_Position = u_projTrans * a_position;\n" +
                        "}",
                "precision lowp float;\n" +
                        "varying vec2 v_texCoord;\n" +
                        "uniform sampler2D u_texture0;\n" +
                        "uniform sampler2D u_texture1;\n" +
                        "uniform float u_progress;\n" +
                        "void main() {\n" +
                        "\tvec4 texColor0 = texture2D(u_texture0, v_texCoord);\n" +
                        "\tfloat alpha =1.0 - texture2D(u_texture1, v_texCoord).a;\n" +
                        "\ttexColor0.a =  texColor0.a * alpha - u_progress;\n" +
                        "\tgl_FragColor = texColor0;\n" +
                        "}"
        );
        projMatrix = new Matrix4();
        blurProjLoc = blurShader.c("u_projTrans");
        blurTex0Loc = blurShader.c("u_texture0");
        blurTex1Loc = blurShader.c("u_texture1");
        blurProgressLoc = blurShader.c("u_progress");

        // init scene buffer
        int max = Math.max(e_2.b.a(), e_2.b.b());
        aspect = Math.min(e_2.b.a(), e_2.b.b()) / (float) max;
        sceneBuffer = new com.badlogic.gdx.graphics.glutils.c(j.b.RGBA8888, max, max, false);

        // batch for particle effects
        batch = new k();
        // init particle effect
        atlas = new com.badlogic.gdx.graphics.g2d.e();
        atlas.a(e_2.e.b("item/item.p"), e_2.e.b("item"));
        particleEffect = new f(atlas, 5, 20);
        emitters = new com.badlogic.gdx.utils.a_2<f.a_2>();
        // init camera
        camera = new RippleSurface();
        frameBuffers = new RippleSurface();
        // init stage
        stage = new g();

        mainActor = new e();
        shadowActor = new e();
        touchPoint = new e();

        // Must run before updateLayout, which reads textureLoader, the sprite sizes and iceImage
        // set here.
        this.initResources();
        this.updateLayout();
        // more opengl features
        e_2.g.glEnable(GL10.GL_TEXTURE_2D);
        // cull front faces
        e_2.g.glEnable(GL10.GL_CULL_FACE);
        // With the default counter-clockwise front face, only clockwise-wound triangles are drawn.
        e_2.g.glCullFace(GL10.GL_FRONT);
        e_2.d.a(new com.badlogic.gdx.d.a_2(this));

    }

    /**
     * Unless forced, moves within 2.3% of SceneLayout.baseSize on both axes are ignored. The point
     * is pulled toward the centre by zoom: with e_2.b.a() = 1000, x = 900 and zoom 1.15, targetX =
     * 1000 * (0.4 / 1.15 + 0.5) ≈ 847.8. It is then scaled by twoPi / baseSize.
     */
    public void setTouchTarget(float x, float y, boolean force) {
        if (Math.abs(x - lastX) <= SceneLayout.baseSize * 0.023f && Math.abs(y - lastY) <= SceneLayout.baseSize * 0.023f && !force)
            return;
        // Gives the ripple 2 units of the e_2.b.e() countdown in updateRipples before it is
        // switched off.
        rippleLife = 2.0f;
        float targetX = e_2.b.a() * ((x / e_2.b.a() - 0.5f) / zoom + 0.5f);
        float targetY = e_2.b.b() * ((y / e_2.b.b() - 0.5f) / zoom + 0.5f);
        touchPoint2.a(targetX * WallpaperSettings.twoPi / SceneLayout.baseSize, targetY * WallpaperSettings.twoPi / SceneLayout.baseSize, 0);
        camera.touch(touchPoint2);
        lastX = x;
        lastY = y;
    }

    @Override
    public void a(int width, int height) {
        e_2.g.glViewport(0, 0, width, height);
        SceneLayout.scrollReady = true;
        // After a settings change everything is rebuilt. Otherwise only a size change triggers a
        // new layout.
        if (ActivitySetting.settingsChanged) {
            SceneLayout.resize(width, height);
            initResources();
            updateLayout();
        } else if (SceneLayout.screenWidth != width || SceneLayout.screenHeight != height) {
            SceneLayout.resize(width, height);
            updateLayout();
        }
    }

    /**
     * Sleeps for the remainder so that successive calls are at least millis apart. When the last
     * call is already older than that, it returns without sleeping.
     */
    public void limitFrameRate(long millis) {
        long timeElapsed = System.currentTimeMillis() - lastFrameMillis;
        if (millis > timeElapsed)
            try {
                Thread.sleep(millis - timeElapsed);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        lastFrameMillis = System.currentTimeMillis();
    }

    /**
     * y is flipped against e_2.b.b() before the emitter is placed.
     */
    public void addParticleAt(f effect, com.badlogic.gdx.utils.a_2<f.a_2> emitters, float x, float y, boolean gravity) {
        if (!gravity)
            return;
        if (!rippleStarted) {
            EffectState.setActive(EffectState.Effect.particle, true);
            parallaxActive = true;
        }
        f.a_2 ps = effect.c();
        ps.a(x, e_2.b.b() - y);
        emitters.a(ps);
    }

    /**
     * b() calls this once for autoRipple and once for rippleEnabled, so with both on the counters
     * advance twice per frame. Each time rippleCounter passes 6, a forced ripple starts at a
     * random point.
     */
    public void updateRipples(boolean ripple) {
        if (!ripple)
            return;
        rippleLife -= e_2.b.e();
        if (rippleCounter < 6.0f)
            rippleCounter += e_2.b.e();
        else {
            EffectState.setActive(EffectState.Effect.ripple, true);
            rippleCounter = 0.0f;
            setTouchTarget(random.nextFloat() * e_2.b.a(), random.nextFloat() * e_2.b.b(), true);
        }
        if (rippleLife < 0)
            EffectState.setActive(EffectState.Effect.ripple, false);
    }

    /**
     * Skips the batch entirely when no emitters remain. Finished emitters are removed and d() is
     * called on each; once the list is empty, the particle effect is flagged inactive.
     */
    public void renderParticles(boolean gravity, k batch, com.badlogic.gdx.utils.a_2<f.a_2> emitters) {
        if (!gravity || emitters.b == 0)
            return;
        batch.a();
        for (f.a_2 em : emitters) {
            em.a(batch, e_2.b.e());
            if (em.b()) {
                emitters.c(em, true);
                em.d();
            }
        }
        if (emitters.b == 0)
            EffectState.setActive(EffectState.Effect.particle, false);
        batch.b();
    }

    @Override
    public boolean a(float arg0, float arg1) {
        return false;
    }

    @Override
    public boolean a(float arg0, float arg1, float arg2, float arg3) {
        // particles
        addParticleAt(particleEffect, emitters, arg0, arg1, WallpaperSettings.particlesEnabled);
        // ripple follows the finger
        if (WallpaperSettings.rippleEnabled && WallpaperSettings.rippleOnDrag)
            setTouchTarget(arg0, arg1, false);
        // A trail point is added only after a move of more than a quarter of pointSize on either
        // axis. With pointSize 161.28 that is about 40.3.
        if (WallpaperSettings.touchTrailEnabled && (Math.abs(arg0 - lastTouchX) > pointSize * 0.25f || Math.abs(arg1 - lastTouchY) > pointSize * 0.25f)) {
            // convert touch into range from -1 to 1
            float pointX = 2 * arg0 / e_2.b.a() - 1;
            float pointY = 2 * arg1 / e_2.b.b() - 1;
            points.addLast(new l(pointX, pointY, 1));
            lastTouchX = arg0;
            lastTouchY = arg1;
        }
        return false;
    }

    @Override
    public boolean a(float arg0, float arg1, int pointer) {
        // potential scroll drag
        // if scroll is enabled and available
        if (WallpaperSettings.scrollEnabled && SceneLayout.scrollAvailable && SceneLayout.scrollReady) {
            // calculate temporary scroll actions
            SceneLayout.fling(arg0, blurSamples);
            if (SceneLayout.scrollPending) {
                SceneLayout.scrollReady = false;
                // animate stage
                mainActor.a(com.badlogic.gdx.f.a.a.a_2.a(com.badlogic.gdx.f.a.a.a_2.a(mainActor.i() + SceneLayout.scrollOffset, mainActor.j(),
                        30 * e_2.b.e(), com.badlogic.gdx.math.d.q),
                        com.badlogic.gdx.f.a.a.a_2.a(new Runnable() {
                            @Override
                            public void run() {
                                SceneLayout.scrollReady = true;
                                if (WallpaperSettings.stopEffectsOnIdle)
                                    EffectState.setActive(EffectState.Effect.scroll, false);
                            }
                        }

                        )));

            }
        }
        return false;
    }

    @Override
    public boolean a(float arg0, float arg1, int pointer, int button) {
        // ripple
        if (WallpaperSettings.rippleEnabled)
            EffectState.setActive(EffectState.Effect.ripple, true);
        SceneLayout.touchX = arg0;
        if (WallpaperSettings.scrollEnabled)
            EffectState.setActive(EffectState.Effect.scroll, true);
        // animate letters
        if (WallpaperSettings.itemsEnabled && WallpaperSettings.itemsFollowTouch) {
            for (com.badlogic.gdx.f.a.b.b particle : particles.particles) {
                SceneLayout.computeMove(0.2f, arg0 - touchPoint.i(),
                        e_2.b.b() - arg1 - touchPoint.j(),
                        particle.i() + particle.k() / 2,
                        particle.j() + particle.l() / 2);
                if (SceneLayout.moveNeeded)
                    particle.a(com.badlogic.gdx.f.a.a.a_2.a(SceneLayout.moveX - particle.k() / 2,
                            SceneLayout.moveY - particle.l() / 2, 4 * WallpaperSettings.itemSpeed
                            * e_2.b.e()));
            }
        }
        // Updated before setTouchTarget, which is forced here and so ignores the distance check
        // anyway.
        lastX = arg0;
        lastY = arg1;
        if (WallpaperSettings.rippleEnabled) {
            setTouchTarget(arg0, arg1, true);
            // sound effect
            switch (WallpaperSettings.dropSoundType) {
                case 1:
                    dropSound.a();
                    break;
                case 2:
                    dropSound2.a();
                    break;
                case 3:
                    panSound.a();
                    break;
            }
        }
        if (WallpaperSettings.touchTrailEnabled) {
            // convert touch into range from -1 to 1
            arg0 = 2 * arg0 / e_2.b.a() - 1;
            arg1 = 2 * arg1 / e_2.b.b() - 1;
            points.addLast(new l(arg0, arg1, 1));
        }

        return false;
    }

    @Override
    public boolean a(com.badlogic.gdx.math.k arg0, com.badlogic.gdx.math.k arg1, com.badlogic.gdx.math.k arg2,
            com.badlogic.gdx.math.k arg3) {
        return false;
    }

    @Override
    public void b() {
        e_2.g.glClearColor(0, 0, 0, 0);
        e_2.g.glClear(GL10.GL_COLOR_BUFFER_BIT);
        // automatic ripples
        updateRipples(EffectState.autoRipple);
        // update camera
        updateCamera(WallpaperSettings.parallaxEnabled);
        updateRipples(WallpaperSettings.rippleEnabled);

        // prepare main pass model matrices
        camera.update(projection, WallpaperSettings.rippleEnabled, offsetX, offsetY);

        // main pass
        mainShader.e();
        mainShader.a(projTransLoc, identityMatrix);

        // bind textures and update progress
        updateTextureCycle();
        // color filter
        if (WallpaperSettings.colorSwapEnabled || WallpaperSettings.colorShiftEnabled || WallpaperSettings.colorTone != 0)
            mainShader.a(mat4Loc, ColorFilter.matrix(WallpaperSettings.colorTone, WallpaperSettings.colorShiftEnabled, WallpaperSettings.colorSwapEnabled));
        // Level 10 is skipped. Other levels give 0.05 * L + 0.5; for example, 4 gives 0.7.
        if (WallpaperSettings.lightLevel != 10)
            mainShader.a(lightLoc, 0.05f * WallpaperSettings.lightLevel + 0.5f);
        projection.a(mainShader, 4);
        mainShader.f();
        // letters
        SceneLayout.updateItems(WallpaperSettings.itemsEnabled, particles, spriteWidth, spriteHeight, zoom, WallpaperSettings.itemLayout);
        // update stage
        stage.a(e_2.b.e());
        // draw stage
        stage.a();
        // particle effect
        renderParticles(WallpaperSettings.particlesEnabled, batch, emitters);
        if (WallpaperSettings.touchTrailEnabled) {
            renderPoints();
        }

    }

    /**
     * Each axis moves 10% toward the newest reading per frame: from 0, a steady reading of 5 gives
     * 0.5, then 0.95. The two branches swap which tilt axis drives x and y. The (10 - |tilt|) term
     * shrinks to 0 as a reading reaches 10 in magnitude.
     */
    public void updateCamera(boolean scrollBackground) {
        // update rotation offset
        if (scrollBackground) {
            float[] tilt = {tiltX, tiltY, tiltZ};
            int i = 0;
            for (float t : tilt) {
                tiltHistory[i] = t * 0.1f + tiltHistory[i] * (1 - 0.1f);
                i++;
            }
            if (e_2.b.a() < e_2.b.b()) {
                offsetX = (mainActor.i() - originX + tiltHistory[0] * shadowOffsetX * 0.1f) * scaleX;
                offsetY = (mainActor.j() - originY + originY + (mainActor.l() - e_2.b.b()) / 2 + (10.0f - Math.abs(tiltHistory[1])) * shadowOffsetY * 0.1f) * scaleY;
                touchPoint.a(mainActor.i() - tiltHistory[0] * 0.1f * shadowOffsetX, mainActor.j() - (10.0f - Math.abs(tiltHistory[1])) * 0.1f * shadowOffsetY);
            } else {
                offsetX = (mainActor.i() - originX + tiltHistory[1] * shadowOffsetX * 0.1f) * scaleX;
                offsetY = (mainActor.j() - originY + originY + (mainActor.l() - e_2.b.b()) / 4 + (10.0f - Math.abs(tiltHistory[0])) * shadowOffsetY * 0.1f) * scaleY;
                touchPoint.a(mainActor.i() - tiltHistory[1] * 0.1f * shadowOffsetX, mainActor.j() - (10.0f - Math.abs(tiltHistory[0])) * 0.1f * shadowOffsetY);
            }
        } else {
            offsetX = (mainActor.i() - originX) * scaleX;
            offsetY = (mainActor.j() - originY) * scaleY;
            touchPoint.a(mainActor.i(), mainActor.j());
        }
    }

    @Override
    public boolean b(float x, float y) {
        return false;
    }

    @Override
    public boolean b(float x, float y, int pointer, int button) {
        return false;
    }

    @Override
    public void c() {

    }

    @Override
    public boolean c(float x, float y, int pointer, int button) {
        return false;
    }

    @Override
    public void d() {

    }

    @Override
    public void e() {

    }

    @Override
    public void f() {
    }

    @Override
    public void pause() {
        // Unregistering is skipped within 2000 ms of engine creation, and any failure is ignored.
        if (System.currentTimeMillis() - startTimeMillis > 2000) {
            try {
                sensorManager.unregisterListener(sensorListener, accelerometer);
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public void resume() {
        // The listener is registered only when parallax is enabled.
        if (WallpaperSettings.parallaxEnabled)
            sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        // reinit
        blurAmount = 0.618f;
    }

    /**
     * Clears the stage and actors, then rebuilds them from preferences. The main shader is
     * replaced, so every uniform location must be looked up again.
     */
    public void initResources() {
        stage.e();
        stage.d();
        mainActor.d();
        shadowActor.d();
        touchPoint.d();
        // load settings from preferences
        mainShader = WallpaperSettings.loadSettings(prefs);
        // init shader loc
        texture0Loc = mainShader.c("u_texture0");
        texture1Loc = mainShader.c("u_texture1");
        mat4Loc = mainShader.c("u_mat4");
        lightLoc = mainShader.c("u_light");
        progressLoc = mainShader.c("u_progress");
        projTransLoc = mainShader.c("u_projTrans");

        // pre-compute matrix
        if (WallpaperSettings.parallaxEnabled)
            zoom = 1.15f;
        else
            zoom = 1f;
        // The diagonal scales x and y by zoom and zeroes z. With parallax enabled, zoom is 1.15,
        // leaving a margin for the offset.
        float[] m = {zoom, 0, 0, 0, 0, zoom, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1};
        identityMatrix.a(m);
        // listen to the accelerometer for parallax
        if (WallpaperSettings.parallaxEnabled)
            sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        // start load textures
        textureLoader = new TransitionTextures(context, packageName.length());
        textureLoader.load(texturePrefix, WallpaperSettings.textureNames, imageExtension, zoom);
        tileU = textureLoader.textureWidth;
        tileV = textureLoader.textureHeight;
        spriteWidth = textureLoader.scaledWidth;
        spriteHeight = textureLoader.scaledHeight;
        screenSize = textureLoader.fittedWidth;
        shadowOffsetX = textureLoader.offsetX;
        // Copied once per rebuild; updateLayout and updateCamera read these fields rather than
        // textureLoader.
        shadowOffsetY = textureLoader.offsetY;
        // init letter position according to sprite dimensions
        if (WallpaperSettings.itemsEnabled) {
            particles = null;
            particles = new ParticleSpawner(item, touchPoint);
            particles.spawn(WallpaperSettings.itemText, WallpaperSettings.itemSize);
            SceneLayout.setupItems(particles, WallpaperSettings.itemLayout, SceneLayout.Style.LIGHT);
            SceneLayout.configureItems(spriteWidth, spriteHeight, 3, 0.3f, WallpaperSettings.itemSpeed);
        }
        stage.b(mainActor);
        stage.b(touchPoint);
        // init ice layout
        if (WallpaperSettings.iceEnabled) {
            float shortSide = Math.min(e_2.b.a(), e_2.b.b());
            float longSide = Math.max(e_2.b.a(), e_2.b.b());
            iceImage = new com.badlogic.gdx.f.a.b.b(iceTexture);
            iceImage.b(shortSide);
            iceImage.c(longSide);
            stage.b(iceImage);
        }
        // reset
        ActivitySetting.settingsChanged = false;
    }

    /**
     * Centres mainActor. Its position and size become origin and scale, so offsets in updateCamera
     * are fractions of the sprite size.
     */
    public void updateLayout() {
        mainActor.b();
        // reset camera
        projection = camera.createMesh(tileU, tileV, WallpaperSettings.rippleEnabled ? WallpaperSettings.twoPi : 1);
        // layout
        textureLoader.updateScale(zoom);
        mainActor.c(spriteWidth, spriteHeight);
        mainActor.a((e_2.b.a() - mainActor.k()) / 2,
                (e_2.b.b() - mainActor.l()) / 2);
        // initial offset
        shadowActor.a(mainActor.i() + shadowOffsetX,
                mainActor.j() + shadowOffsetY);
        // iceLayout
        if (WallpaperSettings.iceEnabled) {
            // In the other branch the ice image is rotated -90 degrees about its corner, so it is
            // anchored at e_2.b.b() instead of 0.
            if (e_2.b.b() > e_2.b.a()) {
                iceImage.a(0, 0);
                iceImage.e(0);
            } else {
                iceImage.a(0, e_2.b.b());
                iceImage.e(-90);
            }
        }
        scaleX = 1 / mainActor.k();
        scaleY = 1 / mainActor.l();
        originX = mainActor.i();
        originY = mainActor.j();
        // blur samples for wide screen
        if (screenSize / SceneLayout.baseSize > 1.9f)
            blurSamples = 8;
        else if (screenSize / SceneLayout.baseSize > 1.2f)
            blurSamples = 6;
        else
            blurSamples = 4;
        SceneLayout.setPages(blurSamples, screenSize);
        // init point shader
        if (WallpaperSettings.touchTrailEnabled) {
            if (e_2.b.a() < e_2.b.b()) {
                float[] m = {aspect, 0, 0, 0, 0, 1.0f, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
                pointTransform.a(m);
            } else {
                float[] m = {1.0f, 0, 0, 0, 0, aspect, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
                pointTransform.a(m);
            }
            // set blur projection
            blurBuffer = frameBuffers.createMesh(glowTexture.e(), glowTexture.f(), 1);
            // init point size
            pointSize = (e_2.b.a() < e_2.b.b() ? e_2.b.b() : e_2.b.a()) * 0.084f;
        }
        stage.f().a(e_2.b.a(), e_2.b.b());
        stage.f().a(e_2.b.a(), e_2.b.b(), true);
        batch.i().a(0, 0, e_2.b.a(), e_2.b.b());
    }

    public void updateParallax() {
        // gravity
        if (!WallpaperSettings.parallaxEnabled)
            return;
        // Compares signed readings, so only positive tilts above 1 activate parallax. The state
        // changes only on transitions.
        if (tiltX > 1 || tiltY > 1) {
            if (!parallaxActive) {
                EffectState.setActive(EffectState.Effect.parallax, true);
                parallaxActive = true;
            }
        } else if (parallaxActive) {
            parallaxActive = false;
            if (WallpaperSettings.stopEffectsOnIdle)
                EffectState.setActive(EffectState.Effect.parallax, false);
        }

    }

    /**
     * First draws the trail into sceneBuffer, then composites glowTexture with it through the blur
     * shader. At 1/6 per unit of e_2.b.e(), the fade from 0.618 reaches 0 after about 3.7 units,
     * and it is clamped there.
     */
    public void renderPoints() {
        blurAmount -= e_2.b.e() / 6;
        e_2.g.glEnable(GL10.GL_BLEND);
        e_2.g.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        sceneBuffer.f();
        pointShader.e();
        // todo check if changed
        int size = points.size();
        // Sized from the count taken before the loop, and glDrawArrays draws that same count.
        FloatBuffer buffer = BufferUtils.a(size * 3);
        for (l p : points) {
            buffer.put(new float[]{p.a, p.b, p.c});
            p.b(0, 0, -0.001f);
            if (p.c <= 0)
                points.removeFirst();
        }
        ((Buffer) buffer).position(0);
        pointShader.a(pointSizeLoc, pointSize);
        pointShader.a(pointTransLoc, pointTransform);
        e_2.g.glEnableVertexAttribArray(positionLoc);
        e_2.g.glVertexAttribPointer(positionLoc, 3, GL10.GL_FLOAT, false, 0, buffer);
        e_2.g.glDrawArrays(GL10.GL_POINTS, 0, size);
        e_2.g.glDisableVertexAttribArray(positionLoc);
        pointShader.f();
        sceneBuffer.h();
        // blur
        blurShader.e();
        // restore texture unit
        ((com.badlogic.gdx.graphics.l) sceneBuffer.i()).a(1);
        glowTexture.a(0);
        blurShader.a(blurProjLoc, projMatrix);
        blurShader.a(blurTex0Loc, 0);
        blurShader.a(blurTex1Loc, 1);
        blurShader.a(blurProgressLoc, blurAmount > 0 ? blurAmount : 0);
        blurBuffer.a(blurShader, 4);
        blurShader.f();
    }

    public void updateTextureCycle() {
        // With one texture, or while loading reports false, only texture 0 is shown and the cycle
        // timer stays at 0.
        if (WallpaperSettings.textureCount <= 1 || !textureLoader.updateLoading()) {
            textureLoader.getTexture(0).a(0);
            rippleTimer = 0;
            return;
        }
        // Switches once the timer passes 5, that is, after 15 units of e_2.b.e(). The blend
        // progress is clamped to 1, so the crossfade finishes in the first fifth of each cycle and
        // then holds.
        rippleTimer += e_2.b.e() / 3;
        if (rippleTimer > 5) {
            rippleTimer = 0;
            WallpaperSettings.currentTexture++;
            if (WallpaperSettings.currentTexture >= WallpaperSettings.textureCount)
                WallpaperSettings.currentTexture = 0;
            // nextTexture is always currentTexture + 1, wrapping to 0. With 3 textures, current 2
            // gives next 0.
            WallpaperSettings.nextTexture = WallpaperSettings.currentTexture + 1;
            if (WallpaperSettings.nextTexture >= WallpaperSettings.textureCount)
                WallpaperSettings.nextTexture = 0;
            WallpaperSettings.currentTextureName = WallpaperSettings.textureNames[WallpaperSettings.currentTexture];
            WallpaperSettings.nextTextureName = WallpaperSettings.textureNames[WallpaperSettings.nextTexture];
        }
        // Next texture goes on unit 1 and current on unit 0, matching u_texture1 and u_texture0.
        textureLoader.getTexture(WallpaperSettings.nextTexture).a(1);
        mainShader.a(texture1Loc, 1);
        textureLoader.getTexture(WallpaperSettings.currentTexture).a(0);
        mainShader.a(texture0Loc, 0);
        mainShader.a(progressLoc, rippleTimer > 1 ? 1f : (rippleTimer < 0 ? 0 : rippleTimer));
    }

}
