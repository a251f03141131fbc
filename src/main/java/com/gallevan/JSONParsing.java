package com.gallevan;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a URL of the web service and parses its answer. A failed request or an answer that
 * does not parse is logged and gives an empty object or array, never null, so the callers only
 * meet JSONException when they read a key that isn't there.
 */
public class JSONParsing
{
    private static final String TAG = "JSONParsing";

    public JSONObject getJSONFromUrl_JsonObject(String url) {
        try {
            return new JSONObject(get(url));
        } catch (IOException | JSONException e) {
            Log.e(TAG, "No JSON object from " + url, e);
            return new JSONObject();
        }
    }

    public JSONArray getJSONFromUrl_JsonArray(String url) {
        try {
            return new JSONArray(get(url));
        } catch (IOException | JSONException e) {
            Log.e(TAG, "No JSON array from " + url, e);
            return new JSONArray();
        }
    }

    private String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
