package app.signin;

/**
 * The log target of a TagLogger, kept under the logger's tag.
 */
public class LogDelegate {
    public final String tag;

    public LogDelegate(String tag) {
        this.tag = tag;
    }
}
