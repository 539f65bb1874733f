package com.brirolio.misclib;

import android.app.AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Chooses a file of the app's storage whose name ends with the pattern, or matches it when it holds
 * a '*' ("mk*.png"): an image ("image/..." mime) from the images/ folder, where its callers look for
 * it, any other file from the files dir. The result is the bare file name, "" when nothing is
 * chosen; the callback runs only on a choice.
 */
public class ChooseFile {
    private static String pattern;
    private static String titre;
    private static String result = "";
    private static boolean image;

    /** title2 is not used. */
    public static void init(String pattern, String mime, String title, String title2) {
        ChooseFile.pattern = pattern.toLowerCase(Locale.ROOT);
        image = mime.startsWith("image/");
        titre = title;
    }

    public static void run(final Runnable onresult, Object a2, Object a3) {
        result = "";
        final List<String> names = new ArrayList<>();
        liste(Misc.givedir(image ? "/images" : "/"), names);
        Collections.sort(names);
        new AlertDialog.Builder(Misc.activity).setTitle(titre)
                .setItems(names.toArray(new String[0]), (d, w) -> {
                    result = names.get(w);
                    onresult.run();
                })
                .setNegativeButton("Annuler", null).show();
    }

    public static String getresult() {
        return result;
    }

    /** The matching files of the folder; the app's working files (# and @) are left out. */
    private static void liste(File dir, List<String> names) {
        File[] files = dir.listFiles();
        if (files == null) return;
        String regex = pattern.contains("*") ? "\\Q" + pattern.replace("*", "\\E.*\\Q") + "\\E" : null;
        for (File f : files) {
            String n = f.getName().toLowerCase(Locale.ROOT);
            if (f.isFile() && !n.startsWith("#") && !n.startsWith("@")
                    && (regex != null ? Pattern.matches(regex, n) : n.endsWith(pattern)))
                names.add(f.getName());
        }
    }
}
