package jsonparser;

import com.dalterex.libs.transport.model.BaseResult;
import com.dalterex.libs.transport.model.JsonResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

import parser.ResponseParser;

/**
 * Parses a JSON reply (Huiying, Hisnet, AllWin): the object into json, its plain fields as text into
 * values. The code is the HTTP code when not 200, -1 when the body is no JSON object.
 */
public class HuiyingParser extends ResponseParser {

    @Override
    public BaseResult parse(String body, int httpCode) {
        JsonResult result = new JsonResult();
        result.body = body;
        result.code = httpCode == 200 ? 0 : httpCode;
        try {
            result.json = new JSONObject(body);
            result.values = new HashMap<>();
            for (Iterator<String> it = result.json.keys(); it.hasNext(); ) {
                String key = it.next();
                Object v = result.json.get(key);
                if (!(v instanceof JSONObject) && !(v instanceof JSONArray)) {
                    result.values.put(key, String.valueOf(v));
                }
            }
        } catch (JSONException e) {
            result.code = result.code == 0 ? -1 : result.code;
        }
        return result;
    }
}
