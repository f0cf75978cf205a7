// Stand-in for libGDX's AndroidLiveWallpaperService: runs the listener on StandInApplication (no
// EGL or GPU here) with the lifecycle the real backend gives it.
package com.badlogic.gdx.backends.android;

import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.badlogic.gdx.ApplicationListener;

public abstract class AndroidLiveWallpaperService extends WallpaperService {
    StandInApplication app;

    @Override
    public void onCreate() {
        super.onCreate();
        onCreateApplication();
    }

    public void onCreateApplication() {
    }

    /**
     * The config is ignored here, unlike in libGDX, where it sets up the GL surface and sensors
     * such as the accelerometer and compass.
     */
    public void initialize(ApplicationListener listener, AndroidApplicationConfiguration config) {
        if (listener != null)
            app = new StandInApplication(this, listener);
    }

    @Override
    public Engine onCreateEngine() {
        return new AndroidWallpaperEngine();
    }

    public class AndroidWallpaperEngine extends Engine {
        public AndroidWallpaperEngine() {
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            if (app != null)
                app.surfaceChanged(width, height);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible)
                onResume();
            else
                onPause();
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            if (app != null)
                app.touch(event);
        }

        public void onResume() {
            if (app != null)
                app.resume();
        }

        public void onPause() {
            if (app != null)
                app.pause();
        }
    }
}
