package jsonparser;

import com.dalterex.libs.transport.model.BaseResult;
import com.dalterex.libs.transport.model.ObjectResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import parser.ResponseParser;

/**
 * Parses a Vii/Eeasy JSON reply (the device attributes, any /app/ command): the JSON object or
 * array goes into data.
 */
public class DeviceAttrParser extends ResponseParser {

    @Override
    public BaseResult parse(String body, int httpCode) {
        ObjectResult result = new ObjectResult();
        result.body = body;
        result.code = httpCode == 200 ? 0 : httpCode;
        try {
            result.data = body.trim().startsWith("[") ? new JSONArray(body) : new JSONObject(body);
        } catch (JSONException e) {
            result.code = result.code == 0 ? -1 : result.code;
        }
        return result;
    }
}
