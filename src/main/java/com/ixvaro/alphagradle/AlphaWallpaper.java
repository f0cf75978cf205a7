package com.ixvaro.alphagradle;

import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.badlogic.gdx.backends.android.n;

public class AlphaWallpaper extends n {
    /**
     * Shared by every engine, so all engines drive the one renderer registered here.
     */
    public static final LifecycleRelay relay = new LifecycleRelay();
    public static AlphaEngine engine;
    public static AlphaEngine[] engines = new AlphaEngine[2];

    @Override
    public WallpaperService.Engine onCreateEngine() {
        // check time difference between sensor's state change
        AlphaRenderer.startTimeMillis = System.currentTimeMillis();
        engine = new AlphaEngine();
        return engine;
    }

    /**
     * a() resumes the relay after the superclass, and b() pauses it before.
     */
    class AlphaEngine extends n.a_2 {
        AlphaEngine() {
        }

        @Override
        public void a() {
            super.a();
            relay.resume();
        }

        @Override
        public void b() {
            relay.pause();
            super.b();
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);

        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            // The preview engine goes in slot 1 and any other in slot 0. The stored value is the
            // static engine field, the most recently created one.
            if (isPreview())
                engines[1] = engine;
            else
                engines[0] = engine;
        }
    }

}
