// Stand-in for the Sina Weibo OAuth 1.0 client the app bundled (weibo4j-style): a response body
// read as JSON.
package com.nornevik.wp.weibo.sina;

import org.json.JSONException;
import org.json.JSONObject;

public class Response {
    private final String mBody;

    public Response(String body) {
        mBody = body;
    }

    public JSONObject asJSONObject() throws JSONException {
        return new JSONObject(mBody);
    }
}
