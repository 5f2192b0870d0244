package common;

import java.util.Timer;

/** A java.util.Timer on a named daemon thread that remembers whether it was cancelled. */
public class NamedTimer extends Timer {
    private volatile boolean cancelled = false;

    public NamedTimer(String name) {
        super(name, true);
    }

    @Override
    public void cancel() {
        cancelled = true;
        super.cancel();
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
