package com.telvevik.manager.lib.task;

/**
 * Runs onInit once, on the calling thread; later init calls do nothing.
 */
public abstract class Initializer {
    private boolean done;

    protected abstract void onInit();

    public synchronized void init() {
        if (done)
            return;
        done = true;
        onInit();
    }
}
