/*
 * Runs one bucket request away from the UI thread and hands its result back on the UI thread.
 * execute starts a worker thread, work builds the request URL for the mode, and
 * HTTPManager.serverurl may swap in another host. HTTPCommand sends the request, is freed
 * afterwards whatever the outcome, and the outcome lands in done.param before done runs. Modes 0
 * and 3 always hand back null.
 */
package com.brirolio.misclib;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A transfer with the cloud bucket tracks-bucket (Google Cloud Storage JSON API, no credentials),
 * AsyncTask-like: the work runs on a worker thread, done on the UI thread. Mode 0 uploads file as
 * folder+name, 1 downloads folder+name into file (param = file, deleted on failure), 2 lists the
 * objects under folder (param = List of "path#size", null on failure), 3 deletes folder+name.
 */
public class GCSTask {
    private static final String STORAGE = "https://storage.googleapis.com";
    private static final String BUCKET = "/storage/v1/b/tracks-bucket/o";

    private final Activity activity;
    private final String folder, name;
    private final File file;
    private final int mode;
    private final ParamRunnable done;

    public GCSTask(Activity activity, String folder, String name, File file, int mode, int size, ParamRunnable done) {
        this.activity = activity;
        this.folder = folder;
        this.name = name;
        this.file = file;
        this.mode = mode;
        this.done = done;
    }

    public void execute() {
        new Thread(new Runnable() {
            public void run() {
                final Object result = work();
                // done is touched only here, on the UI thread, so its callback may update views
                // directly.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        done.param = result;
                        done.run();
                    }
                });
            }
        }).start();
    }

    private Object work() {
        HTTPCommand command = new HTTPCommand();
        try {
            // No separator is added, so folder must end with its own slash: "trips/" + "a.gpx"
            // gives "trips/a.gpx".
            String object = folder + name;
            if (mode == 0) {
                try (InputStream in = new FileInputStream(file)) {
                    command.send(HTTPManager.serverurl(STORAGE + "/upload" + BUCKET + "?uploadType=media&name=" + encode(object)),
                            "POST", in, file.length(), "application/octet-stream", null);
                }
            } else if (mode == 1) {
                try (OutputStream out = new FileOutputStream(file)) {
                    command.send(HTTPManager.serverurl(STORAGE + BUCKET + "/" + encode(object) + "?alt=media"), "GET", null, 0, null, out);
                }
                return file;
            } else if (mode == 2) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                command.send(HTTPManager.serverurl(STORAGE + BUCKET + "?prefix=" + encode(folder)), "GET", null, 0, null, out);
                // A prefix that matches nothing gives an answer with no "items" key, so
                // optJSONArray returns null and the loop yields an empty list rather than null.
                JSONArray items = new JSONObject(out.toString("UTF-8")).optJSONArray("items");
                List<String> list = new ArrayList<>();
                for (int i = 0; items != null && i < items.length(); i++) {
                    list.add(items.getJSONObject(i).getString("name") + "#" + items.getJSONObject(i).getString("size"));
                }
                return list;
            } else if (mode == 3) {
                command.send(HTTPManager.serverurl(STORAGE + BUCKET + "/" + encode(object)), "DELETE", null, 0, null, null);
            }
        } catch (Exception e) {
            if (mode == 1) {
                // The stream opened above has already created the file, so a failed download would
                // leave an empty or partial file. Success and failure both return the same file;
                // only its absence tells them apart.
                file.delete();
                return file;
            }
        } finally {
            command.set_free();
        }
        return null;
    }

    /**
     * URLEncoder turns spaces into '+', which a path or query would keep as a plus sign, so they
     * become %20. For example, "a b/c" gives "a%20b%2Fc".
     */
    private static String encode(String text) throws Exception {
        return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
    }
}
