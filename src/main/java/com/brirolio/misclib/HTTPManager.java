package com.brirolio.misclib;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** The app's HTTP requests to the route server, each on its own worker thread. */
public class HTTPManager {
    /**
     * Sends the request to serverurl(url) (data, when not null, as a form body) and writes the answer
     * body to Misc.givefile(file). Then done runs on the worker thread with param = the HTTPCommand,
     * or null on failure.
     */
    public static HTTPCommand newcommand(boolean b1, final String url, final String file, final String method, final String data, boolean b2, int n, final ParamRunnable done) {
        final HTTPCommand command = new HTTPCommand();
        new Thread(new Runnable() {
            public void run() {
                try (OutputStream out = new FileOutputStream(Misc.givefile(file))) {
                    byte[] body = data == null ? null : data.getBytes(StandardCharsets.UTF_8);
                    command.send(serverurl(url), method, body == null ? null : new ByteArrayInputStream(body),
                            body == null ? 0 : body.length, "application/x-www-form-urlencoded", out);
                    done.param = command;
                } catch (Exception e) {
                    command.set_free();
                    done.param = null;
                }
                done.run();
            }
        }).start();
        return command;
    }

    /**
     * The one place that reads the server setting (system property gpx.server, such as
     * http://127.0.0.1:8080): when it is set, the scheme and host of url are replaced by it.
     */
    public static String serverurl(String url) {
        String server = System.getProperty("gpx.server");
        if (server == null || server.isEmpty() || url == null) return url;
        int host = url.indexOf("://") + 3;
        int path = host;
        while (path < url.length() && url.charAt(path) != '/' && url.charAt(path) != '?') path++;
        if (server.endsWith("/")) server = server.substring(0, server.length() - 1);
        return server + url.substring(path);
    }
}
