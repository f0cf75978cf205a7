/*
 * Pause and resume callbacks that the wallpaper engine passes on through LifecycleRelay.
 */
package com.ixvaro.alphagradle;

public interface Lifecycle {

    public void pause();

    public void resume();

}
