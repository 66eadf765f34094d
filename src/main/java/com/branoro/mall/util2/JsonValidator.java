/*
 * Checks whether a string holds exactly one JSON object or array, parsed with the org.json
 * tokener.
 */
package com.branoro.mall.util2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * JSON格式校验
 */
public class JsonValidator {

    /**
     * @return 文本是完整的JSON对象或数组时为true
     */
    public boolean validate(String text) {
        if (text == null) {
            return false;
        }
        try {
            JSONTokener tokener = new JSONTokener(text);
            // nextValue parses only the first value, so a bare number such as 42 parses fine but
            // is neither an object nor an array, and the result is false.
            Object value = tokener.nextValue();
            // Trailing text after the value makes the input invalid.
            return (value instanceof JSONObject || value instanceof JSONArray) && !tokener.more();
        } catch (JSONException e) {
            return false;
        }
    }
}
