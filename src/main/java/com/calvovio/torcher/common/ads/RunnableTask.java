package com.calvovio.torcher.common.ads;

// A Runnable that carries a payload object handed over on construction.
public abstract class RunnableTask implements Runnable {
    /**
     * Public and mutable, so the payload can be replaced before run().
     */
    public Object payload;

    public RunnableTask(Object payload) {
        this.payload = payload;
    }
}
