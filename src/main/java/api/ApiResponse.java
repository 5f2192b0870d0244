package api;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An app server's reply: a 2xx status and a JSON body, read into data as an object (parseObject)
 * or a list (parseList, a JSON array) of the given class, whose public fields take the JSON keys
 * of their names. Unparsable or refused replies are not a success and carry no data.
 */
public class ApiResponse {
    private final int code;
    public Object data;

    private ApiResponse(int code) {
        this.code = code;
    }

    public boolean isSuccess() {
        return code / 100 == 2 && data != null;
    }

    public static ApiResponse parseObject(int code, String body, Class<?> cls) {
        ApiResponse rsp = new ApiResponse(code);
        try {
            rsp.data = read(new JSONObject(body), cls);
        } catch (Exception e) {
            rsp.data = null;
        }
        return rsp;
    }

    public static ApiResponse parseList(int code, String body, Class<?> cls) {
        ApiResponse rsp = new ApiResponse(code);
        try {
            JSONArray array = new JSONArray(body);
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(read(array.getJSONObject(i), cls));
            }
            rsp.data = list;
        } catch (Exception e) {
            rsp.data = null;
        }
        return rsp;
    }

    private static Object read(JSONObject json, Class<?> cls) throws Exception {
        Object obj = cls.getDeclaredConstructor().newInstance();
        for (Field f : cls.getFields()) {
            if (Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())
                    || !json.has(f.getName()) || json.isNull(f.getName())) {
                continue;
            }
            String key = f.getName();
            Class<?> t = f.getType();
            if (t == String.class) {
                f.set(obj, json.getString(key));
            } else if (t == int.class || t == Integer.class) {
                f.set(obj, json.getInt(key));
            } else if (t == long.class || t == Long.class) {
                f.set(obj, json.getLong(key));
            } else if (t == boolean.class || t == Boolean.class) {
                f.set(obj, json.getBoolean(key));
            } else if (t == double.class || t == Double.class) {
                f.set(obj, json.getDouble(key));
            } else if (!t.isPrimitive()) {
                f.set(obj, read(json.getJSONObject(key), t));
            }
        }
        return obj;
    }
}
