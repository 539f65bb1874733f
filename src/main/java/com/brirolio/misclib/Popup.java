package com.brirolio.misclib;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A choice dialog. Mode 1: the buttons of ajoutbouton, itemchoisi = the button's id. Mode 2: the
 * rows of liste, itemchoisi = the row's index; a row's second icon runs its call with the row in
 * param. Mode 5: a grid of colours, the initial one first, itemchoisi = the ARGB colour. A choice
 * closes the dialog and runs the callback. The dialog is built in execute, on the UI thread.
 */
public class Popup {
    public static Activity activity;
    public Liste[] liste;
    public int itemchoisi;

    private int mode;
    private Runnable callback;
    private int couleur;
    private int fond;
    private String titre;
    private final List<int[]> boutons = new ArrayList<>();
    private Dialog dialog;

    public Popup() {
    }

    public Popup(Activity activity) {
        Popup.activity = activity;
    }

    /** couleur is the initial colour of mode 5, drawable the background; b and z are not used. */
    public void init(int mode, Runnable cb, boolean b, int couleur, int drawable, int z) {
        this.mode = mode;
        callback = cb;
        this.couleur = couleur;
        fond = drawable;
    }

    public void titre(String title) {
        titre = title;
    }

    public void ajoutbouton(int drawable, int stringid, int id) {
        boutons.add(new int[] {drawable, stringid, id});
    }

    public void execute() {
        activity.runOnUiThread(() -> {
            dialog = new Dialog(activity);
            dialog.setTitle(titre);
            LinearLayout box = new LinearLayout(activity);
            box.setOrientation(LinearLayout.VERTICAL);
            box.setBackgroundResource(fond);
            if (mode == 1)
                for (int[] b : boutons) box.addView(bouton(b));
            if (mode == 2)
                for (int i = 0; i < liste.length; i++) box.addView(ligne(i));
            if (mode == 5) box.addView(couleurs());
            ScrollView sv = new ScrollView(activity);
            sv.addView(box);
            dialog.setContentView(sv);
            dialog.show();
        });
    }

    public void close() {
        if (dialog != null) dialog.dismiss();
    }

    private void choisir(int value) {
        itemchoisi = value;
        dialog.dismiss();
        if (callback != null) callback.run();
    }

    private View bouton(final int[] b) {
        Button bt = new Button(activity);
        bt.setText(b[1]);
        bt.setCompoundDrawablesWithIntrinsicBounds(Misc.resize(b[0], 32, 0), null, null, null);
        bt.setOnClickListener(v -> choisir(b[2]));
        return bt;
    }

    private View ligne(final int i) {
        final Liste l = liste[i];
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setBackgroundColor(l.coul);
        row.addView(icone(l.nameimg));
        TextView t = new TextView(activity);
        t.setText(l.text2 == null ? l.text : l.text + "\n" + l.text2);
        t.setTextColor(Color.BLACK);
        t.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        row.addView(t);
        ImageView second = icone(l.nameimg2);
        second.setOnClickListener(v -> {
            if (l.call == null) return;
            l.call.param = l;
            l.call.run();
        });
        row.addView(second);
        row.setOnClickListener(v -> choisir(i));
        return row;
    }

    /** The asset image of that name; an absent one gives an empty view. */
    private ImageView icone(String name) {
        ImageView im = new ImageView(activity);
        if (name == null) return im;
        try (InputStream in = activity.getAssets().open(name)) {
            im.setImageBitmap(BitmapFactory.decodeStream(in));
            im.setLayoutParams(new LinearLayout.LayoutParams(Misc.givesize(40), Misc.givesize(40)));
        } catch (IOException e) {
        }
        return im;
    }

    private View couleurs() {
        GridLayout grid = new GridLayout(activity);
        grid.setColumnCount(4);
        int[] colours = {couleur, Color.BLACK, Color.WHITE, Color.GRAY, Color.RED, 0xFFFF8000,
                Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, 0xFF804000};
        for (final int c : colours) {
            View v = new View(activity);
            v.setBackgroundColor(c);
            GridLayout.LayoutParams p = new GridLayout.LayoutParams();
            p.width = p.height = Misc.givesize(48);
            p.setMargins(8, 8, 8, 8);
            v.setLayoutParams(p);
            v.setOnClickListener(x -> choisir(c));
            grid.addView(v);
        }
        return grid;
    }
}
