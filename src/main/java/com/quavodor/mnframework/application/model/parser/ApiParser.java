/*
 * Base class for turning a JSON API response string into AppData. Its helpers convert raw string
 * fields to int, Float or String and fall back to a default instead of throwing.
 */
package com.quavodor.mnframework.application.model.parser;

import com.quavodor.mnframework.application.model.data.AppData;

import org.json.JSONException;

public abstract class ApiParser {
    /**
     * Key names that subclasses use when reading a response object.
     */
    public static String STATUS = "status";
    public static String ERROR = "error";
    public static String CODE = "code";
    public static String MESSAGE = "message";
    public static String DATA = "data";
    public static String SUCCESS = "success";
    public static String RESPONSE_CODE = "responseCode";

    public abstract AppData parseApiResponse(String jsonResponse, String dataType) throws JSONException;

    /**
     * Returns 0 when value is null or not an integer, so "12a" gives 0 and a real 0 looks the same
     * as a bad value.
     */
    protected int parseInt(String value) {
        int val = 0;
        try {
            val = Integer.parseInt(value);
        } catch (NumberFormatException nfe) {
        }
        return val;
    }
    protected Float parseFloat(String value) {
        Float val = 0.0f;
        try {
            // The null and empty check is needed because Float.parseFloat throws
            // NullPointerException on null, which this catch would not handle.
            if (value != null && !value.isEmpty()) {
                val = Float.parseFloat(value);
            }
        } catch (NumberFormatException nfe) {
        }
        return val;
    }

    protected int parseInt(String value, int defaultVal) {
        int val = defaultVal;
        try {
            val = Integer.parseInt(value);
        } catch (NumberFormatException nfe) {
        }
        return val;
    }

    protected Float parseFloat(String value, Float defaultVal) {
        Float val = defaultVal;
        try {
            if (value != null && !value.isEmpty()) {
                val = Float.parseFloat(value);
            }
        } catch (NumberFormatException nfe) {
        }
        return val;
    }

    protected String parseString(String value, String defaultVal) {
        String val = defaultVal;
        try {
            // Text equal to "null", ignoring case, counts as missing, so "NULL" returns defaultVal
            // just as a null reference does.
            if (value != null && !value.equalsIgnoreCase("null")) {
                val = value;
            }
        }  catch (Exception nfe) {
        }
        return val;
    }

    protected String parseString(String value) {
        String val = null;
        if (value != null && !value.equalsIgnoreCase("null")) {
            val = value;
        }
        return val;
    }
}
