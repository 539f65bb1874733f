package com.brirolio.misclib;

import android.app.AlertDialog;
import android.widget.EditText;

/**
 * Alert dialogs on Misc.activity, shown from any thread. The int argument is the number of buttons:
 * 1 OK, 2 OK and cancel, 3 adds a third one. Labels set by initboutons apply to the next alert only.
 */
public class Alert {
    private static String[] labels = new String[3];

    public static void alertesimple(String title, String msg) {
        show(title, msg, 1, null, null, null, null, null);
    }

    /** yes runs on the first button with the param it was built with, no on the second. */
    public static void alerte(String title, String msg, int mode, ParamRunnable yes, ParamRunnable no) {
        show(title, msg, mode, null, null, yes, no, null);
    }

    /** An input prefilled with initial (and its hint); ok gets the typed text in param. */
    public static void alertesaisie(String title, String prompt, int mode, String initial, String hint,
                                    ParamRunnable ok, ParamRunnable cancel, ParamRunnable third) {
        show(title, prompt, mode, initial == null ? "" : initial, hint, ok, cancel, third);
    }

    public static void initboutons(String b1, String b2, String b3) {
        labels = new String[] {b1, b2, b3};
    }

    private static void show(final String title, final String msg, final int mode, final String initial, final String hint,
                             final ParamRunnable yes, final ParamRunnable no, final ParamRunnable third) {
        final String[] b = labels;
        labels = new String[3];
        Misc.activity.runOnUiThread(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(Misc.activity).setTitle(title).setMessage(msg).setCancelable(false);
            final EditText input = initial == null ? null : new EditText(Misc.activity);
            if (input != null) {
                input.setText(initial);
                input.setHint(hint);
                builder.setView(input);
            }
            builder.setPositiveButton(b[0] != null ? b[0] : "OK", (d, w) -> {
                if (yes == null) return;
                if (input != null) yes.param = input.getText().toString();
                yes.run();
            });
            if (mode >= 2)
                builder.setNegativeButton(b[1] != null ? b[1] : "Annuler", (d, w) -> {
                    if (no != null) no.run();
                });
            if (mode >= 3)
                builder.setNeutralButton(b[2] != null ? b[2] : "Autre", (d, w) -> {
                    if (third != null) third.run();
                });
            builder.show();
        });
    }
}
