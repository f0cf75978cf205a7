/*
 * Starts the wallpaper's libGDX app with compass, accelerometer and gyroscope off. It passes an
 * AlphaRenderer only when the package name's suffix from index 20 is "meow", and null otherwise.
 */
package com.ixvaro.alphagradle;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

public class LiveWallpaper extends AlphaWallpaper {
    @Override
    public void onCreateApplication() {
        super.onCreateApplication();
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.useCompass = false;
        config.useAccelerometer = false;
        config.useGyroscope = false;

        // Only the "meow" build variant gets a renderer
        String name = getPackageName();
        if (name.substring(20).equals("meow")) {
            initialize(new AlphaRenderer(this), config);
        } else {
            initialize(null, config);
        }
    }
}
