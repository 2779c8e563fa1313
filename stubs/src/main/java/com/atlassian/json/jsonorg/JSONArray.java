package com.atlassian.json.jsonorg;

/** Stand-in for Atlassian's JSON array: org.json's, whose objects are this package's {@link JSONObject}. */
public class JSONArray extends org.json.JSONArray {
    public JSONArray(String source) {
        super(source);
    }

    @Override
    public Object get(int index) {
        Object value = super.get(index);
        // Each call returns a new copy of a nested object, so changes to it do not reach this
        // array, unlike org.json, which returns the stored object.
        return value instanceof org.json.JSONObject ? new JSONObject(value.toString()) : value;
    }
}
