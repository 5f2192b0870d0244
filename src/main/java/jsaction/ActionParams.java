package jsaction;

import org.json.JSONException;
import org.json.JSONObject;

/** What a web page asks the app for: {"action": name, "data": {...}}. */
public class ActionParams {
    public final String action;
    public final JSONObject data;

    public ActionParams(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        action = obj.optString("action");
        JSONObject d = obj.optJSONObject("data");
        data = d != null ? d : new JSONObject();
    }

    public boolean isAction(String name) {
        return name.equals(action);
    }
}
