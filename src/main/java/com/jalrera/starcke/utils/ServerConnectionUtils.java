/*
 * Sends a form-encoded POST through HttpURLConnection and collects the reply as one string.
 * performPostCall builds the body with getPostDataString, writes it, and then reads the response
 * only when the status is 200. The calling thread is blocked until the reply arrives or a timeout
 * fires.
 */
package com.jalrera.starcke.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Blocking form POST for use off the main thread.
 */
public class ServerConnectionUtils {

    /**
     * Posts the parameters form-url-encoded and returns the body on HTTP 200. On any other status
     * or error it returns "", which callers' JSON parsing rejects like a failed answer.
     */
    public static String performPostCall(String requestURL, HashMap<String, String> postDataParams) {
        StringBuilder response = new StringBuilder();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(requestURL).openConnection();
            // A stalled connect and a stalled read can each wait up to 60000 ms, so one call may
            // block for about two minutes.
            conn.setReadTimeout(60000);
            conn.setConnectTimeout(60000);
            conn.setRequestMethod("POST");
            conn.setDoInput(true);
            // Output must be enabled before getOutputStream, or the request body cannot be
            // written.
            conn.setDoOutput(true);
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(getPostDataString(postDataParams));
            writer.flush();
            // The body has to be complete and closed before getResponseCode reads the status.
            writer.close();
            os.close();

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                while ((line = br.readLine()) != null) {
                    // Lines are appended without their line breaks, so a multi-line body comes
                    // back as a single line.
                    response.append(line);
                }
                br.close();
            }
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including a timeout, yields "" even if part of the body had already
            // been read.
            return "";
        }
        return response.toString();
    }

    /** key=value pairs joined by "&"; every value must be non-null. */
    private static String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        // Pairs follow HashMap iteration order, not insertion order. For example, {a=1, b=x y}
        // encodes as a=1&b=x+y, with the two pairs in either order.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first) {
                first = false;
            } else {
                result.append("&");
            }
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return result.toString();
    }
}
