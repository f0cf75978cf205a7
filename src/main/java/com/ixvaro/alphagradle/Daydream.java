/*
 * Runs the renderer as a screensaver dream. On attach, it pauses the shared wallpaper engines,
 * then configures and starts the libGDX app. When dreaming stops, it flags settings as changed and
 * resumes those engines.
 */
package com.ixvaro.alphagradle;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.quametor.ActivitySetting;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidDaydream;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class Daydream extends AndroidDaydream {
    @Override
    public void onAttachedToWindow() {


        resumeRenderers();

        super.onAttachedToWindow();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.useCompass = false;
        config.useAccelerometer = false;
        config.useGyroscope = false;
        // If the preference is unset, it defaults to true, which makes the dream non-interactive,
        // so user input ends it.
        setInteractive(!prefs.getBoolean("daydream_key", true));
        setFullscreen(true);

        // Only the "meow" build variant gets a renderer
        String name = getPackageName();
        // Compares the package name's suffix from index 20 with "meow"; a name shorter than 20
        // characters makes substring throw StringIndexOutOfBoundsException.
        if (name.substring(20).equals("meow")) {
            initialize(new AlphaRenderer(this), config);
        } else {
            initialize(null, config);
        }

    }

    /**
     * Calls onPause on engine 0 whenever it exists, and on engine 1 only while it is visible; a
     * null engines array does nothing.
     */
    public void resumeRenderers() {
        if (AlphaWallpaper.engines != null) {
            if (AlphaWallpaper.engines[0] != null) {

                AlphaWallpaper.engines[0].onPause();
            }
            if (AlphaWallpaper.engines[1] != null && AlphaWallpaper.engines[1].isVisible()) {

                AlphaWallpaper.engines[1].onPause();
            }
        }
    }

    /**
     * Mirrors resumeRenderers, but calls onResume under the same null and visibility checks.
     */
    public void pauseRenderers() {


        if (AlphaWallpaper.engines != null) {
            if (AlphaWallpaper.engines[0] != null) {

                AlphaWallpaper.engines[0].onResume();
            }
            if (AlphaWallpaper.engines[1] != null && AlphaWallpaper.engines[1].isVisible()) {

                AlphaWallpaper.engines[1].onResume();
            }
        }
    }

    @Override
    public void onDreamingStopped() {
        super.onDreamingStopped();
        // Sets the shared flag before the engines are resumed.
        ActivitySetting.settingsChanged = true;
        pauseRenderers();
    }

}
