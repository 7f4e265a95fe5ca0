/*
 * Downloads a URL and parses the whole body as one JSON object. readJsonFromUrl opens the stream
 * and readAll collects it as UTF-8 text. The finally block closes the stream even when reading or
 * parsing throws.
 */
package com.dravaza.csat.activities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {

    static InputStream is = null;
    static JSONObject jObj = null;
    static String json = "";

    public static JSONObject readJsonFromUrl(String url) throws IOException, JSONException {
        InputStream ist = new URL(url).openStream();
        try {
            BufferedReader rd = new BufferedReader(new InputStreamReader(ist, Charset.forName("UTF-8")));
            String jsonText = readAll(rd);
            return new JSONObject(jsonText);
        } finally {
            ist.close();
        }
    }

    private static String readAll(Reader rd) throws IOException {

        StringBuilder sb = new StringBuilder();
        int cp;
        // Reads one char at a time until read returns -1 at end of stream; the BufferedReader
        // keeps this from hitting the stream on every char.
        while ((cp = rd.read()) != -1) {
            sb.append((char) cp);
        }
        return sb.toString();
    }
}
