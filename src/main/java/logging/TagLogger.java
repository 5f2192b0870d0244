/*
 * Logs through android.util.Log under a fixed tag, putting a prefix before each message. Debug
 * output is filtered by the lowest priority the tag allows, which is found once at construction.
 */
package logging;

import android.util.Log;

import androidx.annotation.Nullable;

import java.util.Locale;

import app.signin.LogDelegate;

public class TagLogger
{
    public final String tag;
    public final String prefix;

    public final LogDelegate delegate;

    public final int level;

    public TagLogger(String tag, String prefix)
    {
        this.prefix = prefix;
        this.tag = tag;
        delegate = new LogDelegate(tag);

        // lowest priority that is loggable for this tag
        int i;
        // Scans from VERBOSE up to ASSERT; if no priority is loggable, the loop ends one past
        // ASSERT and isLoggable is false for every standard priority.
        for (i = Log.VERBOSE; i <= Log.ASSERT && ! Log.isLoggable(this.tag, i); ++ i);
        level = i;
    }

    public TagLogger(String tag, String... ss)
    {
        this(tag, formatPrefix(ss));
    }

    private static String formatPrefix(String[] ss)
    {
        if (ss.length == 0)
            return "";

        StringBuilder builder = new StringBuilder();
        builder.append('[');
        for (String s : ss)
        {
            if (builder.length() > 1)
                builder.append(",");
            builder.append(s);
        }
        // For {"a", "b"} this builds "[a,b] ", and no arguments give an empty prefix.
        return builder.append(']').append(' ').toString();
    }

    public void debug(String message, @Nullable Object... objects)
    {
        if (isLoggable(Log.DEBUG))
            Log.d(tag, format(message, objects));
    }

    public void error(String message, @Nullable Object... objects)
    {
        // Errors skip the level check that debug applies.
        Log.e(tag, format(message, objects));
    }

    public String format(String message, @Nullable Object... objects)
    {
        // Without arguments the message is used verbatim, so a literal percent sign is not read as
        // a format specifier.
        if (objects != null && objects.length > 0)
            message = String.format(Locale.US, message, objects);

        return prefix.concat(message);
    }

    public boolean isLoggable(int priority)
    {
        return level <= priority;
    }
}
