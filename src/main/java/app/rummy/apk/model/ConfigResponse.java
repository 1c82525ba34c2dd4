/*
 * Wraps the get-config answer's status and its "response" object, and each getter reads one key
 * when it is called. A missing "response" becomes an empty object. Then every string getter
 * returns null and getTechnicalWork returns null.
 */
package app.rummy.apk.model;

import org.json.JSONObject;

// The API's get-config answer: its status and the fields under "response"
public final class ConfigResponse {

    private final String status;
    private final JSONObject response;

    public ConfigResponse(String status, JSONObject response) {
        this.status = status;
        // Null is swapped for an empty object so that no getter dereferences null.
        this.response = response == null ? new JSONObject() : response;
    }

    /**
     * An absent key gives null, while a present key gives its value as text, so a number such as 5
     * comes back as "5".
     */
    private String get(String key) {
        return response.has(key) ? response.optString(key) : null;
    }

    public String getStatus() { return status; }
    public String getApiHost1() { return get("api_host1"); }
    public String getApiHost2() { return get("api_host2"); }
    public String getApiHost3() { return get("api_host3"); }
    public String getTrackingUrl() { return get("tracking_url"); }
    public String getDefaultLink() { return get("default_link"); }
    public String getRedirectToHost() { return get("redirect_to_host"); }
    public String getProxy() { return get("proxy"); }
    public String getProxyAuth() { return get("proxy_auth"); }
    public String getProxyUser() { return get("proxy_user"); }
    public String getProxyPassword() { return get("proxy_password"); }
    public String getCountry() { return get("country"); }

    /**
     * Returns null when "technical_work" is absent or is not an object; otherwise it wraps that
     * same object.
     */
    public TechnicalWork getTechnicalWork() {
        JSONObject work = response.optJSONObject("technical_work");
        return work == null ? null : new TechnicalWork(work);
    }

    // The maintenance notice: its message (with {time}), the time it ends (unix seconds) and its button
    public static final class TechnicalWork {

        private final JSONObject work;

        TechnicalWork(JSONObject work) {
            this.work = work;
        }

        /**
         * These getters give an empty string for an absent key, unlike the outer getters, which
         * give null.
         */
        public String getMsg() { return work.optString("msg"); }
        public String getTime() { return work.optString("time"); }
        public String getButton() { return work.optString("button"); }
    }
}
