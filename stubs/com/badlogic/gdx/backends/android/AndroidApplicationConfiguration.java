// Stand-in for libGDX's Android backend configuration: only the fields this app sets.
package com.badlogic.gdx.backends.android;

public class AndroidApplicationConfiguration {
    public boolean useAccelerometer = true;
    public boolean useCompass = true;
    public boolean useGyroscope = false;
}
