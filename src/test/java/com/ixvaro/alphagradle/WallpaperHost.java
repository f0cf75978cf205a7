/*
 * Brings up the live wallpaper under Robolectric as the system would: adds an accelerometer,
 * starts the service, creates an engine, attaches it to a wrapper, takes it through create,
 * surface creation, sizing and visibility, then idles the main looper half a second. run advances
 * time, swipe feeds one gesture and vertices reads back the main pass mesh. Everything runs on the
 * main looper, so frames and timers move only inside run.
 */
package com.ixvaro.alphagradle;

import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Runs the wallpaper service and an engine as Android does, for tests and the start. */
public class WallpaperHost {
    public final LiveWallpaper service;
    public final AlphaWallpaper.AlphaEngine engine;
    public final AlphaRenderer renderer;

    public WallpaperHost(int width, int height) throws Exception {
        // the device's accelerometer
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        service = Robolectric.setupService(LiveWallpaper.class);
        // Read right after the service starts, before onCreateEngine.
        renderer = (AlphaRenderer) AlphaWallpaper.relay.listener;
        engine = (AlphaWallpaper.AlphaEngine) service.onCreateEngine();
        // The system attaches each engine to its wrapper (here a non-preview one) before the surface exists.
        Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafe.setAccessible(true);
        // allocateInstance builds the wrapper without running any constructor, so all its fields
        // hold defaults.
        Object wrapper = ((sun.misc.Unsafe) unsafe.get(null)).allocateInstance(Class.forName(WallpaperService.class.getName() + "$IWallpaperEngineWrapper"));
        ReflectionHelpers.setField(WallpaperService.Engine.class, engine, "mIWallpaperEngine", wrapper);
        // The calls follow the system's order: create, surface created, surface sized, then
        // visible.
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        // The width and height given here are the screen size the renderer sees.
        engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, width, height);
        engine.onVisibilityChanged(true);
        // 500 ms lets the startup work posted to the main looper run before a test looks.
        run(500);
    }

    /** The vertices of the mesh the main pass draws: x, y, u, v each. */
    public float[] vertices() {
        // Four floats per vertex, matching the x, y, u, v layout that RippleSurface gives the
        // mesh.
        return renderer.backgroundMesh.getVertices(new float[renderer.backgroundMesh.getNumVertices() * 4]);
    }

    public static void run(long millis) {
        // idleFor advances Robolectric's clock and runs every main-looper task due within that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A finger down at (x, y), moved by (dx, dy) over the given time, then lifted. */
    public void swipe(float x, float y, float dx, float dy, long millis) {
        // Every event shares the down time, so they form one gesture.
        long down = SystemClock.uptimeMillis();
        engine.onTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Five even steps, each after millis / 5 (integer division; 50 ms gives 10 ms); e.g. dx
        // 400 over 100 ms moves 80 px every 20 ms.
        for (int i = 1; i <= 5; i++) {
            run(millis / 5);
            engine.onTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * i / 5, y + dy * i / 5, 0));
        }
        // The finger lifts at the end point.
        engine.onTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }
}
