/*
 * Builds Android InputFilter arrays from names, one filter per name and in the same order. Each
 * character-dropping lambda copies the kept characters of source[start, end). It returns null when
 * nothing was dropped, which tells Android to accept the input unchanged, otherwise the shortened
 * text. Unknown names get a pass-through filter, so the array never holds null.
 */
package n6;

import android.text.InputFilter;

/**
 * Input filters by name: "space" drops spaces, "emoji" drops emoji (surrogate pairs and symbols),
 * "special_char" keeps only letters and digits, "device_pwd_length" caps a camera's Wi-Fi password
 * at the 63 characters a WPA passphrase may hold.
 */
public class InputFilterHelper {

    public static InputFilter[] createFilters(String[] names) {
        InputFilter[] filters = new InputFilter[names.length];
        for (int i = 0; i < names.length; i++) {
            filters[i] = create(names[i]);
        }
        return filters;
    }

    private static InputFilter create(String name) {
        switch (name) {
            case "space":
                return dropping(" ");
            case "emoji":
                return (source, start, end, dest, dstart, dend) -> {
                    StringBuilder sb = new StringBuilder();
                    for (int i = start; i < end; i++) {
                        char c = source.charAt(i);
                        int type = Character.getType(c);
                        // Drops each surrogate half, so every supplementary character goes, not
                        // only emoji; OTHER_SYMBOL also catches symbols in the basic plane.
                        if (!Character.isSurrogate(c) && type != Character.OTHER_SYMBOL) {
                            sb.append(c);
                        }
                    }
                    // An equal length means nothing was dropped.
                    return sb.length() == end - start ? null : sb;
                };
            case "special_char":
                return (source, start, end, dest, dstart, dend) -> {
                    StringBuilder sb = new StringBuilder();
                    for (int i = start; i < end; i++) {
                        char c = source.charAt(i);
                        // ASCII only: accented letters and all punctuation are dropped.
                        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                            sb.append(c);
                        }
                    }
                    return sb.length() == end - start ? null : sb;
                };
            case "device_pwd_length":
                // Caps the count of chars at 63.
                return new InputFilter.LengthFilter(63);
            default:
                return (source, start, end, dest, dstart, dend) -> null;
        }
    }

    private static InputFilter dropping(String chars) {
        return (source, start, end, dest, dstart, dend) -> {
            StringBuilder sb = new StringBuilder();
            for (int i = start; i < end; i++) {
                if (chars.indexOf(source.charAt(i)) < 0) {
                    sb.append(source.charAt(i));
                }
            }
            return sb.length() == end - start ? null : sb;
        };
    }
}
