/*
 * Wraps a value in a WrappedObject and unwraps it; unwrapping null gives null.
 */
package remote;

public final class ObjectWrappers {
    private ObjectWrappers() {
    }

    public static WrappedObject wrap(Object value) {
        return new WrappedObject(value);
    }

    public static Object unwrap(WrappedObject wrapped) {
        return wrapped == null ? null : wrapped.value;
    }
}
