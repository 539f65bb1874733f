package com.brirolio.misclib;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;

import java.io.IOException;

/** Draws the first page of an app PDF file into an ImageView; close releases the open PDF. */
public class PDF {
    private static ParcelFileDescriptor fd;
    private static PdfRenderer renderer;

    /** The page is drawn at twice its size in points; full is not used. */
    public static void init(ImageView view, String name, boolean full) {
        close();
        try {
            fd = ParcelFileDescriptor.open(Misc.givefile(name), ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(fd);
            PdfRenderer.Page page = renderer.openPage(0);
            Bitmap b = Bitmap.createBitmap(page.getWidth() * 2, page.getHeight() * 2, Bitmap.Config.ARGB_8888);
            b.eraseColor(Color.WHITE);
            page.render(b, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            page.close();
            view.setImageBitmap(b);
        } catch (IOException | RuntimeException e) {
            close();
        }
    }

    public static void close() {
        try {
            if (renderer != null) renderer.close();
            if (fd != null) fd.close();
        } catch (IOException | RuntimeException e) {
        }
        renderer = null;
        fd = null;
    }
}
