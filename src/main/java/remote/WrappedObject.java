package remote;

/** An object handed across an interface as an opaque value; ObjectWrappers makes and opens it. */
public final class WrappedObject {
    final Object value;

    WrappedObject(Object value) {
        this.value = value;
    }
}
