package com.ixvaro.alphagradle;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

public class LiveWallpaper extends AlphaWallpaper {
    @Override
    public void a() {
        super.a();
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.j = false;
        config.h = false;
        config.q = false;

        // Only the "meow" build variant gets a renderer
        String name = getPackageName();
        // A package name shorter than 20 characters makes substring(20) throw here, as in
        // Daydream.
        if (name.substring(20).equals("meow")) {
            a(new AlphaRenderer(this), config);
        } else {
            a(null, config);
        }
    }
}
