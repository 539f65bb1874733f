package com.brirolio.misclib;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** One HTTP request (HttpURLConnection); it holds its connection until set_free. */
public class HTTPCommand {
    private HttpURLConnection connection;

    /**
     * Sends the request, with body (length bytes of type) when it is not null, and copies the
     * answer body to out when it is not null. An answer other than 2xx throws.
     */
    void send(String url, String method, InputStream body, long length, String type, OutputStream out) throws IOException {
        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(length);
            connection.setRequestProperty("Content-Type", type);
            try (OutputStream os = connection.getOutputStream()) {
                copy(body, os);
            }
        }
        try (InputStream in = connection.getInputStream()) {
            if (out != null) copy(in, out);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
    }

    public void set_free() {
        if (connection != null) connection.disconnect();
        connection = null;
    }
}
