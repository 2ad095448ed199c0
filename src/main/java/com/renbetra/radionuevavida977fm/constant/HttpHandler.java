/*
 * Fetches a URL over HTTP and turns a stream into text: CallServer returns the body stream only
 * for a 200 answer, and StreamToString drains that stream, closes it and decodes it as UTF-8. A
 * caller has to check CallServer's result for null before handing it on.
 */
package com.renbetra.radionuevavida977fm.constant;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpHandler {

    /** The response body, or null when the server can't be reached or answers with an error. */
    public InputStream CallServer(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Any status other than 200, including other 2xx codes, counts as failure and gives
            // null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return connection.getInputStream();
        } catch (IOException e) {
            return null;
        }
    }

    public String StreamToString(InputStream stream) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            for (int n; (n = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // After a read error the bytes that arrived before it are still returned, so the text can
        // be cut short rather than absent.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
