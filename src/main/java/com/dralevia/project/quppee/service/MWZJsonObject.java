/*
 * Every override and fallback getter hands off to the matching opt method, so reading a missing or
 * mistyped key yields null or the fallback where JSONObject would throw JSONException.
 */
package com.dralevia.project.quppee.service;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSONObject whose getters give null (or the fallback) where a key is absent instead of
 * throwing.
 */
public class MWZJsonObject extends JSONObject {

    public MWZJsonObject(String json) throws JSONException {
        super(json);
    }

    public MWZJsonObject(JSONObject json) throws JSONException {
        // Copies by printing and re-parsing, so later changes to either object don't show in the
        // other.
        super(json.toString());
    }

    @Override
    public String getString(String key) {
        // isNull is true both for an absent key and for a JSON null, so both give null; any other
        // value is turned to text, so 5 gives "5".
        return isNull(key) ? null : optString(key);
    }

    public String getString(String key, String fallback) {
        return isNull(key) ? fallback : optString(key);
    }

    public int getInt(String key, int fallback) {
        return optInt(key, fallback);
    }

    public double getDouble(String key, double fallback) {
        return optDouble(key, fallback);
    }

    public boolean getBoolean(String key, boolean fallback) {
        return optBoolean(key, fallback);
    }

    @Override
    public JSONObject getJSONObject(String key) {
        return optJSONObject(key);
    }

    @Override
    public JSONArray getJSONArray(String key) {
        return optJSONArray(key);
    }
}
