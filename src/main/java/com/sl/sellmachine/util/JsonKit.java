/*
 * Turns a string-keyed map into an org.json JSONObject holding the same entries.
 */
package com.sl.sellmachine.util;

import org.json.JSONObject;

import java.util.Map;

public class JsonKit {
    public JSONObject mapToJson(Map<String, Object> map) {
        return new JSONObject(map);
    }
}
