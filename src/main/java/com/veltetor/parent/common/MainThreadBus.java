/*
 * Event bus singleton whose post always delivers on the main thread. Posts made on the main thread
 * go straight to the bus. Posts from other threads are queued to the main looper and re-posted
 * there, where they take the direct path.
 */
package com.veltetor.parent.common;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

public final class MainThreadBus extends Bus {

    private static MainThreadBus instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static MainThreadBus getInstance(){
        if(instance == null){
            instance = new MainThreadBus();
        }
        return  instance;
    }
    @Override
    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    getInstance().post(event);
                }
            });
        }
    }
}
