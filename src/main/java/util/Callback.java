package util;

/**
 * A callback with one value and a result. Callers invoke it under several names; all of them run
 * call, so a lambda or an implementation of call serves every name.
 */
public interface Callback {
    Object call(Object param);

    default Object onResult(Object param) {
        return call(param);
    }

    default Object onUpdate(Object param) {
        return call(param);
    }

    default Object onDone(Object param) {
        return call(param);
    }
}
