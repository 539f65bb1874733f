package com.brirolio.gpx;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;
import com.brirolio.maplib.PointSAV;
import com.brirolio.maplib.PointSAVpatrimoine;
import com.brirolio.maplib.PointSAVseine;
import com.brirolio.maplib.PointX;
import com.brirolio.misclib.Alert;
import com.brirolio.misclib.ChooseFile;
import com.brirolio.misclib.Misc;
import com.brirolio.misclib.MiscWebView;
import com.brirolio.misclib.PDF;
import com.brirolio.misclib.ParamRunnable;
import com.brirolio.misclib.Photo;
import com.brirolio.misclib.User;

import java.io.File;
import java.io.IOException;
import java.util.Date;

/**
 * Edits and shows the media attached to the current waypoint: photos, slideshow, video, PDF, web
 * page, sound and speech. activity, rootview, visutype and vva are static, so every instance
 * shares them and the last rootview passed to takepicture.
 */
public class DivPro {

    // display modes of a point (visutype)
    private static final int PHOTO = 0;
    private static final int DIAPO = 1;
    private static final int VIDEO = 2;
    private static final int PDFFILE = 3;
    private static final int HTML = 4;

    private static MainActivity activity;
    private static View rootview;
    private PointX currentpointx;
    public PointSAV currentpointsav;
    public PointSAVseine currentpointsavseine;
    public PointSAVpatrimoine currentpointsavpatrimoine;
    private FrameLayout framephoto;
    /**
     * Current display mode, one of PHOTO to HTML. Being static, it outlasts any one instance.
     */
    private static int visutype;
    private static VideoView vva;

    /**
     * Switches the current point to the display mode in code. Every mode except a PHOTO/DIAPO swap
     * drops the media already attached before asking for the new one.
     */
    private void changevisutype(int code)
    {
        // Nothing changes while pointsav() is true.
        if (pointsav()) return;

        if (currentpointx == null) createpointx();
        switch (code) {
            case PHOTO:
                // Coming from DIAPO, the first picture is kept. From any other mode it is dropped,
                // and addpicture runs to get a new one.
                if (visutype != DIAPO) currentpointx.photo = null;
                // Only the first slot survives a mode change, so display restarts at index 0.
                MainActivity.currentwpt.index = 0;
                currentpointx.photo2 = null;
                currentpointx.photo3 = null;
                if (currentpointx.photo == null) addpicture();
                else displaypictures(rootview);
                break;
            case DIAPO:
                // The mirror of the PHOTO case: coming from PHOTO, the first picture becomes the
                // slide show's first slide.
                if (visutype != PHOTO) currentpointx.photo = null;
                MainActivity.currentwpt.index = 0;
                currentpointx.photo2 = null;
                currentpointx.photo3 = null;
                displaypictures(rootview);
                // visutype is set before addpicture so the added picture is treated as part of a
                // slide show.
                visutype = DIAPO;
                addpicture();
                break;
            case VIDEO:
                // The slots are cleared before the chooser opens, so cancelling it leaves the
                // point with no media.
                currentpointx.photo = null;
                currentpointx.photo2 = null;
                currentpointx.photo3 = null;
                ChooseFile.init(".mp4", "video/mp4", activity.getResources().getString(R.string.choose_9), activity.getResources().getString(R.string.choose_9));
                ChooseFile.run(new Runnable() {
                    @Override
                    public void run() {
                        addvideofile(Misc.givefile(ChooseFile.getresult()));
                    }
                }, null, null);
                break;
            case PDFFILE:
                currentpointx.photo = null;
                currentpointx.photo2 = null;
                currentpointx.photo3 = null;

                ChooseFile.init(".pdf", "application/pdf", activity.getResources().getString(R.string.choose_8), activity.getResources().getString(R.string.choose_8));
                ChooseFile.run(new Runnable() {
                    @Override
                    public void run() {
                        // The chosen path goes into the first slot, which seepicture recognises by
                        // its ".pdf" ending.
                        currentpointx.photo = ChooseFile.getresult();
                        displaypictures(rootview);
                    }
                }, null, null);
                break;
            case HTML:
                currentpointx.photo = null;
                currentpointx.photo2 = null;
                currentpointx.photo3 = null;
                Alert.alertesaisie("", "Donnez une adresse HTTP valide :", 2, "", "http", new ParamRunnable(null) {
                    @Override
                    public void run() {
                        currentpointx.photo = (String) param;
                        // Text that does not begin with "http" is discarded, which still admits
                        // "https" addresses.
                        if (!currentpointx.photo.startsWith("http")) currentpointx.photo = null;
                        displaypictures(rootview);
                    }
                }, new ParamRunnable(null) {
                    @Override
                    public void run() {
                        // Cancelling the address prompt redraws the mode buttons from the restored
                        // visutype.
                        setvisutype();
                        displayvisutype();
                    }
                }, null);
                break;
            default:
                currentpointx.photo = null;
                currentpointx.photo2 = null;
                currentpointx.photo3 = null;
                break;
        }

    }

    /**
     * Redraws the mode buttons and rebinds their listeners. The button of the current mode gets
     * the light grey background. Call it again after any change to visutype, sound or ttsok.
     */
    private void displayvisutype()
    {
        Button btn = rootview.findViewById(R.id.visuimage);
        if (visutype == PHOTO) btn.setBackgroundColor(0xfff0f0f0);
        else btn.setBackgroundColor(Color.WHITE);
        btn.setCompoundDrawablesWithIntrinsicBounds(null, Misc.resize(R.drawable.ic_photo, 32, activity.getResources().getColor(R.color.gris_sombre)), null, null);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changevisutype(PHOTO);
            }
        });

        btn = rootview.findViewById(R.id.visudiapo);
        if (visutype == DIAPO) btn.setBackgroundColor(0xfff0f0f0);
        else btn.setBackgroundColor(Color.WHITE);
        btn.setCompoundDrawablesWithIntrinsicBounds(null, Misc.resize(R.drawable.ic_diapo, 32, activity.getResources().getColor(R.color.gris_sombre)), null, null);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changevisutype(DIAPO);
            }
        });

        btn = rootview.findViewById(R.id.visuvideo);
        if (visutype == VIDEO) btn.setBackgroundColor(0xfff0f0f0);
        else btn.setBackgroundColor(Color.WHITE);
        btn.setCompoundDrawablesWithIntrinsicBounds(null, Misc.resize(R.drawable.ic_video, 32, activity.getResources().getColor(R.color.gris_sombre)), null, null);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changevisutype(VIDEO);
            }
        });

        btn = rootview.findViewById(R.id.visupdf);
        if (visutype == PDFFILE) btn.setBackgroundColor(0xfff0f0f0);
        else btn.setBackgroundColor(Color.WHITE);
        btn.setCompoundDrawablesWithIntrinsicBounds(null, Misc.resize(R.drawable.ic_pdf, 32, activity.getResources().getColor(R.color.gris_sombre)), null, null);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changevisutype(PDFFILE);
            }
        });

        btn = rootview.findViewById(R.id.visuhtml);
        if (visutype == HTML) btn.setBackgroundColor(0xfff0f0f0);
        else btn.setBackgroundColor(Color.WHITE);
        btn.setCompoundDrawablesWithIntrinsicBounds(null, Misc.resize(R.drawable.ic_http, 32, activity.getResources().getColor(R.color.gris_sombre)), null, null);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changevisutype(HTML);
            }
        });

        btn = rootview.findViewById(R.id.visusound);
        // The sound button is tinted and shows the sound icon only when the point has a sound.
        if (currentpointx != null && currentpointx.hassound()) {
            btn.setBackgroundColor(0xfff0f0ff);
            btn.setCompoundDrawablesWithIntrinsicBounds(null, Misc.resize(R.drawable.ic_sound, 32, activity.getResources().getColor(R.color.gris_sombre)), null, null);
        }
        else
        {
            btn.setBackgroundColor(Color.WHITE);
            btn.setCompoundDrawablesWithIntrinsicBounds(null, Misc.resize(R.drawable.ic_nosound, 32, activity.getResources().getColor(R.color.gris_sombre)), null, null);
        }
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pointsav()) return;

                // A click toggles: an existing sound is removed, otherwise a file is asked for.
                if (currentpointx != null && currentpointx.hassound()) {
                    currentpointx.sound = null;
                    displayvisutype();
                }
                else
                {
                    ChooseFile.init(".mp3", "audio/mpeg", activity.getResources().getString(R.string.choose_10), activity.getResources().getString(R.string.choose_10));
                    ChooseFile.run(new Runnable() {
                        @Override
                        public void run() {
                            String s = ChooseFile.getresult();
                            // An empty result clears the sound. A point is created only when a
                            // file was really chosen.
                            if (s.isEmpty()) {
                                if (currentpointx != null) currentpointx.sound = null;
                            }
                            else {
                                if (currentpointx == null) createpointx();
                                currentpointx.sound = s;
                            }
                            displayvisutype();
                        }
                    }, null, null);
                }
            }
        });
        btn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press toggles playback and returns true so the click listener does not
                // also fire.
                if (Misc.sonplaying()) Misc.stopson();
                else if (currentpointx != null && currentpointx.hassound()) Misc.lanceson(currentpointx.sound, false);
                return true;
            }
        });

        btn = rootview.findViewById(R.id.commenttts);
        if (currentpointx != null && currentpointx.ttsok) {
            btn.setBackgroundColor(0xfff0f0ff);
            btn.setCompoundDrawablesWithIntrinsicBounds(null, Misc.resize(R.drawable.ic_tts, 32, activity.getResources().getColor(R.color.gris_sombre)), null, null);
        }
        else
        {
            btn.setBackgroundColor(Color.WHITE);
            btn.setCompoundDrawablesWithIntrinsicBounds(null, Misc.resize(R.drawable.ic_ttsoff, 32, activity.getResources().getColor(R.color.gris_sombre)), null, null);
        }
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pointsav()) return;

                // A click toggles speech of the waypoint description. Enabling it creates the
                // point if needed.
                if (currentpointx != null && currentpointx.ttsok) {
                    currentpointx.ttsok = false;
                    displayvisutype();
                }
                else
                {
                    if (currentpointx == null) createpointx();
                    currentpointx.ttsok = true;
                }
                displayvisutype();
            }
        });
        btn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press stops speech in progress, otherwise reads currentwpt.desc aloud
                // when speech is enabled.
                if (Misc.TTSplaying()) Misc.stopTTS();
                else if (currentpointx != null && currentpointx.ttsok) Misc.lanceTTS(MainActivity.currentwpt.desc);
                return true;
            }
        });

    }

    /**
     * Shows the media of the current slot full-area, hiding the list (llpoi) until the user leaves
     * with OK or delete.
     */
    private void seepicture()
    {
        // A video in the first slot is played in a VideoView. The method then returns so the
        // picture path below is skipped.
        if (currentpointx != null && currentpointx.photo != null && currentpointx.photo.endsWith(".mp4")) {

            RelativeLayout rel = rootview.findViewById(R.id.relphoto);
            rel.setVisibility(View.VISIBLE);

            LinearLayout ll = rootview.findViewById(R.id.llpoi);
            ll.setVisibility(View.GONE);

            vva = new VideoView(activity);

            // Available area: screen width, less the button column on tablets. Screen height, less
            // the action bar, Misc.givesize(24) and Misc.givesize(50).
            int width = Misc.width;
            if (User.tablet) width = width - activity.getResources().getDimensionPixelSize(R.dimen.button_width);
            int height = Misc.height - Misc.actionbar - Misc.givesize(24) - Misc.givesize(50);

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
            vva.setLayoutParams(lp);

            FrameLayout fl = rootview.findViewById(R.id.fphoto);
            fl.addView(vva);

            vva.setVideoURI(Uri.parse(Misc.givefile(currentpointx.photo).toString()));
            vva.requestFocus();
            vva.seekTo(0);
            vva.start();

            ImageView img = rootview.findViewById(R.id.photook);
            img.setVisibility(View.VISIBLE);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Playback is stopped and the view detached before the list comes back, so no
                    // video keeps running behind it.
                    vva.stopPlayback();
                    vva = null;
                    FrameLayout fl = rootview.findViewById(R.id.fphoto);
                    fl.removeAllViews();

                    LinearLayout ll = rootview.findViewById(R.id.llpoi);
                    ll.setVisibility(View.VISIBLE);
                    RelativeLayout rel = rootview.findViewById(R.id.relphoto);
                    rel.setVisibility(View.GONE);

                    displaypictures(rootview);
                }
            });

            ImageView del = rootview.findViewById(R.id.shoot);
            del.setImageDrawable(Misc.redresize(R.drawable.ic_delete, 32));
            del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vva.stopPlayback();
                    vva = null;
                    FrameLayout fl = rootview.findViewById(R.id.fphoto);
                    fl.removeAllViews();

                    LinearLayout ll = rootview.findViewById(R.id.llpoi);
                    ll.setVisibility(View.VISIBLE);
                    RelativeLayout rel = rootview.findViewById(R.id.relphoto);
                    rel.setVisibility(View.GONE);

                    delpicture();
                }
            });

            return;
        }


        // The point kinds are tried in a fixed order: pointsav, seine, patrimoine, pointx, then
        // the waypoint's own photo name. The first non-null one wins. Index 0, 1, 2 picks photo,
        // photo2, photo3. Any other index leaves s null.
        String s = null;
        if (currentpointsav != null) {
            switch (MainActivity.currentwpt.index) {
                case 0: {
                    s = currentpointsav.photo;
                    break;
                }
                case 1: {
                    s = currentpointsav.photo2;
                    break;
                }
                case 2: {
                    s = currentpointsav.photo3;
                    break;
                }
            }
        }
        else if (currentpointsavseine != null) {
            switch (MainActivity.currentwpt.index) {
                case 0: {
                    s = currentpointsavseine.photo;
                    break;
                }
                case 1: {
                    s = currentpointsavseine.photo2;
                    break;
                }
                case 2: {
                    s = currentpointsavseine.photo3;
                    break;
                }
            }
        }
        else if (currentpointsavpatrimoine != null) {
            switch (MainActivity.currentwpt.index) {
                case 0: {
                    s = currentpointsavpatrimoine.photo;
                    break;
                }
                case 1: {
                    s = currentpointsavpatrimoine.photo2;
                    break;
                }
                case 2: {
                    s = currentpointsavpatrimoine.photo3;
                    break;
                }
            }
        }
        else if (currentpointx != null) {
            switch (MainActivity.currentwpt.index) {
                case 0: {
                    s = currentpointx.photo;
                    break;
                }
                case 1: {
                    s = currentpointx.photo2;
                    break;
                }
                case 2: {
                    s = currentpointx.photo3;
                    break;
                }
            }
        }
        else s = MainActivity.currentwpt.hasphotoname(MainActivity.currentwpt.index);
        // Null or empty means nothing to show, and the list stays visible.
        if (s != null && !s.isEmpty()) {
            RelativeLayout rel = rootview.findViewById(R.id.relphoto);
            rel.setVisibility(View.VISIBLE);

            LinearLayout ll = rootview.findViewById(R.id.llpoi);
            ll.setVisibility(View.GONE);

            int width = Misc.width;
            if (User.tablet) width = width - activity.getResources().getDimensionPixelSize(R.dimen.button_width);
            int height = Misc.height - Misc.actionbar - Misc.givesize(24) - Misc.givesize(50);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);

            View v;
            // An "http" prefix selects a WebView. Otherwise a ".pdf" ending selects the PDF
            // renderer, and anything else is loaded as a bitmap.
            if (s.startsWith("http"))
            {
                WebView web = new WebView(activity);
                v = web;
                web.setLayoutParams(lp);
                MiscWebView.init(web, s, true);
            }
            else
            {
                ImageView img = new ImageView(activity);
                v = img;
                img.setLayoutParams(lp);
                img.setScaleType(ImageView.ScaleType.FIT_CENTER);
                if (s.endsWith(".pdf")) PDF.init(img, s, true);
                else {
                    Bitmap bm = Misc.loadbitmap(MainActivity.gpx.GPXfindfile(s));
                    // If the bitmap cannot be loaded, the ImageView is shown empty.
                    if (bm != null) img.setImageBitmap(bm);
                }
            }

            FrameLayout fl = rootview.findViewById(R.id.fphoto);
            fl.addView(v);

            ImageView img = rootview.findViewById(R.id.photook);
            img.setVisibility(View.VISIBLE);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // PDF.close runs on both exits, whatever kind of media was shown.
                    PDF.close();
                    FrameLayout fl = rootview.findViewById(R.id.fphoto);
                    fl.removeAllViews();

                    LinearLayout ll = rootview.findViewById(R.id.llpoi);
                    ll.setVisibility(View.VISIBLE);
                    RelativeLayout rel = rootview.findViewById(R.id.relphoto);
                    rel.setVisibility(View.GONE);
                }
            });

            ImageView del = rootview.findViewById(R.id.shoot);
            del.setImageDrawable(Misc.redresize(R.drawable.ic_delete, 50));
            del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PDF.close();
                    FrameLayout fl = rootview.findViewById(R.id.fphoto);
                    fl.removeAllViews();

                    LinearLayout ll = rootview.findViewById(R.id.llpoi);
                    ll.setVisibility(View.VISIBLE);
                    RelativeLayout rel = rootview.findViewById(R.id.relphoto);
                    rel.setVisibility(View.GONE);

                    delpicture();
                }
            });

        }
    }

    /**
     * Opens the camera preview in place of the list and wires the shoot button. rootview0 becomes
     * the shared rootview.
     */
    public void takepicture(View rootview0)
    {
        rootview = rootview0;

        // Nothing is shown if the camera cannot be initialised.
        if (!Photo.init(0)) return;

        RelativeLayout rel = rootview.findViewById(R.id.relphoto);
        rel.setVisibility(View.VISIBLE);

        LinearLayout ll = rootview.findViewById(R.id.llpoi);
        ll.setVisibility(View.GONE);

        framephoto = new FrameLayout(activity);
        int photoWidth = Photo.getwidth();
        int photoHeight = Photo.getheight();
        int widthx = Misc.width;
        if (User.tablet) widthx = widthx - activity.getResources().getDimensionPixelSize(R.dimen.button_width);
        int heightx = Misc.height - Misc.actionbar - Misc.givesize(24);
        float photoRatio = (float)photoWidth / (float)photoHeight;

        // fit the preview inside the available area, keeping its ratio
        int marge = Misc.givesize(20);
        // Both checks keep the preview's aspect ratio. The second may shrink the width again, so
        // both limits hold at the end. Example: a 1920x1080 preview with widthx 1080 and marge 40
        // gives 1000x562. With heightx 1600 the height check leaves it alone, and padding is
        // (1080-1000)/2 = 40.
        if (photoWidth + 2 * marge > widthx)
        {
            photoWidth = widthx - 2 * marge;
            photoHeight = (int)((float)photoWidth / photoRatio);
        }
        if (photoHeight + marge > heightx)
        {
            photoHeight = heightx - marge;
            photoWidth = (int)((float)photoHeight * photoRatio);
        }

        int padding = (widthx - photoWidth) / 2;
        int hpad = (heightx - photoHeight) / 4;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(photoWidth, photoHeight);
        lp.setMargins(padding, 0, padding, 0);
        framephoto.setLayoutParams(lp);

        framephoto.addView(Photo.getpreview());
        FrameLayout fl = rootview.findViewById(R.id.fphoto);
        fl.addView(framephoto);

        ImageView img = rootview.findViewById(R.id.photook);
        img.setVisibility(View.GONE);

        ImageView shoot = rootview.findViewById(R.id.shoot);
        shoot.setImageDrawable(activity.getResources().getDrawable(R.drawable.btn_ajouter));
        shoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The temporary file is deleted and recreated empty before each shot. A failed
                // create is ignored, and Photo.shoot then decides.
                File file = Misc.givefile("#photo.jpg");
                file.delete();
                try {
                    file.createNewFile();
                } catch (IOException e) {
                }
                if (Photo.shoot(file))
                    Photo.waitpicturetaken(new Runnable() {
                        @Override
                        public void run() {
                            closephoto();

                            Misc.givedir("/images").mkdirs();
                            // The name combines the current date and Admin.getuniqueid(). Any ':'
                            // is replaced by '_' so the file name holds no colon.
                            String fname = "images/Rando" + Misc.datetostr(new Date(), 0) + "_" + Admin.getuniqueid() + ".jpg";
                            File f = Misc.givefile(fname.replace(':', '_'));
                            Misc.copyfile(Misc.givefile("#photo.jpg"), f);
                            Misc.givefile("#photo.jpg").delete();
                            addpicturefile(f);
                        }
                    });
                else closephoto();

                // This runs right after the shot is requested, before the picture callback, so the
                // list is back while the file is still being saved.
                LinearLayout ll = rootview.findViewById(R.id.llpoi);
                ll.setVisibility(View.VISIBLE);
                RelativeLayout rel = rootview.findViewById(R.id.relphoto);
                rel.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Removes the preview frame and releases the camera. It relies on framephoto, which
     * takepicture sets. The frame is emptied before it is detached.
     */
    private void closephoto()
    {
        FrameLayout fl = rootview.findViewById(R.id.fphoto);
        framephoto.removeAllViews();
        fl.removeView(framephoto);
        Photo.close();
    }

}
