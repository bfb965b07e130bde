/*
 * One shared Gson carries two adapters so that JSONObject fields survive a round trip. On writing,
 * the object's text is parsed again into Gson's own tree; on reading, the tree's text builds a new
 * JSONObject. toJSONObject writes a bean with Gson and parses the result into a JSONObject, while
 * fromJson is a plain Gson read.
 */
package velmetia.demo.bulesky.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializer;

import org.json.JSONException;
import org.json.JSONObject;

/** Beans to and from JSON; org.json objects inside a bean are kept as JSON objects. */
public class JsonUtils {
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(JSONObject.class, (JsonSerializer<JSONObject>) (src, type, context) ->
                    JsonParser.parseString(src.toString()))
            .registerTypeAdapter(JSONObject.class, (JsonDeserializer<JSONObject>) (json, type, context) -> {
                try {
                    return new JSONObject(json.toString());
                } catch (JSONException e) {
                    // Content that isn't a JSON object, such as an array in a JSONObject field,
                    // leaves that field null instead of failing the whole read.
                    return null;
                }
            })
            .create();

    /** The bean's fields as a JSONObject; null for a null bean. */
    public static JSONObject toJSONObject(Object bean) throws JSONException {
        if (bean == null) {
            return null;
        }
        // The bean goes through text: Gson writes it, then org.json parses the result back.
        return new JSONObject(GSON.toJson(bean));
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }
}
