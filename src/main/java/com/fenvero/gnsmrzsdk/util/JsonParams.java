/*
 * JSONObject that swallows JSONException: getString returns "" for a missing key, and put returns
 * null when the key or value is rejected, such as a null key or a NaN number.
 */
package com.fenvero.gnsmrzsdk.util;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonParams extends JSONObject {
    public JsonParams() { super(); }
    public JsonParams(String json) throws JSONException { super(json); }
    @Override
    public final String getString(String keyName) {
        String result = ""; try { result = super.getString(keyName); } catch (JSONException e) { e.printStackTrace(); }
        return result;
    }
    @Override
    public final JSONObject put(String keyName, Object objValues)
    {
        JSONObject jsonBo = null;
        try {
            jsonBo = super.put(keyName, objValues); } catch (JSONException e) { e.printStackTrace(); } return jsonBo; }
}
