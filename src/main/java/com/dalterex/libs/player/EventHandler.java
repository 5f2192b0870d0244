package com.dalterex.libs.player;

import android.os.Bundle;
import android.os.Handler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Hands the players' events (mediaplayer.Player MSG_ codes) to every Handler added. */
public class EventHandler {
    private static final EventHandler INSTANCE = new EventHandler();

    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    public static EventHandler getInstance() {
        return INSTANCE;
    }

    public void addHandler(Handler handler) {
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public void removeHandler(Handler handler) {
        handlers.remove(handler);
    }

    /** Each handler gets its own message, with a copy of data as obj. */
    public void send(int what, Bundle data) {
        for (Handler h : handlers) {
            h.sendMessage(h.obtainMessage(what, new Bundle(data)));
        }
    }
}
