/*
 * Drives the device camera through the android.hardware.Camera API to take a photo or record a
 * video inside a caller-supplied FrameLayout, then copies the result into public storage and runs
 * a completion callback. All state sits in static fields shared by every method: the Activity, the
 * open camera and its preview, the chosen id and rotation, the recorder and the pending file.
 * takepicture and takemovie place the buttons and run init, then shoot with waitpicturetaken or
 * startmovie with stopmovie and waitmovieended, then close. Photo capture is asynchronous;
 * picturefile turning null signals that the JPEG callback finished.
 */
package com.brirolio.misclib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Photo {

    /**
     * Must be set by the constructor before init, which reads it for the hardware check and the
     * display rotation.
     */
    private static Activity activity;
    private static Camera camera;
    private static Preview preview;
    private static int idcamera;
    private static MediaRecorder mrc;
    /**
     * Non-null while a picture is pending: shoot sets it, the JPEG callback clears it and
     * waitpicturetaken polls it.
     */
    private static File picturefile;
    /**
     * Name used to find the saved photo again and to copy it into Pictures; set to null when
     * saving fails, so no copy is made.
     */
    private static String nameoffile;
    /**
     * Optional image drawn over the finished photo; null means no overlay.
     */
    private static File overfile;
    private static int width;
    private static int height;
    /**
     * Rotation chosen by setCameraDisplayOrientation, reused to rotate the saved JPEG and to swap
     * width and height.
     */
    private static int degrees;

    public Photo(Activity activity) {
        this.activity = activity;
    }

    private static Camera.PictureCallback picture = new Camera.PictureCallback() {
        @Override
            public void onPictureTaken(byte[] data, Camera camera) {
            if (picturefile == null)
                return;
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(picturefile);
                // With no rotation the camera's JPEG bytes are written unchanged; otherwise they
                // are decoded, rotated and re-encoded as JPEG at quality 95, so degrees 90 turns a
                // 640x480 frame into 480x640.
                if (degrees == 0)
                    fos.write(data);
                else {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(degrees);
                    Bitmap orig = BitmapFactory.decodeByteArray(data, 0, data.length);
                    orig = Bitmap.createBitmap(orig, 0, 0, orig.getWidth(), orig.getHeight(), matrix, true);
                    orig.compress(Bitmap.CompressFormat.JPEG, 95, fos);
                    fos.flush();
                }
                fos.close();
            } catch (IOException e) {
                try {
                    if (fos != null)
                        fos.close();
                } catch (IOException e2) {
                }
                // A failed save leaves no photo to copy out.
                nameoffile = null;
            }
            // Cleared after success and after an IOException alike, so the polling loop ends
            // either way.
            picturefile = null;
        }
    };

    /**
     * Returns false when the device reports no camera or opening fails, in which case camera is
     * left null.
     */
    public static boolean init(int idcamera) {
        if (checkCameraHardware(activity) == false)
            return false;
        camera = safeCameraOpen(idcamera);
        if (camera == null)
            return false;
        // Stored before setCameraDisplayOrientation, which looks up the camera info by this id.
        Photo.idcamera = idcamera;
        Camera.Parameters params = camera.getParameters();
        if (params.getSupportedFocusModes().contains(
                Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        camera.setParameters(params);
        Camera.Size size = params.getPreviewSize();
        width = size.width;
        height = size.height;

        degrees = setCameraDisplayOrientation(camera);
        // For a quarter turn width and height are swapped to describe the rotated picture, so
        // 640x480 becomes 480x640.
        if (degrees == 90 || degrees == 270) {
            int tmp = width;
            width = height;
            height = tmp;
        }
        // One Preview object is kept across cameras; later calls only hand it the new camera, so
        // callers re-add the same view.
        if (preview == null)
            preview = new Preview(activity, camera);
        else
            preview.setCamera(camera);
        return true;
    }

    public static Preview getpreview() {
        return preview;
    }

    public static int getwidth() {
        return width;
    }

    public static int getheight() {
        return height;
    }

    private static boolean checkCameraHardware(Context context) {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))
            return true;
        else
            return false;
    }

    /**
     * Any exception from Camera.open, such as the camera being in use, is swallowed and reported
     * as null.
     */
    private static Camera safeCameraOpen(int id) {
        Camera c = null;
        try {
            c = Camera.open(id);
        } catch (Exception e) {
        }
        return c; // returns null if camera is unavailable
    }

    /**
     * The preview is detached before release; camera becomes null, which makes shoot return false
     * until init runs again.
     */
    public static void close() {
        if (preview != null)
            preview.setCamera(null);
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * picturefile is set before takePicture so the callback finds it; only the JPEG callback, the
     * third argument, is supplied.
     */
    public static boolean shoot(File f) {
        if (camera == null)
            return false;
        picturefile = f;
        camera.takePicture(null, null, picture);
        return true;
    }

    /**
     * Polls every 50 ms on a Handler bound to the calling thread's Looper until the JPEG callback
     * has cleared picturefile, then post-processes the file. suite runs whether or not a photo was
     * saved.
     */
    public static void waitpicturetaken(final Runnable suite) {
        Handler myHandler = new Handler();
        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (picturefile != null)
                    waitpicturetaken(suite);
                else {
                    if (nameoffile != null) {
                        if (overfile != null) {
                            byte[] photo = Misc.lirefichierbinaire(Misc.givefile(nameoffile));
                            Bitmap bmp = BitmapFactory.decodeByteArray(photo, 0, photo.length);
                            // Decoded bitmaps are immutable, so a mutable ARGB_8888 copy is made
                            // for the Canvas to draw on.
                            bmp = bmp.copy(Bitmap.Config.ARGB_8888, true);
                            Bitmap overbmp = Misc.loadbitmap(overfile);
                            // The overlay is stretched to the photo's exact size and drawn at the
                            // origin, covering the whole picture.
                            overbmp = Bitmap.createScaledBitmap(overbmp, bmp.getWidth(), bmp.getHeight(), false);
                            Canvas canvas = new Canvas(bmp);
                            canvas.drawBitmap(overbmp, 0f, 0f, null);
                            Misc.ecrirebitmap(nameoffile, bmp);
                        }
                        File img = Misc.givefile(nameoffile);
                        // The copy keeps its name in the public Pictures directory; the broadcast
                        // and scanFile ask the media scanner to index it, and insertImage also
                        // adds the bitmap to MediaStore.
                        File mediastorage = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), nameoffile);
                        Misc.copyfile(img, mediastorage);
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri contentUri = Uri.fromFile(mediastorage);
                        mediaScanIntent.setData(contentUri);
                        Misc.activity.sendBroadcast(mediaScanIntent);

                        MediaScannerConnection.scanFile(Misc.activity,
                                new String[]{mediastorage.toString()}, new String[]{"image/jpeg"},
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    public void onScanCompleted(String path, Uri uri) {
                                        Log.i("ExternalStorage", "Scanned " + path + ":");
                                        Log.i("ExternalStorage", "-> uri=" + uri);
                                    }
                                });

                        Bitmap img2 = Misc.loadbitmap(mediastorage);
                        MediaStore.Images.Media.insertImage(Misc.activity.getContentResolver(), img2, "Image0", "Description");
                    }
                    suite.run();
                }
            }
        }, 50);
    }

    /**
     * Waits a fixed 300 ms and then runs suite without checking the recorder.
     */
    public static void waitmovieended(final Runnable suite) {
        Handler myHandler = new Handler();
        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                suite.run();
            }
        }, 300);
    }

    /**
     * Ends any running recording without copying it, then records camera and microphone into an
     * MPEG-4 file in app storage. Needs init first, since camera and preview are used.
     */
    public static void startmovie(String nomfile) {
        stopmovie(null);

        mrc = new MediaRecorder();

        // The camera must be unlocked before MediaRecorder can take it over; stopmovie and the
        // error path lock it again.
        camera.unlock();

        mrc.setCamera(camera);
        mrc.setPreviewDisplay(preview.getHolder().getSurface());
        // MediaRecorder needs this order: sources, then output format, then encoders, then the
        // output file, all before prepare.
        mrc.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mrc.setAudioSource(MediaRecorder.AudioSource.MIC);
        mrc.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mrc.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mrc.setVideoEncoder(MediaRecorder.VideoEncoder.DEFAULT);
        mrc.setPreviewDisplay(preview.getHolder().getSurface());
        File video = Misc.givefile(nomfile);

        mrc.setOutputFile(video.getAbsolutePath());
        try {
            mrc.prepare();
            mrc.start();
        } catch (IOException e) {
            Log.e("ARGGH", "Erreur dans le prepare recording");
            // Nothing records: the recorder is let go and the camera taken back.
            mrc.release();
            mrc = null;
            camera.lock();
        }
    }

    /**
     * Does nothing without an active recorder. Otherwise frees it, hands the camera back and, when
     * a name is given, moves the video into the public Movies directory by copying then deleting.
     */
    public static void stopmovie(String nomfile) {
        if (mrc == null)
            return;
        mrc.stop();
        mrc.reset();   // You can reuse the object by going back to setAudioSource() step
        mrc.release(); // Now the object cannot be reused
        mrc = null;
        camera.lock();

        if (nomfile != null) {
            File video = Misc.givefile(nomfile);
            Misc.copyfile(video, new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), nomfile));
            video.delete();
        }
    }

    /**
     * Works out the rotation that makes the preview upright for the current display rotation,
     * applies it and returns it. A back camera mounted at 90 with the display at 0 gives (90 - 0 +
     * 360) % 360 = 90; a front camera at 270 with the display at 0 gives 270, mirrored to (360 -
     * 270) % 360 = 90.
     */
    public static int setCameraDisplayOrientation(Camera mCamera) {
        int result;
        Camera.CameraInfo info = new Camera.CameraInfo();
        int degrees = 0;
        Camera.getCameraInfo(idcamera, info);
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        // Any other rotation value leaves degrees at 0.
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360; // compensate the mirror
        } else { // back-facing
            result = (info.orientation - degrees + 360) % 360;
        }
        mCamera.setDisplayOrientation(result);
        return result;
    }

    /**
     * The first tap on the record button starts recording; a tap while recording stops it, saves
     * the video and removes the views before fin runs. fin also runs at once when a button is
     * missing or camera 0 cannot open.
     */
    public static void takemovie(final Activity activity, final int pictwidth, final int pictheight, final ImageView recordbutton, final ImageView stopbutton, final FrameLayout basefl, final String nomfile, final ParamRunnable fin) {
        if (recordbutton == null || stopbutton == null || init(0) == false) {
            if (fin != null)
                fin.run();
            return;
        }

        final FrameLayout fl = new FrameLayout(activity);
        FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(pictwidth, pictheight);
        parms.setMargins(0, 0, 0, 0);
        fl.setLayoutParams(parms);
        fl.addView(Photo.getpreview());
        basefl.addView(fl);

        // Buttons are givesize(50) square and placed near the right edge, vertically centred: with
        // pictheight 480 and givesize(60) at 60 the top margin is (480 - 60) / 2 = 210.
        parms = new FrameLayout.LayoutParams(Misc.givesize(50), Misc.givesize(50));
        parms.setMargins(pictwidth - Misc.givesize(60), (pictheight - Misc.givesize(60)) / 2, 0, 0);
        recordbutton.setLayoutParams(parms);
        // The stop button shares these layout params, so it appears in the record button's spot
        // once recording starts.
        stopbutton.setLayoutParams(parms);
        basefl.addView(recordbutton);

        recordbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty name cancels: camera closed, views removed, fin run, nothing
                // recorded.
                if (nomfile == null || nomfile.isEmpty()) {
                    basefl.removeView(recordbutton);
                    Photo.close();
                    basefl.removeView(fl);
                    fl.removeAllViews();
                    if (fin != null)
                        fin.run();
                    return;
                }
                // mrc doubles as the recording flag, null meaning idle; the stop button is added
                // only if startmovie left a recorder running.
                if (mrc == null) {
                    startmovie(nomfile);
                    if (mrc != null && stopbutton != null)
                        basefl.addView(stopbutton);
                } else {
                    basefl.removeView(recordbutton);
                    basefl.removeView(stopbutton);

                    Photo.stopmovie(nomfile);
                    // close and fin run only after the 300 ms delay of waitmovieended.
                    Photo.waitmovieended(new Runnable() {
                        @Override
                        public void run() {
                            Photo.close();
                            basefl.removeView(fl);
                            fl.removeAllViews();
                            if (fin != null)
                                fin.run();
                        }
                    });
                }
            }
        });
    }

    /**
     * Shows a camera 0 preview with an optional overlay, a shoot button at the bottom right and an
     * optional camera switch at the bottom left. The photo is saved under nomfile and merged with
     * overfile when one is given; if validbutton is given the user then confirms or retakes, and
     * cancelbutton must be given too. fin runs when the views are removed.
     */
    public static void takepicture(final Activity activity, final int pictwidth, final int pictheight, final ImageView shootbutton, final ImageView switchbutton, final ImageView validbutton, final ImageView cancelbutton, final ImageView overlay, final File overfile, final FrameLayout basefl, final String nomfile, final ParamRunnable fin) {
        if (!Photo.init(0)) {
            if (fin != null)
                fin.run();
            return;
        }
        Photo.overfile = overfile;

        final FrameLayout fl = new FrameLayout(activity);
        FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(pictwidth, pictheight);
        parms.setMargins(0, 0, 0, 0);
        fl.setLayoutParams(parms);
        fl.addView(Photo.getpreview());
        basefl.addView(fl);

        if (overlay != null) {
            parms = new FrameLayout.LayoutParams(pictwidth, pictheight);
            parms.setMargins(0, 0, 0, 0);
            overlay.setLayoutParams(parms);
            basefl.addView(overlay);
        }
        parms = new FrameLayout.LayoutParams(Misc.givesize(50), Misc.givesize(50));
        parms.setMargins(pictwidth - Misc.givesize(60), pictheight - Misc.givesize(60), 0, 0);
        shootbutton.setLayoutParams(parms);
        basefl.addView(shootbutton);

        if (switchbutton != null) {
            parms = new FrameLayout.LayoutParams(Misc.givesize(50), Misc.givesize(50));
            parms.setMargins(Misc.givesize(10), pictheight - Misc.givesize(60), 0, 0);
            switchbutton.setLayoutParams(parms);
            basefl.addView(switchbutton);
            switchbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Photo.close();
                    fl.removeAllViews();
                    // Toggles between cameras 0 and 1, falling back to 0 if camera 1 fails; the
                    // same Preview object is re-added after init gives it the new camera.
                    if (idcamera == 0) {
                        if (Photo.init(1) == false)
                            Photo.init(0);
                    } else
                        Photo.init(0);
                    fl.addView(Photo.getpreview());
                }
            });
        }
        shootbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nomfile == null || nomfile.isEmpty()) {
                    Photo.close();
                    if (overlay != null)
                        basefl.removeView(overlay);
                    basefl.removeView(shootbutton);
                    if (switchbutton != null)
                        basefl.removeView(switchbutton);
                    basefl.removeView(fl);
                    fl.removeAllViews();
                    if (fin != null)
                        fin.run();
                    return;
                }

                // Setting nameoffile tells waitpicturetaken to post-process this file; the target
                // is recreated empty and a failure there is ignored.
                nameoffile = nomfile;
                File f = Misc.givefile(nomfile);
                f.delete();
                try {
                    f.createNewFile();
                } catch (IOException e) {
                }

                // Without an open camera the shot is abandoned and the views removed.
                if (Photo.shoot(f) == false) {
                    basefl.removeView(shootbutton);
                    if (switchbutton != null)
                        basefl.removeView(switchbutton);
                    basefl.removeView(fl);
                    fl.removeAllViews();
                    if (fin != null)
                        fin.run();
                    return;
                }
                Photo.waitpicturetaken(new Runnable() {
                    @Override
                    public void run() {
                        // The camera is closed once the photo is processed; a retake reopens it.
                        Photo.close();

                        if (validbutton == null) {
                            basefl.removeView(shootbutton);
                            if (switchbutton != null)
                                basefl.removeView(switchbutton);
                            basefl.removeView(fl);
                            fl.removeAllViews();
                            if (fin != null)
                                fin.run();
                            return;
                        } else {
                            FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(Misc.givesize(50), Misc.givesize(50));
                            // The validate button takes the shoot button's spot and cancel takes
                            // the switch button's spot.
                            parms.setMargins(pictwidth - Misc.givesize(60), pictheight - Misc.givesize(60), 0, 0);
                            validbutton.setLayoutParams(parms);
                            basefl.addView(validbutton);

                            parms = new FrameLayout.LayoutParams(Misc.givesize(50), Misc.givesize(50));
                            parms.setMargins(Misc.givesize(10), pictheight - Misc.givesize(60), 0, 0);
                            cancelbutton.setLayoutParams(parms);
                            basefl.addView(cancelbutton);
                            validbutton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (overlay != null)
                                        basefl.removeView(overlay);
                                    basefl.removeView(validbutton);
                                    basefl.removeView(cancelbutton);
                                    if (switchbutton != null)
                                        basefl.removeView(switchbutton);
                                    basefl.removeView(shootbutton);
                                    basefl.removeView(fl);
                                    fl.removeAllViews();
                                    if (fin != null)
                                        fin.run();
                                }
                            });
                            // Cancel removes only the validate and cancel buttons and reopens the
                            // same camera, so the shoot button and overlay stay; the next shot
                            // replaces the earlier file.
                            cancelbutton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    basefl.removeView(validbutton);
                                    basefl.removeView(cancelbutton);
                                    fl.removeAllViews();
                                    Photo.init(idcamera);
                                    fl.addView(Photo.getpreview());
                                }
                            });
                        }
                    }
                });
            }
        });
    }
}
