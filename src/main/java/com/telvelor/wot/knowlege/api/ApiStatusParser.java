/*
 * Returns the numeric error code from an API response when its status is "error", and 0 for any
 * other status. A missing key or a non-numeric code throws.
 */
package com.telvelor.wot.knowlege.api;

import org.json.JSONObject;

public class ApiStatusParser {
    public static int getErrorCode(JSONObject json) throws Exception {
        String status = json.getString("status");
        if (status.equals("error")) {
            return Integer.parseInt(json.getJSONObject("error").getString("code"));
        } else {
            return 0;
        }
    }
}
