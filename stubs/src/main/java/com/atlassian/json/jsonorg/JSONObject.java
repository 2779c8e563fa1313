package com.atlassian.json.jsonorg;

/** Stand-in for Atlassian's JSON object: org.json's, whose nested objects are of this class. */
public class JSONObject extends org.json.JSONObject {
    public JSONObject(String source) {
        super(source);
    }

    @Override
    public JSONObject getJSONObject(String key) {
        // Each call returns a new copy, so changes to it do not reach this object, unlike
        // org.json, which returns the stored object.
        return new JSONObject(super.getJSONObject(key).toString());
    }
}
