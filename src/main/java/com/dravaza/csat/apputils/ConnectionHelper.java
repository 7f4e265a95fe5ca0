/*
 * Sends form-encoded POST requests over HttpURLConnection and turns every outcome into a string.
 * Both public overloads go through postOrNull, which yields the body only for a 200 answer and
 * null otherwise. Each overload maps null to an empty string, and the four-argument one can also
 * store the request for later. getPostDataString builds the request body from the parameter map.
 */
package com.dravaza.csat.apputils;

import android.content.ContentValues;
import android.content.Context;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Form-encoded POST calls; a null value (a device without ANDROID_ID) goes as an empty field.
 * Callers always get a string back: the body of a 200 answer, or "" for any other answer or
 * failure.
 */
public class ConnectionHelper {
    /**
     * The private constructor keeps the class from being instantiated, so it is used only through
     * its static methods.
     */
    private ConnectionHelper() {}

    public static String performPostCall(String requestURL, HashMap<String, String> postDataParams) {
        String response = postOrNull(requestURL, postDataParams);
        return response == null ? "" : response;
    }

    /**
     * Same call; when saveIfFailed is true and the call failed, it is queued in pending_post_calls
     * with its parameters as a JSON object.
     */
    public static String performPostCall(String requestURL, HashMap<String, String> postDataParams, boolean saveIfFailed, Context context) {
        String response = postOrNull(requestURL, postDataParams);
        if (response == null) {
            if (saveIfFailed) {
                try {
                    ContentValues values = new ContentValues();
                    values.put("url", requestURL);
                    // The parameters are stored as one JSON object string, so {subject: x,
                    // language: eng} becomes {"subject":"x","language":"eng"}, with key order
                    // following the HashMap.
                    values.put("parameters", new JSONObject(postDataParams).toString());
                    // Any failure while queueing is swallowed, so the caller still just receives
                    // the empty string.
                    DatabaseHelper.getInstance(context).insert("pending_post_calls", null, values);
                } catch (Exception ignored) {
                }
            }
            return "";
        }
        return response;
    }

    /** Returns null when the call failed or did not answer 200. */
    private static String postOrNull(String requestURL, HashMap<String, String> postDataParams) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(requestURL).openConnection();
            // Each timeout is 15 seconds. Running out raises an exception, which the catch turns
            // into null.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // The declared charset matches the UTF-8 used both for the writer and for URLEncoder
            // in getPostDataString.
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(getPostDataString(postDataParams));
            writer.flush();
            // The body is fully written and the stream closed before getResponseCode, which sends
            // the request and waits for the answer.
            writer.close();
            os.close();

            // Any status other than 200, such as 201 or 500, returns null without reading the
            // body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            StringBuilder response = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            char[] buffer = new char[4096];
            int read;
            // The body is read in 4096-character chunks until read returns -1, and only the filled
            // part of each chunk is appended.
            while ((read = reader.read(buffer)) != -1) {
                response.append(buffer, 0, read);
            }
            reader.close();
            return response.toString();
        } catch (Exception e) {
            return null;
        } finally {
            // The finally block disconnects on every path, including the early return for a
            // non-200 status and the catch.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String getPostDataString(HashMap<String, String> params) throws Exception {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        // HashMap iteration order is unspecified, so the order of fields in the body can differ
        // from the order they were put in.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first)
                first = false;
            else
                result.append("&");
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            // For a = "x y" and b = null the body is a=x+y&b=, because URLEncoder turns spaces
            // into + and a null value becomes an empty string.
            result.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        return result.toString();
    }
}
