package d7;

/** A callback with no value, passed as () -> ... lambdas; invoke is the same call. */
public interface Callback {
    void call();

    default void invoke() {
        call();
    }
}
