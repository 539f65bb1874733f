package com.brirolio.misclib;

/** A Runnable holding the value that its caller or the library puts in param. */
public abstract class ParamRunnable implements Runnable {
    public Object param;

    public ParamRunnable(Object param) {
        this.param = param;
    }
}
