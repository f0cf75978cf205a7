/*
 * Passes pause and resume on to a single Lifecycle listener. setListener replaces the previous
 * listener, and calls are dropped while none is set.
 */
package com.ixvaro.alphagradle;

public class LifecycleRelay {
    public Lifecycle listener;

    public void pause() {
        if (listener != null)
            listener.pause();
    }

    public void setListener(Lifecycle renderer) {
        listener = renderer;
    }

    public void resume() {
        if (listener != null)
            listener.resume();
    }

}
