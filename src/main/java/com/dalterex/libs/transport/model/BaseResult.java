package com.dalterex.libs.transport.model;

import java.util.Map;

/**
 * What a response parser makes of a reply: the raw body and whatever it parsed out of it, as an
 * XML document, a key/value map (keys lower-cased) or an object.
 */
public class BaseResult extends ResponseInfo {
    public String body;
    public Map<String, String> values;
    public Object data;

    /** True when the parser got some content out of the reply. */
    public boolean isValid() {
        return document != null || values != null || data != null;
    }
}
