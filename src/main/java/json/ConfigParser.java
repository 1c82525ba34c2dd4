/*
 * Parses JSON into a ConfigResponse: an absent status gives an empty string, an absent or
 * non-object response gives null.
 */
package json;

import org.json.JSONException;
import org.json.JSONObject;

import app.rummy.apk.model.ConfigResponse;

public final class ConfigParser {

    public ConfigResponse parse(String data) throws JSONException {
        JSONObject root = new JSONObject(data);
        return new ConfigResponse(root.optString("status"), root.optJSONObject("response"));
    }
}
