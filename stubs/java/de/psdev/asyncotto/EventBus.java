// Stand-in for the asyncotto EventBus (de.psdev), which no registry serves: an Otto Bus whose events
// are delivered on the main thread, whatever thread posts them.
package de.psdev.asyncotto;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public class EventBus {

    private final Bus bus;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public EventBus(String name) {
        bus = new Bus(ThreadEnforcer.ANY, name);
    }

    public void register(Object subscriber) {
        bus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }

    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            bus.post(event);
        } else {
            mainHandler.post(() -> bus.post(event));
        }
    }
}
