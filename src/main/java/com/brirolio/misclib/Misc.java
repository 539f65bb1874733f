package com.brirolio.misclib;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers of the app: files under the app's files dir (names relative to it), dates, sizes,
 * progress dialog, alert sound, speech, network state, zip and unzip. Misc.activity is set by
 * MainActivity.
 */
public class Misc {
    public static Activity activity;
    public static int width;
    public static int height;
    public static int actionbar;

    private static ProgressDialog progress;
    private static MediaPlayer player;
    private static TextToSpeech tts;
    private static boolean ttsready;
    // Format 0 goes into file names (callers replace ':'), format 1 is stored and read back.
    private static final String[] FORMATS = {"yyyy-MM-dd_HH:mm:ss", "yyyy-MM-dd HH:mm:ss"};

    /** dp to px on the screen of Misc.activity. */
    public static int givesize(int dp) {
        return Math.round(dp * activity.getResources().getDisplayMetrics().density);
    }

    /** The File of an app name such as "#temp.txt" or "images/x.jpg", its folders created; null for a rejected name. */
    public static File givefile(String name) {
        if (name == null || name.isEmpty() || name.contains("..") || name.startsWith("/"))
            return null;
        File f = new File(activity.getFilesDir(), name);
        f.getParentFile().mkdirs();
        return f;
    }

    /** The folder "/images" (leading slashes optional) under the app's files dir. */
    public static File givedir(String name) {
        return new File(activity.getFilesDir(), name.replaceFirst("^/+", ""));
    }

    /** Shows the progress dialog, or only changes its message when one shows already; any thread. */
    public static void openprogressdialog(final String msg) {
        activity.runOnUiThread(() -> {
            if (progress == null) {
                progress = new ProgressDialog(activity);
                progress.setCancelable(false);
            }
            progress.setMessage(msg);
            progress.show();
        });
    }

    public static void msgprogressdialog(final String msg) {
        activity.runOnUiThread(() -> {
            if (progress != null) progress.setMessage(msg);
        });
    }

    /** Closes the progress dialog if one is open; any thread. */
    public static void closeprogressdialog() {
        activity.runOnUiThread(() -> {
            if (progress != null) progress.dismiss();
            progress = null;
        });
    }

    /** The named file parsed as a JSON array, null when unreadable or not an array. */
    public static JSONArray lirejsontab(String name) {
        String text = lirefichierexterne(givefile(name));
        if (text == null) return null;
        try {
            return new JSONArray(text);
        } catch (JSONException e) {
            return null;
        }
    }

    /** The file's text exactly as stored, null when it cannot be read. */
    public static String lirefichierexterne(File f) {
        byte[] data = lirefichierbinaire(f);
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    /** Appends the text and a line break. */
    public static void ecrirefichierexterne(File f, String line) {
        try {
            Files.write(f.toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException | RuntimeException e) {
        }
    }

    public static byte[] lirefichierbinaire(File f) {
        try {
            return Files.readAllBytes(f.toPath());
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    public static void ecrirefichierbinaire(String name, byte[] data) {
        try {
            Files.write(givefile(name).toPath(), data);
        } catch (IOException | RuntimeException e) {
        }
    }

    /** JPEG for a .jpg/.jpeg name, PNG otherwise. */
    public static void ecrirebitmap(String name, Bitmap bmp) {
        String low = name.toLowerCase(Locale.ROOT);
        boolean jpeg = low.endsWith(".jpg") || low.endsWith(".jpeg");
        try (FileOutputStream out = new FileOutputStream(givefile(name))) {
            bmp.compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 95, out);
        } catch (IOException | RuntimeException e) {
        }
    }

    /** The decoded image, null for a null, absent or unreadable file. */
    public static Bitmap loadbitmap(File f) {
        byte[] data = f == null ? null : lirefichierbinaire(f);
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /** Copies src over dst, creating dst's folder. */
    public static void copyfile(File src, File dst) {
        try {
            dst.getParentFile().mkdirs();
            Files.copy(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException | RuntimeException e) {
        }
    }

    public static JSONObject openjson(String text) {
        if (text == null) return null;
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    public static String datetostr(Date d, int fmt) {
        if (d == null) return null;
        return new SimpleDateFormat(FORMATS[fmt], Locale.ROOT).format(d);
    }

    public static Date strtodate(String s, int fmt) {
        if (s == null || s.isEmpty()) return null;
        try {
            return new SimpleDateFormat(FORMATS[fmt], Locale.ROOT).parse(s);
        } catch (ParseException e) {
            return null;
        }
    }

    /** A date dialog, opened on the view's date when it holds one, that writes yyyy-MM-dd into the view. */
    public static void datepicker(final TextView view) {
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).parse(view.getText().toString()));
        } catch (ParseException e) {
        }
        new DatePickerDialog(activity, (picker, y, m, d) ->
                view.setText(String.format(Locale.ROOT, "%04d-%02d-%02d", y, m + 1, d)),
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    public static boolean isinteger(String s) {
        try {
            Integer.parseInt(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static String removeaccents(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    /** The drawable drawn square at givesize(size) px, tinted with color unless it is 0. */
    public static Drawable resize(int res, int size, int color) {
        int px = givesize(size);
        Bitmap b = Bitmap.createBitmap(px, px, Bitmap.Config.ARGB_8888);
        Drawable d = activity.getDrawable(res);
        d.setBounds(0, 0, px, px);
        d.draw(new Canvas(b));
        BitmapDrawable r = new BitmapDrawable(activity.getResources(), b);
        if (color != 0) r.setTint(color);
        return r;
    }

    public static Drawable redresize(int res, int size) {
        return resize(res, size, Color.RED);
    }

    /** Plays the app file, or the asset when asset is true; a sound already playing is stopped. */
    public static void lanceson(String file, boolean asset) {
        stopson();
        player = new MediaPlayer();
        try {
            if (asset) {
                AssetFileDescriptor fd = activity.getAssets().openFd(file);
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                fd.close();
            } else
                player.setDataSource(givefile(file).getAbsolutePath());
            player.setOnCompletionListener(mp -> stopson());
            player.prepare();
            player.start();
        } catch (IOException | RuntimeException e) {
            stopson();
        }
    }

    public static boolean sonplaying() {
        return player != null && player.isPlaying();
    }

    public static void stopson() {
        if (player != null) player.release();
        player = null;
    }

    /** Speaks the text in French; the engine is made on first use and speaks once ready. */
    public static void lanceTTS(final String text) {
        if (text == null) return;
        if (tts == null)
            tts = new TextToSpeech(activity, status -> {
                if (status != TextToSpeech.SUCCESS) {
                    tts = null;
                    return;
                }
                ttsready = true;
                tts.setLanguage(Locale.FRENCH);
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "gpx");
            });
        else if (ttsready)
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "gpx");
    }

    public static boolean TTSplaying() {
        return tts != null && tts.isSpeaking();
    }

    public static void stopTTS() {
        if (tts != null) tts.stop();
    }

    public static boolean testconnexion() {
        NetworkInfo ni = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    /** Writes each entry's file name (last path part) to givefile(dest + name), then runs end. */
    public static boolean unzip(File zip, String dest, Runnable end) {
        boolean ok = true;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry e;
            while ((e = in.getNextEntry()) != null) {
                String name = e.getName().substring(e.getName().lastIndexOf('/') + 1);
                File f = e.isDirectory() ? null : givefile(dest + name);
                if (f != null) Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException | RuntimeException e) {
            ok = false;
        }
        if (end != null) end.run();
        return ok;
    }

    /**
     * Writes givefile(zipname) with the files that exist; an entry with no name is stored under its
     * path relative to givedir(base) (its own name when outside it).
     */
    public static boolean zip(List<FileToZip> files, String base, String zipname) {
        String root = givedir(base).getAbsolutePath() + "/";
        Set<String> done = new HashSet<>();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(givefile(zipname)))) {
            for (FileToZip z : files) {
                if (z.file == null || !z.file.isFile()) continue;
                String path = z.file.getAbsolutePath();
                String name = z.name != null ? z.name
                        : path.startsWith(root) ? path.substring(root.length()) : z.file.getName();
                if (!done.add(name)) continue;
                out.putNextEntry(new ZipEntry(name));
                Files.copy(z.file.toPath(), out);
                out.closeEntry();
            }
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }
}
