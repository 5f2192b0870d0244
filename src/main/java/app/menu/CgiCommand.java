package app.menu;

/**
 * One entry of a device's command table: the command string sent (a prefix the value is appended
 * to, or a String.format template), the reply property it is read back under, the device values
 * it takes with their display labels, and its menu id, title and description.
 */
public class CgiCommand {
    /** The command string; NvtUtils narrows its "#"-separated alternatives (subCmd) in place. */
    public String url;
    public String subCmd;
    public String property;
    public String[] values;
    public String[] labels;
    public String id;
    public String title;
    public String description;

    public CgiCommand(String url) {
        this.url = url;
    }

    public CgiCommand(String url, String property) {
        this(url);
        this.property = property;
    }

    public CgiCommand(String url, String property, String[] values) {
        this(url, property);
        this.values = values;
    }

    public CgiCommand(String url, String property, String[] values, String[] labels) {
        this(url, property, values);
        this.labels = labels;
    }
}
