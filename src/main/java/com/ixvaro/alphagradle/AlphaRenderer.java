/*
 * Drives an Android live wallpaper through libGDX. create builds the textures, sounds, shaders,
 * frame buffer, particle pool and stage, and then initResources and updateLayout apply the saved
 * settings and the screen size. Each render call clears the screen and advances the ripple and
 * tilt state. It then draws the background mesh with the main shader crossfading between two
 * textures, then the stage, the pooled particle effects and, when the foreground setting is on,
 * the touch-point trail. Gesture callbacks feed touches into ripples, emitters and the points
 * queue, while the accelerometer listener writes the static tilt fields that updateCamera smooths.
 */
package com.ixvaro.alphagradle;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;

import com.prisanex.TransitionTextures;
import com.prisanex.ChannelMatrix;
import com.prisanex.EffectState;
import com.prisanex.Features;
import com.prisanex.OffsetAssetFile;
import com.prisanex.ParticleSpawner;
import com.prisanex.RippleSurface;
import com.prisanex.SceneLayout;
import com.prisanex.SettingsLoader;
import com.quametor.ActivitySetting;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEffectPool;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.BufferUtils;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.ArrayDeque;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class AlphaRenderer implements ApplicationListener, GestureDetector.GestureListener, Lifecycle {
    /**
     * Set by AlphaWallpaper.onCreateEngine; pause only unregisters the sensor once more than 2000
     * ms have passed since this moment.
     */
    public static long startTimeMillis = 0;
    /**
     * Accelerometer readings in m/s². sensorListener writes x and y, and updateCamera blends all
     * three into tiltHistory each frame.
     */
    public static float tiltX = 0;
    public static float tiltY = 0;
    public static float tiltZ = 0;
    final Sensor accelerometer;
    final SensorManager sensorManager;
    /**
     * Ignores events from other sensor types, stores the x and y readings, and calls
     * updateParallax directly from the sensor callback rather than from render.
     */
    SensorEventListener sensorListener = new SensorEventListener() {

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER)
                return;
            tiltX = event.values[0];
            tiltY = event.values[1];
            updateParallax();
        }
    };
    /**
     * Asset prefix for the glow, ice and background textures; create replaces the default with
     * "texture/a".
     */
    String texturePrefix = "texture";
    String imageExtension = ".jpg";
    /**
     * Set by initResources to 1.15 when parallax is on and 1 otherwise. It feeds the main-pass
     * scale matrix, texture loading and the mapping in setTouchTarget.
     */
    float zoom = 1;
    /**
     * Chosen in updateLayout as 4, 6 or 8 from the screenSize to baseSize ratio, and passed to
     * SceneLayout.setPages and SceneLayout.fling.
     */
    int blurSamples = 4;
    /**
     * Despite the name, initResources fills this with a zoom scale: x and y are multiplied by zoom
     * and z by 0.
     */
    Matrix4 identityMatrix = new Matrix4();
    TransitionTextures textureLoader;
    Stage stage;
    Group mainActor;
    Group shadowActor;
    Group touchPoint;
    /**
     * Screen coordinates of the last ripple target, used by setTouchTarget's movement threshold;
     * touchDown also overwrites them.
     */
    float lastX = 0, lastY = 0;
    Vector3 touchPoint2 = new Vector3();
    ParticleSpawner particles;
    Texture iceTexture;
    Context context;
    Random random = new Random();
    /**
     * Drives the background texture crossfade in updateTextureCycle, not the ripples; it is reset
     * to 0 whenever cycling cannot run.
     */
    float rippleTimer = 0;
    FrameBuffer sceneBuffer;
    /**
     * Builds the background mesh, takes ripple touch points and is updated every frame with the
     * parallax offsets.
     */
    RippleSurface camera;
    /**
     * Only used to build blurMesh for the trail's glow pass.
     */
    RippleSurface frameBuffers;
    ShaderProgram blurShader;
    ShaderProgram pointShader;
    Matrix4 pointTransform = new Matrix4();
    /**
     * Touch trail. Each entry holds x and y in the range -1 to 1 and an alpha in z that starts at
     * 1 and drops by 0.001 per rendered frame.
     */
    ArrayDeque<Vector3> points = new ArrayDeque<Vector3>();
    // point shader program
    int positionLoc, pointSizeLoc, pointTransLoc;
    // blur
    int blurProjLoc, blurTex0Loc, blurTex1Loc, blurProgressLoc;
    /**
     * Recomputed in updateLayout as 8.4% of the long screen side, for example 1920 * 0.084 =
     * 161.28 px. pan uses a quarter of it as the spacing between trail points.
     */
    float pointSize = 50;
    /**
     * Subtracted from the glow alpha in the blur shader. It is reset to 0.618 by resume and decays
     * toward 0 in renderPoints.
     */
    float blurAmount = 0.618f;
    /**
     * Short side divided by long side, for example 1080 / 1920 = 0.5625; updateLayout puts it into
     * pointTransform to scale one axis of the trail.
     */
    float aspect;
    Mesh backgroundMesh;
    /**
     * Makes updateParallax change the EffectState parallax flag only on transitions, not on every
     * sensor event.
     */
    boolean parallaxActive = false;
    /**
     * Seconds counted toward the next automatic ripple, which fires once this reaches 6.
     */
    float rippleCounter = 0f;
    /**
     * Countdown after which updateRipples switches the ripple effect off; setTouchTarget refills
     * it to 2.
     */
    float rippleLife = 2;
    boolean rippleStarted = false;
    /**
     * Exponential moving average of the three tilt readings, with weight 0.1 for each new value.
     */
    float[] tiltHistory = {0, 0, 0};
    /**
     * Timestamp of the previous limitFrameRate call.
     */
    long lastFrameMillis;
    /**
     * offsetX and offsetY are the normalised background shifts passed to camera.update. The origin
     * is mainActor's centred position, and the scales are 1 / mainActor's size.
     */
    float offsetX, offsetY, originX, originY, scaleX, scaleY;
    /**
     * Copied from textureLoader in initResources and read by updateLayout, updateCamera and
     * SceneLayout.updateItems.
     */
    float tileU, tileV, spriteWidth, spriteHeight, screenSize, shadowOffsetX, shadowOffsetY;
    /**
     * Screen position of the last trail point that pan added, used for its spacing check.
     */
    float lastTouchX = 0, lastTouchY = 0;
    Mesh blurMesh;
    Texture glowTexture;
    Sound dropSound;
    ShaderProgram mainShader;
    // effect
    SpriteBatch batch;
    ParticleEffect particleEffect;
    ParticleEffectPool particlePool;
    /**
     * Live effects taken from particlePool; renderParticles frees the finished ones back into the
     * pool.
     */
    Array<ParticleEffectPool.PooledEffect> emitters;
    Sound dropSound2, panSound;
    /**
     * A new Matrix4 is the identity, so the blur mesh vertices reach the shader unchanged.
     */
    Matrix4 projMatrix;
    Texture item;
    // layout
    Image iceImage;
    // main shader loc
    int texture0Loc, texture1Loc, mat4Loc, lightLoc, progressLoc, projTransLoc;
    String packageName;
    SharedPreferences prefs;

    /**
     * Only gathers Android services and preferences; GL resources wait for create. Registering
     * with AlphaWallpaper.relay routes the engine's pause and resume here, and a later renderer
     * would replace this one as the relay's single listener.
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
     * Order matters here. The stage and the three groups must exist before initResources clears
     * them, and batch, glowTexture, camera and frameBuffers must exist before updateLayout uses
     * them.
     */
    @Override
    public void create() {
        // check package name
        if (packageName.length() != 24)
            return;
        // map package name to texture prefix
        switch (packageName.length()) {
            case 24:
                texturePrefix = "texture/a";
                break;


        }
        // Image used for the sprites that ParticleSpawner creates in initResources; linear
        // filtering smooths them when scaled.
        item = new Texture(new OffsetAssetFile("item/item.png", context, 76));
        item.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        // touch sounds
        dropSound = Gdx.audio.newSound(Gdx.files.internal("sound/drop1.ogg"));
        dropSound2 = Gdx.audio.newSound(Gdx.files.internal("sound/drop2.ogg"));
        panSound = Gdx.audio.newSound(Gdx.files.internal("sound/pan.ogg"));
        // Bound as u_texture0 in renderPoints; its pixel size also sets the size of blurMesh in
        // updateLayout.
        glowTexture = new Texture(new OffsetAssetFile(texturePrefix + "g.png", context, 17));
        // init ice layout
        iceTexture = new Texture(new OffsetAssetFile(texturePrefix + "ice.png", context, 17));

        // init point shader
        ShaderProgram.pedantic = false;
        // Each vertex's z carries the alpha. The fragment shader draws a black disc of radius half
        // the point size and leaves the square's corners fully transparent.
        pointShader = new ShaderProgram(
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
        // Locations are cached once so renderPoints does not look them up every frame.
        positionLoc = pointShader.getAttributeLocation("a_position");
        pointSizeLoc = pointShader.getUniformLocation("u_size");
        pointTransLoc = pointShader.getUniformLocation("u_pointjTrans");
        // init blur shader
        blurShader = new ShaderProgram(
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
        // The blur fragment shader multiplies the glow alpha by one minus the trail alpha read
        // from sceneBuffer, then subtracts u_progress. Where the trail is opaque the glow is cut
        // away, and a progress of 0.618 dims the whole glow.
        blurProjLoc = blurShader.getUniformLocation("u_projTrans");
        blurTex0Loc = blurShader.getUniformLocation("u_texture0");
        blurTex1Loc = blurShader.getUniformLocation("u_texture1");
        blurProgressLoc = blurShader.getUniformLocation("u_progress");

        // init scene buffer
        int max = Math.max(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        aspect = Math.min(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()) / (float) max;
        // Square with sides equal to the long screen side, for example 1920 x 1920 on a 1080 x
        // 1920 screen; resize does not recreate it.
        sceneBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, max, max, false);

        // batch for particle effects
        batch = new SpriteBatch();
        // init particle effect
        particleEffect = new ParticleEffect();
        // The effect definition comes from item/item.p, and its images are looked up in the item
        // folder.
        particleEffect.load(Gdx.files.internal("item/item.p"), Gdx.files.internal("item"));
        // Created with an initial capacity of 5; at most 20 freed effects are kept for reuse.
        particlePool = new ParticleEffectPool(particleEffect, 5, 20);
        emitters = new Array<ParticleEffectPool.PooledEffect>();
        // init camera
        camera = new RippleSurface();
        frameBuffers = new RippleSurface();
        // init stage
        stage = new Stage();

        // These must exist before initResources, which clears them and adds mainActor and
        // touchPoint to the stage.
        mainActor = new Group();
        shadowActor = new Group();
        touchPoint = new Group();

        // initResources comes first because updateLayout reads the sizes, textureLoader and
        // iceImage that it sets.
        this.initResources();
        this.updateLayout();
        // more opengl features
        Gdx.gl.glEnable(GL10.GL_TEXTURE_2D);
        // cull front faces
        Gdx.gl.glEnable(GL10.GL_CULL_FACE);
        Gdx.gl.glCullFace(GL10.GL_FRONT);
        // Routes touches to touchDown, pan, fling and the other GestureListener methods below.
        Gdx.input.setInputProcessor(new GestureDetector(this));

    }

    /**
     * Unless forced, moves within 2.3% of SceneLayout.baseSize on both axes are ignored. The point
     * is pulled toward the centre by zoom: with a screen width of 1000, x = 900 and zoom 1.15, targetX =
     * 1000 * (0.4 / 1.15 + 0.5) ≈ 847.8. It is then scaled by MathUtils.PI2 / baseSize.
     */
    public void setTouchTarget(float x, float y, boolean force) {
        if (Math.abs(x - lastX) <= SceneLayout.baseSize * 0.023f && Math.abs(y - lastY) <= SceneLayout.baseSize * 0.023f && !force)
            return;
        // Gives the ripple 2 units of the frame-time countdown in updateRipples before it is
        // switched off.
        rippleLife = 2.0f;
        float targetX = Gdx.graphics.getWidth() * ((x / Gdx.graphics.getWidth() - 0.5f) / zoom + 0.5f);
        float targetY = Gdx.graphics.getHeight() * ((y / Gdx.graphics.getHeight() - 0.5f) / zoom + 0.5f);
        touchPoint2.set(targetX * MathUtils.PI2 / SceneLayout.baseSize, targetY * MathUtils.PI2 / SceneLayout.baseSize, 0);
        camera.touch(touchPoint2);
        // Stores the raw, unzoomed coordinates so that the next threshold check compares screen
        // positions.
        lastX = x;
        lastY = y;
    }

    /**
     * libGDX calls this after create and on each surface change. Changed settings trigger a full
     * reload; otherwise a layout pass runs only when the size differs from the one SceneLayout
     * last stored.
     */
    @Override
    public void resize(int width, int height) {
        Gdx.gl.glViewport(0, 0, width, height);
        // Re-enables fling scrolling, which a running scroll animation would otherwise still be
        // blocking.
        SceneLayout.scrollReady = true;
        // initResources clears this flag, so a reload happens once per settings change.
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
     * Sleeps for the rest of a frame budget. With millis 33 and 20 ms since the last call, it
     * sleeps 13 ms; if the budget is already used up, it only records the time.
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
     * y is flipped against the screen height before the emitter is placed.
     */
    public void addParticleAt(ParticleEffectPool effect, Array<ParticleEffectPool.PooledEffect> emitters, float x, float y, boolean gravity) {
        // pan passes the particle feature flag as gravity, so nothing is spawned while that
        // feature is off.
        if (!gravity)
            return;
        if (!rippleStarted) {
            EffectState.setActive(EffectState.Effect.particle, true);
        }
        // obtain reuses a freed effect from the pool or builds a new one.
        ParticleEffectPool.PooledEffect ps = effect.obtain();
        ps.setPosition(x, Gdx.graphics.getHeight() - y);
        emitters.add(ps);
    }

    /**
     * render() calls this once for autoRipple and once for the ripple feature, so with both on the counters
     * advance twice per frame. Each time rippleCounter passes 6, a forced ripple starts at a
     * random point.
     */
    public void updateRipples(boolean ripple) {
        if (!ripple)
            return;
        // With both callers active, rippleLife drops by two frame deltas per frame, so the 2 set
        // by setTouchTarget lasts about 1 second instead of 2.
        rippleLife -= Gdx.graphics.getDeltaTime();
        // For example, with the counter at 5.99 and a delta of 0.02 it becomes 6.01, and the next
        // call takes the else branch and resets it.
        if (rippleCounter < 6.0f)
            rippleCounter += Gdx.graphics.getDeltaTime();
        else {
            EffectState.setActive(EffectState.Effect.ripple, true);
            rippleCounter = 0.0f;
            setTouchTarget(random.nextFloat() * Gdx.graphics.getWidth(), random.nextFloat() * Gdx.graphics.getHeight(), true);
        }
        if (rippleLife < 0)
            EffectState.setActive(EffectState.Effect.ripple, false);
    }

    /**
     * Skips the batch entirely when no emitters remain. Finished emitters are removed and free() is
     * called on each; once the list is empty, the particle effect is flagged inactive.
     */
    public void renderParticles(boolean gravity, SpriteBatch batch, Array<ParticleEffectPool.PooledEffect> emitters) {
        if (!gravity || emitters.size == 0)
            return;
        batch.begin();
        for (ParticleEffectPool.PooledEffect em : emitters) {
            // draw advances the effect by the frame delta before drawing it.
            em.draw(batch, Gdx.graphics.getDeltaTime());
            if (em.isComplete()) {
                emitters.removeValue(em, true);
                em.free();
            }
        }
        if (emitters.size == 0)
            EffectState.setActive(EffectState.Effect.particle, false);
        batch.end();
    }

    @Override
    public boolean longPress(float x, float y) {
        return false;
    }

    /**
     * arg0 and arg1 are the screen position and arg2 and arg3 the drag deltas; the deltas are not
     * used.
     */
    @Override
    public boolean pan(float arg0, float arg1, float arg2, float arg3) {
        // particles
        addParticleAt(particlePool, emitters, arg0, arg1, Features.isEnabled(Features.Feature.particle));
        // ripple follows the finger
        if (Features.isEnabled(Features.Feature.ripple) && SettingsLoader.rippleDrag)
            setTouchTarget(arg0, arg1, false);
        // A trail point is added only after a move of more than a quarter of pointSize on either
        // axis, for example 40.32 px when pointSize is 161.28.
        if (SettingsLoader.foreground && (Math.abs(arg0 - lastTouchX) > pointSize * 0.25f || Math.abs(arg1 - lastTouchY) > pointSize * 0.25f)) {
            // convert touch into range from -1 to 1
            float pointX = 2 * arg0 / Gdx.graphics.getWidth() - 1;
            float pointY = 2 * arg1 / Gdx.graphics.getHeight() - 1;
            // z = 1 is the point's starting alpha, which renderPoints then lowers by 0.001 per
            // frame.
            points.addLast(new Vector3(pointX, pointY, 1));
            lastTouchX = arg0;
            lastTouchY = arg1;
        }
        return false;
    }

    /**
     * Only arg0, the horizontal velocity, is used.
     */
    @Override
    public boolean fling(float arg0, float arg1, int pointer) {
        // potential scroll drag
        // if scroll is enabled and available
        if (Features.isEnabled(Features.Feature.scroll) && SceneLayout.scrollAvailable && SceneLayout.scrollReady) {
            // calculate temporary scroll actions
            SceneLayout.fling(arg0, blurSamples);
            // Clearing scrollReady blocks further flings until the move action's Runnable sets it
            // back. The move takes 30 frame deltas, about 0.5 s at 60 fps.
            if (SceneLayout.scrollPending) {
                SceneLayout.scrollReady = false;
                // animate stage
                mainActor.addAction(Actions.sequence(Actions.moveTo(mainActor.getX() + SceneLayout.scrollOffset, mainActor.getY(),
                        30 * Gdx.graphics.getDeltaTime(), Interpolation.sineOut),
                        Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                // The scroll effect flag is cleared only when the saving setting
                                // is on; otherwise it stays as touchDown set it.
                                SceneLayout.scrollReady = true;
                                if (SettingsLoader.saving)
                                    EffectState.setActive(EffectState.Effect.scroll, false);
                            }
                        }

                        )));

            }
        }
        return false;
    }

    /**
     * Runs once per finger press, before any pan or fling of the same gesture.
     */
    @Override
    public boolean touchDown(float arg0, float arg1, int pointer, int button) {
        // ripple
        if (Features.isEnabled(Features.Feature.ripple))
            EffectState.setActive(EffectState.Effect.ripple, true);
        // Recorded for SceneLayout before the scroll effect is flagged.
        SceneLayout.touchX = arg0;
        if (Features.isEnabled(Features.Feature.scroll))
            EffectState.setActive(EffectState.Effect.scroll, true);
        // animate letters
        if (Features.isEnabled(Features.Feature.light) && SettingsLoader.particleTouch) {
            // The touch goes into touchPoint's local space with y flipped to stage coordinates,
            // along with each sprite's centre. When computeMove sets moveNeeded, the sprite moves
            // so its centre lands on moveX and moveY, over 4 * particleSpeed frame deltas.
            for (Image particle : particles.particles) {
                SceneLayout.computeMove(0.2f, arg0 - touchPoint.getX(),
                        Gdx.graphics.getHeight() - arg1 - touchPoint.getY(),
                        particle.getX() + particle.getWidth() / 2,
                        particle.getY() + particle.getHeight() / 2);
                if (SceneLayout.moveNeeded)
                    particle.addAction(Actions.moveTo(SceneLayout.moveX - particle.getWidth() / 2,
                            SceneLayout.moveY - particle.getHeight() / 2, 4 * SettingsLoader.particleSpeed
                            * Gdx.graphics.getDeltaTime()));
            }
        }
        // Set before the forced setTouchTarget call, so later pan moves are measured from this
        // touch.
        lastX = arg0;
        lastY = arg1;
        if (Features.isEnabled(Features.Feature.ripple)) {
            setTouchTarget(arg0, arg1, true);
            // sound effect
            switch (SettingsLoader.rippleSound) {
                // rippleSound 1 to 3 selects a sound; any other value plays nothing.
                case 1:
                    dropSound.play();
                    break;
                case 2:
                    dropSound2.play();
                    break;
                case 3:
                    panSound.play();
                    break;
            }
        }
        // The arguments are converted in place, which is safe only because nothing after this
        // needs screen coordinates.
        if (SettingsLoader.foreground) {
            // convert touch into range from -1 to 1
            arg0 = 2 * arg0 / Gdx.graphics.getWidth() - 1;
            arg1 = 2 * arg1 / Gdx.graphics.getHeight() - 1;
            points.addLast(new Vector3(arg0, arg1, 1));
        }

        return false;
    }

    @Override
    public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
        return false;
    }

    /**
     * Draw order sets the layering: background mesh, then stage actors, then particle effects,
     * then the touch trail on top.
     */
    @Override
    public void render() {
        // Clearing with alpha 0 leaves the frame transparent wherever nothing is drawn.
        Gdx.gl.glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        // automatic ripples
        updateRipples(EffectState.autoRipple);
        // update camera
        updateCamera(Features.isEnabled(Features.Feature.parallax));
        updateRipples(Features.isEnabled(Features.Feature.ripple));

        // prepare main pass model matrices
        camera.update(backgroundMesh, Features.isEnabled(Features.Feature.ripple), offsetX, offsetY);

        // main pass
        mainShader.begin();
        // Receives identityMatrix, which holds the zoom scaling built in initResources.
        mainShader.setUniformMatrix(projTransLoc, identityMatrix);

        // bind textures and update progress
        updateTextureCycle();
        // color filter
        if (Features.isEnabled(Features.Feature.autoColor) || SettingsLoader.invertColor || SettingsLoader.colorSelect != 0)
            mainShader.setUniformMatrix(mat4Loc, ChannelMatrix.permutedMatrix(SettingsLoader.colorSelect, SettingsLoader.invertColor, Features.isEnabled(Features.Feature.autoColor)));
        // The light value is 0.05 * brightness + 0.5, so 0 gives 0.5 and 20 gives 1.5. At 10 the
        // uniform is not set in this pass.
        if (SettingsLoader.brightness != 10)
            mainShader.setUniformf(lightLoc, 0.05f * SettingsLoader.brightness + 0.5f);
        backgroundMesh.render(mainShader, GL10.GL_TRIANGLES);
        mainShader.end();
        // letters
        SceneLayout.updateItems(Features.isEnabled(Features.Feature.light), particles, spriteWidth, spriteHeight, zoom, SettingsLoader.particlePath);
        // update stage
        stage.act(Gdx.graphics.getDeltaTime());
        // draw stage
        stage.draw();
        // particle effect
        renderParticles(Features.isEnabled(Features.Feature.particle), batch, emitters);
        if (SettingsLoader.foreground) {
            renderPoints();
        }

    }

    /**
     * The parameter is the parallax feature flag, not a scroll setting.
     */
    public void updateCamera(boolean scrollBackground) {
        // update rotation offset
        if (scrollBackground) {
            float[] tilt = {tiltX, tiltY, tiltZ};
            int i = 0;
            for (float t : tilt) {
                // Moving average: starting from 0 with a steady reading of 5, the stored value
                // goes 0.5, then 0.95, and so on toward 5.
                tiltHistory[i] = t * 0.1f + tiltHistory[i] * (1 - 0.1f);
                i++;
            }
            // Portrait uses tilt x for the horizontal shift and tilt y for the vertical one;
            // landscape swaps the two and uses a quarter of the height gap instead of half.
            if (Gdx.graphics.getWidth() < Gdx.graphics.getHeight()) {
                offsetX = (mainActor.getX() - originX + tiltHistory[0] * shadowOffsetX * 0.1f) * scaleX;
                // The vertical term uses 10 minus the absolute tilt, so a device held upright, at
                // about 9.8, adds only about 0.2 * shadowOffsetY * 0.1.
                offsetY = (mainActor.getY() - originY + originY + (mainActor.getHeight() - Gdx.graphics.getHeight()) / 2 + (10.0f - Math.abs(tiltHistory[1])) * shadowOffsetY * 0.1f) * scaleY;
                // touchPoint shifts in the opposite direction to the background offset by the same
                // tilt amounts.
                touchPoint.setPosition(mainActor.getX() - tiltHistory[0] * 0.1f * shadowOffsetX, mainActor.getY() - (10.0f - Math.abs(tiltHistory[1])) * 0.1f * shadowOffsetY);
            } else {
                offsetX = (mainActor.getX() - originX + tiltHistory[1] * shadowOffsetX * 0.1f) * scaleX;
                offsetY = (mainActor.getY() - originY + originY + (mainActor.getHeight() - Gdx.graphics.getHeight()) / 4 + (10.0f - Math.abs(tiltHistory[0])) * shadowOffsetY * 0.1f) * scaleY;
                touchPoint.setPosition(mainActor.getX() - tiltHistory[1] * 0.1f * shadowOffsetX, mainActor.getY() - (10.0f - Math.abs(tiltHistory[0])) * 0.1f * shadowOffsetY);
            }
        } else {
            // Without parallax, the offset is mainActor's displacement from its centred origin,
            // normalised by its size. For example, a 200 px fling on a 2000 px wide actor gives
            // offsetX = -0.1.
            offsetX = (mainActor.getX() - originX) * scaleX;
            offsetY = (mainActor.getY() - originY) * scaleY;
            touchPoint.setPosition(mainActor.getX(), mainActor.getY());
        }
    }

    @Override
    public boolean zoom(float initialDistance, float distance) {
        return false;
    }

    @Override
    public boolean tap(float x, float y, int pointer, int button) {
        return false;
    }

    @Override
    public boolean panStop(float x, float y, int pointer, int button) {
        return false;
    }

    @Override
    public void dispose() {
        // releases what create, initResources and updateLayout made
        textureLoader.dispose();
        mainShader.dispose();
        backgroundMesh.dispose();
        // blurMesh exists only if the foreground setting was on during some updateLayout call.
        if (blurMesh != null)
            blurMesh.dispose();
        pointShader.dispose();
        blurShader.dispose();
        sceneBuffer.dispose();
        batch.dispose();
        particleEffect.dispose();
        stage.dispose();
        item.dispose();
        glowTexture.dispose();
        iceTexture.dispose();
        dropSound.dispose();
        dropSound2.dispose();
        panSound.dispose();

    }

    @Override
    public void pinchStop() {
    }

    /**
     * Within the first 2000 ms after the engine was created, the sensor stays registered. Failures
     * to unregister are ignored.
     */
    @Override
    public void pause() {
        if (System.currentTimeMillis() - startTimeMillis > 2000) {
            try {
                sensorManager.unregisterListener(sensorListener, accelerometer);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Registers the listener only while parallax is enabled. Resetting blurAmount makes the glow
     * start dimmed again after each resume and brighten over about 3.7 s.
     */
    @Override
    public void resume() {
        if (Features.isEnabled(Features.Feature.parallax))
            sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        // reinit
        blurAmount = 0.618f;
    }

    /**
     * Rebuilds everything that depends on settings; create calls it, and so does resize after a
     * settings change. Stage actors are rebuilt from scratch, and only mainActor, touchPoint and,
     * when enabled, iceImage are added back.
     */
    public void initResources() {
        // Clearing first ensures that actors from an earlier load, such as the old ice image, are
        // not drawn twice.
        stage.clear();
        stage.unfocusAll();
        mainActor.clear();
        shadowActor.clear();
        touchPoint.clear();
        // load settings from preferences
        if (mainShader != null)
            mainShader.dispose();
        // loadSettings returns the main shader, and the previous one is disposed before it is
        // replaced.
        mainShader = SettingsLoader.loadSettings(prefs);
        // init shader loc
        texture0Loc = mainShader.getUniformLocation("u_texture0");
        texture1Loc = mainShader.getUniformLocation("u_texture1");
        mat4Loc = mainShader.getUniformLocation("u_mat4");
        lightLoc = mainShader.getUniformLocation("u_light");
        progressLoc = mainShader.getUniformLocation("u_progress");
        projTransLoc = mainShader.getUniformLocation("u_projTrans");

        // pre-compute matrix
        if (Features.isEnabled(Features.Feature.parallax))
            zoom = 1.15f;
        else
            zoom = 1f;
        // Diagonal matrix with zoom on x and y, 0 on z and 1 on w. Being diagonal, it reads the
        // same in column-major or row-major order.
        float[] m = {zoom, 0, 0, 0, 0, zoom, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1};
        identityMatrix.set(m);
        // listen to the accelerometer for parallax
        if (Features.isEnabled(Features.Feature.parallax))
            sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        // start load textures
        // a picked image, cached in the files folder by ActivitySetting, replaces the backgrounds
        boolean picked = SettingsLoader.localImage && (ActivitySetting.resultReceived || Gdx.files.local("xxoo_p0.jpg").exists());
        // With a picked image, textures load from the "xxoo_p" prefix with the single index 0;
        // otherwise they follow SettingsLoader.colorOrder.
        if (textureLoader != null)
            textureLoader.dispose();
        textureLoader = picked ? new TransitionTextures() : new TransitionTextures(context, packageName.length());
        textureLoader.load(picked ? "xxoo_p" : texturePrefix, picked ? new int[]{0} : SettingsLoader.colorOrder, imageExtension, zoom);
        // These sizes must be copied after load, because the layout and render code read only the
        // fields.
        tileU = textureLoader.textureWidth;
        tileV = textureLoader.textureHeight;
        spriteWidth = textureLoader.scaledWidth;
        spriteHeight = textureLoader.scaledHeight;
        screenSize = textureLoader.fittedWidth;
        shadowOffsetX = textureLoader.offsetX;
        shadowOffsetY = textureLoader.offsetY;
        // init letter position according to sprite dimensions
        if (Features.isEnabled(Features.Feature.light)) {
            // A new spawner is built on each reload, and its sprites are laid out along the
            // configured path.
            particles = null;
            particles = new ParticleSpawner(item, touchPoint);
            particles.spawn(SettingsLoader.particleQuantity, SettingsLoader.particleSize);
            SceneLayout.setupItems(particles, SettingsLoader.particlePath, SceneLayout.Style.LIGHT);
            SceneLayout.configureItems(spriteWidth, spriteHeight, 3, 0.3f, SettingsLoader.particleSpeed);
        }
        // Actors are drawn in the order they are added, so touchPoint draws above mainActor and
        // the ice frame, added last, draws on top.
        stage.addActor(mainActor);
        stage.addActor(touchPoint);
        // init ice layout
        if (SettingsLoader.iceFrame) {
            // The frame is sized as a portrait rectangle; updateLayout rotates it by -90 degrees
            // in landscape.
            float shortSide = Math.min(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            float longSide = Math.max(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            iceImage = new Image(iceTexture);
            iceImage.setWidth(shortSide);
            iceImage.setHeight(longSide);
            stage.addActor(iceImage);
        }
        // reset
        ActivitySetting.settingsChanged = false;
    }

    /**
     * Needs textureLoader, the sprite sizes and iceImage from initResources. It recentres
     * mainActor, so any scroll offset is lost and origin and scale are recomputed from the new
     * centre.
     */
    public void updateLayout() {
        mainActor.clearActions();
        // reset camera
        if (backgroundMesh != null)
            backgroundMesh.dispose();
        // The mesh takes a scale of 2π when ripple is on and 1 otherwise.
        backgroundMesh = camera.createMesh(tileU, tileV, Features.isEnabled(Features.Feature.ripple) ? MathUtils.PI2 : 1);
        // layout
        textureLoader.updateScale(zoom);
        mainActor.setSize(spriteWidth, spriteHeight);
        mainActor.setPosition((Gdx.graphics.getWidth() - mainActor.getWidth()) / 2,
                (Gdx.graphics.getHeight() - mainActor.getHeight()) / 2);
        // initial offset
        shadowActor.setPosition(mainActor.getX() + shadowOffsetX,
                mainActor.getY() + shadowOffsetY);
        // iceLayout
        if (SettingsLoader.iceFrame) {
            // In the other branch the ice image is rotated -90 degrees about its corner, so it is
            // anchored at the screen height instead of 0.
            if (Gdx.graphics.getHeight() > Gdx.graphics.getWidth()) {
                iceImage.setPosition(0, 0);
                iceImage.setRotation(0);
            } else {
                iceImage.setPosition(0, Gdx.graphics.getHeight());
                iceImage.setRotation(-90);
            }
        }
        // For example, a 2000 px wide actor gives scaleX = 0.0005, which turns pixel offsets into
        // fractions of the actor size.
        scaleX = 1 / mainActor.getWidth();
        scaleY = 1 / mainActor.getHeight();
        // The origin is the centred position, so updateCamera's offsets measure displacement from
        // the centre.
        originX = mainActor.getX();
        originY = mainActor.getY();
        // blur samples for wide screen
        if (screenSize / SceneLayout.baseSize > 1.9f)
            blurSamples = 8;
        else if (screenSize / SceneLayout.baseSize > 1.2f)
            blurSamples = 6;
        else
            blurSamples = 4;
        // The thresholds are strict: a ratio of 2.0 gives 8 samples, 1.5 gives 6, and exactly 1.2
        // gives 4.
        SceneLayout.setPages(blurSamples, screenSize);
        // init point shader
        if (SettingsLoader.foreground) {
            // Portrait scales the trail's x by aspect, and landscape scales its y.
            if (Gdx.graphics.getWidth() < Gdx.graphics.getHeight()) {
                float[] m = {aspect, 0, 0, 0, 0, 1.0f, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
                pointTransform.set(m);
            } else {
                float[] m = {1.0f, 0, 0, 0, 0, aspect, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
                pointTransform.set(m);
            }
            // set blur projection
            if (blurMesh != null)
                blurMesh.dispose();
            blurMesh = frameBuffers.createMesh(glowTexture.getWidth(), glowTexture.getHeight(), 1);
            // init point size
            pointSize = (Gdx.graphics.getWidth() < Gdx.graphics.getHeight() ? Gdx.graphics.getHeight() : Gdx.graphics.getWidth()) * 0.084f;
        }
        // The stage and the batch both use screen pixels with y pointing up, which is why
        // addParticleAt and touchDown flip the touch y.
        stage.getViewport().setWorldSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        stage.getViewport().update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
        batch.getProjectionMatrix().setToOrtho2D(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }

    /**
     * Runs on the sensor callback, not the render thread.
     */
    public void updateParallax() {
        // gravity
        if (!Features.isEnabled(Features.Feature.parallax))
            return;
        // Only positive readings above 1 m/s² count, so a reading of -3 on both axes still reads
        // as inactive. The flag is cleared only when the saving setting is on.
        if (tiltX > 1 || tiltY > 1) {
            if (!parallaxActive) {
                EffectState.setActive(EffectState.Effect.parallax, true);
                parallaxActive = true;
            }
        } else if (parallaxActive) {
            parallaxActive = false;
            if (SettingsLoader.saving)
                EffectState.setActive(EffectState.Effect.parallax, false);
        }

    }

    /**
     * First draws the trail into sceneBuffer, then composites glowTexture with it through the blur
     * shader. At 1/6 per second of frame time, the fade from 0.618 reaches 0 after about 3.7 seconds,
     * and it is clamped there.
     */
    public void renderPoints() {
        blurAmount -= Gdx.graphics.getDeltaTime() / 6;
        Gdx.gl.glEnable(GL10.GL_BLEND);
        Gdx.gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        sceneBuffer.begin();
        pointShader.begin();
        // todo check if changed
        int size = points.size();
        // The buffer holds 3 floats per point and is allocated anew on every frame.
        FloatBuffer buffer = BufferUtils.newFloatBuffer(size * 3);
        for (Vector3 p : points) {
            buffer.put(new float[]{p.x, p.y, p.z});
            // At 0.001 per frame, a point starting at alpha 1 lasts 1000 frames, about 16.7 s at
            // 60 fps.
            p.add(0, 0, -0.001f);
            if (p.z <= 0)
                points.removeFirst();
        }
        ((Buffer) buffer).position(0);
        pointShader.setUniformf(pointSizeLoc, pointSize);
        pointShader.setUniformMatrix(pointTransLoc, pointTransform);
        Gdx.gl.glEnableVertexAttribArray(positionLoc);
        Gdx.gl.glVertexAttribPointer(positionLoc, 3, GL10.GL_FLOAT, false, 0, buffer);
        Gdx.gl.glDrawArrays(GL10.GL_POINTS, 0, size);
        Gdx.gl.glDisableVertexAttribArray(positionLoc);
        pointShader.end();
        sceneBuffer.end();
        // blur
        blurShader.begin();
        // restore texture unit
        sceneBuffer.getColorBufferTexture().bind(1);
        glowTexture.bind(0);
        blurShader.setUniformMatrix(blurProjLoc, projMatrix);
        blurShader.setUniformi(blurTex0Loc, 0);
        blurShader.setUniformi(blurTex1Loc, 1);
        // The negative decay is clamped at 0, so the glow stays at full alpha once the fade ends.
        blurShader.setUniformf(blurProgressLoc, blurAmount > 0 ? blurAmount : 0);
        blurMesh.render(blurShader, GL10.GL_TRIANGLES);
        blurShader.end();
    }

    /**
     * With orderCount at most 1, or while textureLoader.updateLoading reports false, only the
     * current first texture is shown and the timer restarts.
     */
    public void updateTextureCycle() {
        if (SettingsLoader.orderCount <= 1 || !textureLoader.updateLoading()) {
            textureLoader.getTexture(0).bind(0);
            rippleTimer = 0;
            return;
        }
        // Switches once the timer passes 5, that is, after 15 seconds of frame time. The blend
        // progress is clamped to 1, so the crossfade finishes in the first fifth of each cycle and
        // then holds.
        rippleTimer += Gdx.graphics.getDeltaTime() / 3;
        if (rippleTimer > 5) {
            rippleTimer = 0;
            // Indices wrap around: with orderCount 3, current 2 becomes 0 and next becomes 1.
            SettingsLoader.currentIndex++;
            if (SettingsLoader.currentIndex >= SettingsLoader.orderCount)
                SettingsLoader.currentIndex = 0;
            SettingsLoader.nextIndex = SettingsLoader.currentIndex + 1;
            if (SettingsLoader.nextIndex >= SettingsLoader.orderCount)
                SettingsLoader.nextIndex = 0;
            // firstIndex and secondIndex hold the colorOrder entries, while textures are fetched
            // by their position in the order.
            SettingsLoader.firstIndex = SettingsLoader.colorOrder[SettingsLoader.currentIndex];
            SettingsLoader.secondIndex = SettingsLoader.colorOrder[SettingsLoader.nextIndex];
        }
        textureLoader.getTexture(SettingsLoader.nextIndex).bind(1);
        mainShader.setUniformi(texture1Loc, 1);
        textureLoader.getTexture(SettingsLoader.currentIndex).bind(0);
        mainShader.setUniformi(texture0Loc, 0);
        // Progress is clamped to 0 to 1, so after the first second of the timer the next texture
        // is fully shown until the switch.
        mainShader.setUniformf(progressLoc, rippleTimer > 1 ? 1f : (rippleTimer < 0 ? 0 : rippleTimer));
    }

}
