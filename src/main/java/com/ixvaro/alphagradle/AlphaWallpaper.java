package com.ixvaro.alphagradle;

import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;

public class AlphaWallpaper extends AndroidLiveWallpaperService {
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
     * onResume() resumes the relay after the superclass, and onPause() pauses it before.
     */
    class AlphaEngine extends AndroidLiveWallpaperService.AndroidWallpaperEngine {
        AlphaEngine() {
        }

        @Override
        public void onResume() {
            super.onResume();
            relay.resume();
        }

        @Override
        public void onPause() {
            relay.pause();
            super.onPause();
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);

        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            // The preview engine goes in slot 1 and any other in slot 0. The stored value is the
            // engine whose surface this is.
            if (isPreview())
                engines[1] = this;
            else
                engines[0] = this;
        }
    }

}
