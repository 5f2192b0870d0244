package com.dalterex.libs.transport.model;

import org.json.JSONObject;

/**
 * A JSON reply; values holds its flat string fields.
 */
public class JsonResult extends CmdMapResponse {
    public JSONObject json;
}
