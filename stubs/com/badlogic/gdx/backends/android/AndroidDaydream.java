// Stand-in for libGDX's AndroidDaydream: runs the listener on StandInApplication (no EGL or GPU
// here) at the display's size, with frames from onDreamingStarted until onDreamingStopped.
package com.badlogic.gdx.backends.android;

import android.service.dreams.DreamService;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.badlogic.gdx.ApplicationListener;

public class AndroidDaydream extends DreamService {
    StandInApplication app;

    /**
     * The config is ignored here, unlike in libGDX, where it sets up the GL surface and sensors. A
     * null listener leaves app null, so later callbacks do nothing.
     */
    public void initialize(ApplicationListener listener, AndroidApplicationConfiguration config) {
        if (listener == null)
            return;
        app = new StandInApplication(this, listener);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        app.surfaceChanged(metrics.widthPixels, metrics.heightPixels);
    }

    @Override
    public void onDreamingStarted() {
        super.onDreamingStarted();
        if (app != null)
            app.resume();
    }

    @Override
    public void onDreamingStopped() {
        super.onDreamingStopped();
        if (app != null)
            app.pause();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (app == null || !isInteractive())
            return super.dispatchTouchEvent(event);
        app.touch(event);
        return true;
    }
}
