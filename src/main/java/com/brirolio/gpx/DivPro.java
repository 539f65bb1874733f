/*
 * Drives the admin and editing screens of a GPX route app. It registers route codes with an HTTP
 * service, prepares route packages and tile zips and uploads them to cloud storage, lists those
 * storage folders in popups and on the map, saves GPX files, and edits a waypoint's form and
 * media. Most state is static, so each entry point overwrites what the previous one stored, and
 * async callbacks read whatever is current when they fire. The constructor must run first, because
 * every method uses activity. HTTP replies pass through the scratch file #temp.txt, which every
 * callback deletes after any read.
 */
package com.brirolio.gpx;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;
import com.brirolio.gamelib.Game;
import com.brirolio.gamelib.Prog;
import com.brirolio.maplib.Carte;
import com.brirolio.maplib.GPX;
import com.brirolio.maplib.GPXpref;
import com.brirolio.maplib.Parcours;
import com.brirolio.maplib.PointSAV;
import com.brirolio.maplib.PointSAVpatrimoine;
import com.brirolio.maplib.PointSAVseine;
import com.brirolio.maplib.PointX;
import com.brirolio.maplib.Tuile;
import com.brirolio.maplib.Tuiles;
import com.brirolio.maplib.Waypoint;
import com.brirolio.misclib.Alert;
import com.brirolio.misclib.ChooseFile;
import com.brirolio.misclib.Fichier;
import com.brirolio.misclib.FileToZip;
import com.brirolio.misclib.GCSTask;
import com.brirolio.misclib.HTTPCommand;
import com.brirolio.misclib.HTTPManager;
import com.brirolio.misclib.Liste;
import com.brirolio.misclib.Misc;
import com.brirolio.misclib.MiscWebView;
import com.brirolio.misclib.PDF;
import com.brirolio.misclib.ParamRunnable;
import com.brirolio.misclib.Photo;
import com.brirolio.misclib.Popup;
import com.brirolio.misclib.User;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the four point objects, framephoto, nameuploadzip, memojalon and rgcsloadtuiles belong to
 * an instance. Every other field is static and shared by all instances, including the view being
 * edited and the completion callbacks.
 */
public class DivPro
{
/**
 * Opaque background color handed to displayfilename for every photo slot drawn in the POI viewer
 * and its selector.
 */
public final static int Color_Beige = 0xFFEDEBDF;

/**
 * Media type codes 0 to 4, numbered in the same order as the display modes PHOTO, DIAPO, VIDEO,
 * PDFFILE and HTML declared further down.
 */
private final static int TYP_IMAGE=0;
private final static int TYP_DIAPO=1;
private final static int TYP_VIDEO=2;
private final static int TYP_PDF=3;
private final static int TYP_HTML=4;

/**
 * Set by the constructor and read everywhere for resources, assets, system services and
 * runOnUiThread. Because it is static, the most recently built DivPro decides which activity every
 * instance uses.
 */
private static MainActivity activity;
/**
 * Tile manager created by the constructor. It loads and deletes tiles around a map tap and is
 * handed to GPXprepare when a package is built.
 */
private static Tuiles tuiles;

/**
 * Storage folder of the current admin. initlistparcours, valideparcours, gestionzipGCS and the
 * tile handlers all overwrite it. Uploads go to admindir plus a slash, and the code form puts it
 * into the record link and owner fields.
 */
private static String admindir;
/**
 * Routes returned by the last codes query, one per JSON element in reply order;
 * initpopuplistparcours turns each one into a popup row.
 */
private static Parcours[] listeparcours;
/**
 * View whose widgets every form method looks up by id. Each entry point replaces it. Listeners
 * that read DivPro.rootview later see the most recent view, not the one that was current when they
 * were attached.
 */
private static View rootview;
/**
 * GPX read from a file picked in the link field of a normal point. Its description, distance,
 * climb, background image and start position can prefill that point.
 */
private static GPX gpxpoi;
/**
 * Rows of the last storage listing: media zips from initlistzipGCS or tile zips from
 * initlisttuileszipGCS. It is null when the listing had no matching entry. displaytuilefile places
 * one marker per row, and popups show it as their list.
 */
public static Fichier[] fichier;
/**
 * When true, tile zips stay on the device after unzipping, tiles already present locally are still
 * listed, and listed tiles are added to the tile index.
 */
private static boolean isadmin;
/**
 * A single MediaController kept across displays. displaypictures creates it on the first video and
 * afterwards only re-enables it; stopvideo hides and detaches it.
 */
private static MediaController mc;
/**
 * Display mode of the current point: PHOTO, DIAPO, VIDEO, PDFFILE or HTML. setvisutype recomputes
 * it from currentpointx, and displayvisutype highlights the matching button.
 */
private static int visutype;
/**
 * Full-screen VideoView made by seepicture for an mp4. It is set back to null whenever its
 * playback is stopped, so stopvideo only acts on a live player.
 */
private static VideoView vva;

/**
 * Form data of the point being edited, one field per form kind. initmodifywpt clears all four
 * point fields, then sets at most one, either from the waypoint's JSON or from the kind chosen in
 * its popup. getdataofpoi encodes the set one into the waypoint comment and clears it again.
 */
public PointSAV currentpointsav;
public PointSAVpatrimoine currentpointsavpatrimoine;
public PointSAVseine currentpointsavseine;
/**
 * Created on demand by createpointx when media, sound, speech or filters are added to a point that
 * has none of the three form objects.
 */
private PointX currentpointx;             // Point encours de visualisation dans la console POI
/**
 * Holder for the camera preview built by takepicture; closephoto empties it and detaches it from
 * the fphoto frame.
 */
private FrameLayout framephoto;
/**
 * Zip name returned by GPXprepare. The same name with an x appended is a second zip that can also
 * be uploaded when it exists. validepreparegpx deletes that x zip before each new build.
 */
private String nameuploadzip;
/**
 * Holds the last jalon chosen. It is set only when a type 2 point is validated.
 * Fallback trail-marker value. Type 2 writes it into the point when the point has no jalon of
 * its own.
 */
private String memojalon=null;

/**
 * Download callback for onmarkerclicktuiles. The GCSTask hands the target File in param. An
 * existing file is unzipped on a worker thread into a tiles folder; a missing one only raises an
 * alert.
 */
private ParamRunnable rgcsloadtuiles=new ParamRunnable(null)
   {
   @Override
   public void run()
   {
   final File fzip=(File)param;
   if (fzip.exists())
      {
      // The progress dialog opens on the calling thread before the worker starts, and the worker
      // closes it once unzip returns.
      Misc.openprogressdialog(activity.getResources().getString(R.string.txt_avis8));
      new Thread(new Runnable()
         {
         @Override
         public void run()
         {
         // dezippe dans un dossier de tuiles nomme d'apres les 3 premiers caracteres du zip
         String dest="tiles"+fzip.getName().substring(0, 3)+"/";
         // Example: osm15#3#4.zip gives the prefix osm, so its content lands in tilesosm/, the
         // folder that istuilesfile and displaytuilefile check for png tiles.
         Misc.unzip(fzip, dest, null);
         // Admins keep the downloaded zip; for everyone else it is removed once its tiles are
         // extracted.
         if (!isadmin) fzip.delete();
         Misc.closeprogressdialog();
         }}).start();
      }
   else
      Alert.alertesimple(activity.getResources().getString(R.string.txt_avis3),
                         activity.getResources().getString(R.string.txt_avis2));
   }
   };


/**
 * Must be built before any other call. It fills the static activity and tiles fields, then loads
 * the tile index through initjsontuiles.
 */
public DivPro(MainActivity act)
{
activity=act;
tuiles=new Tuiles(activity);
Tuiles.initjsontuiles();
}

/**
 * Matches the validity rows to the three radios. Free hides both rows, duration shows only the
 * duration field, and date shows the start and end fields, each of which opens a date picker that
 * writes back into it. initdialogcode, initpreparegpx and the radio listeners call it after any
 * change.
 */
private void initdialogcoderadio()
{
if (((RadioButton) rootview.findViewById(R.id.radiofree)).isChecked())
   {
   ((LinearLayout) rootview.findViewById(R.id.limduree)).setVisibility(View.GONE);
   ((LinearLayout) rootview.findViewById(R.id.limdate)).setVisibility(View.GONE);
   }
else
   if (((RadioButton) rootview.findViewById(R.id.radioduree)).isChecked())
      {
      ((LinearLayout) rootview.findViewById(R.id.limduree)).setVisibility(View.VISIBLE);
      ((LinearLayout) rootview.findViewById(R.id.limdate)).setVisibility(View.GONE);
      }
   else
      {
      ((LinearLayout) rootview.findViewById(R.id.limduree)).setVisibility(View.GONE);
      ((LinearLayout) rootview.findViewById(R.id.limdate)).setVisibility(View.VISIBLE);
      ((TextView) rootview.findViewById(R.id.editdebut)).setOnClickListener(new View.OnClickListener()
         {
         @Override
         public void onClick(View v)
         {
         Misc.datepicker((TextView) rootview.findViewById(R.id.editdebut));
         }});
      ((TextView) rootview.findViewById(R.id.editfin)).setOnClickListener(new View.OnClickListener()
         {
         @Override
         public void onClick(View v)
         {
         Misc.datepicker((TextView) rootview.findViewById(R.id.editfin));
         }});
      }
} // initdialogcoderadio

/**
 * Loads the code-edit form. With pw null it starts a blank Parcours, whose null oldcode marks a
 * new record. Otherwise parcoursedit is pw itself, so edits land on that object, and oldcode keeps
 * the code as loaded so that valideparcours can tell a same-code save from a new or renamed one.
 */
public void initdialogcode(Parcours pw)
{
// The link listener below writes into whatever parcoursedit is when it fires. When pw is null,
// that is the fresh Parcours made further down.
parcoursedit=pw;

((TextView) rootview.findViewById(R.id.editlien)).setOnClickListener(new View.OnClickListener()
   {
   @Override
   public void onClick(View v)
   {
   // Opens the storage listing of the admin folder. The chosen row, read through Popup.itemchoisi,
   // fills the link field and the record size. exit is null, so a failed listing only shows its
   // alert.
   gestionzipGCS(admindir, new Runnable()
      {
      @Override
      public void run()
      {
      // the bare name: valideparcours adds ".zip" to make the link
      ((TextView) rootview.findViewById(R.id.editlien)).setText(fichier[MainActivity.popup.itemchoisi].text.replaceFirst("\\.zip$", ""));
      // The size comes from the number after the last # in the storage entry; entries without one
      // give 0.
      parcoursedit.size=fichier[MainActivity.popup.itemchoisi].size;
      }
      }, null);
   }});

((RadioButton) rootview.findViewById(R.id.radiofree)).setChecked(true);
((RadioButton) rootview.findViewById(R.id.radiofree)).setOnClickListener(new View.OnClickListener()
   {
   @Override
   public void onClick(View v)
   {
   // Each radio tap recomputes which validity rows are visible.
   initdialogcoderadio();
   }});
((RadioButton) rootview.findViewById(R.id.radioduree)).setOnClickListener(new View.OnClickListener()
   {
   @Override
   public void onClick(View v)
   {
   initdialogcoderadio();
   }});
((RadioButton) rootview.findViewById(R.id.radiodate)).setOnClickListener(new View.OnClickListener()
   {
   @Override
   public void onClick(View v)
   {
   initdialogcoderadio();
   }});

if (pw==null)
   {
   // oldcode null makes valideparcours run the existence check before inserting.
   parcoursedit=new Parcours();
   parcoursedit.oldcode=null;
   ((TextView) rootview.findViewById(R.id.editlien)).setText("");
   ((EditText) rootview.findViewById(R.id.edittitre)).setText("");
   ((EditText) rootview.findViewById(R.id.editbrand)).setText("");
   ((EditText) rootview.findViewById(R.id.editcomment)).setText("");
   ((RadioButton) rootview.findViewById(R.id.radiofree)).setChecked(true);
   }
else
   {
   ((TextView) rootview.findViewById(R.id.editlien)).setText(pw.name);
   ((EditText) rootview.findViewById(R.id.edittitre)).setText(pw.code);
   parcoursedit.oldcode=pw.code;
   ((EditText) rootview.findViewById(R.id.editbrand)).setText(pw.getcompany());
   ((EditText) rootview.findViewById(R.id.editcomment)).setText(pw.getdesc());
   // desclong holds the validity rule: empty for free, D followed by the duration (D12 fills 12),
   // or V, the start text, #, the end text. The date branch takes characters 1 to 10 as the start
   // and everything from index 12 as the end, so the # sits at index 11 when the start text is ten
   // characters long.
   if (pw.desclong.isEmpty())
      ((RadioButton) rootview.findViewById(R.id.radiofree)).setChecked(true);
   else
      if (pw.desclong.charAt(0)=='D')
         {
         ((RadioButton) rootview.findViewById(R.id.radioduree)).setChecked(true);
         ((TextView) rootview.findViewById(R.id.editduree)).setText(pw.desclong.substring(1));
         }
      else
         {
         ((RadioButton) rootview.findViewById(R.id.radiodate)).setChecked(true);
         ((TextView) rootview.findViewById(R.id.editdebut)).setText(pw.desclong.substring(1, 11));
         ((TextView) rootview.findViewById(R.id.editfin)).setText(pw.desclong.substring(12));
         }
    }

// Applies the radio chosen above to the row visibility.
initdialogcoderadio();
} // initdialogcode

/*============ liste des codes ============*/

private static Liste[] liste;

/**
 * Turns listeparcours into popup rows that show the code and, below it, the gpx file name and
 * validity text. Deleting a code can start from a row's second button or from tapping the row.
 * Both paths ask for confirmation, send the delete request, then call initlistparcours again so
 * the popup is rebuilt from the server's current list.
 */
private void initpopuplistparcours(final Runnable vide)
{
liste=new Liste[listeparcours.length];
for (int ift=0; ift<listeparcours.length; ift++)
   {
   liste[ift]=new Liste();
   liste[ift].text=listeparcours[ift].code;
   // Example: name Loop with desclong D12 shows Fichier: Loop.gpx, then D12 on a new line.
   liste[ift].text2="Fichier: "+listeparcours[ift].name+".gpx\n"+listeparcours[ift].desclong;
   liste[ift].coul=Color.WHITE;
   liste[ift].nameimg="btn_charger.png";
   liste[ift].obj=listeparcours[ift];
   liste[ift].nameimg2="btn_effacer.png";
   // Callback of the row's second button; param carries the row it was pressed on and is cast back
   // to Liste.
   liste[ift].call=new ParamRunnable(null)
     {
     public void run()
     {
     final Liste lui=(Liste)param;
     // Type 2 alert with a ParamRunnable holding the row, so the confirm handler still knows which
     // code to delete.
     Alert.alerte(activity.getResources().getString(R.string.txt_avis3),
                  activity.getResources().getString(R.string.txt_delcode)+"\n"+lui.text,
                  2,
                  new ParamRunnable(lui)
                      {
                      public void run()
                      {
                      final Liste lui=(Liste)param;
                      // The popup closes before the request, because a new one is built when the
                      // list reloads.
                      MainActivity.popup.close();
                      Misc.openprogressdialog(activity.getResources().getString(R.string.texte_encours));
                      // Only the side effect matters here: the reply is written to #temp.txt and
                      // later deleted without being read.
                      HTTPManager.newcommand(false,
                                             "https://www.routes-server.example/delete.php?code="+Uri.encode(lui.text),
                                             "#temp.txt",
                                             "GET",
                                             null,
                                             false,
                                             0,
                                             new ParamRunnable(null)
                                                 {
                                                 public void run()
                                                 {
                                                 // Releases the HTTPCommand when the manager hands
                                                 // one back.
                                                 if (param!=null) ((HTTPCommand)param).set_free();
                                                 // Dialog handling and the reload are posted to the
                                                 // UI thread.
                                                 activity.runOnUiThread(new Runnable()
                                                    {
                                                    public void run()
                                                    {
                                                    Misc.givefile("#temp.txt").delete();
                                                    Misc.closeprogressdialog();
                                                    // The reload passes vide on, so deleting the last
                                                    // code still reaches the empty-list handler.
                                                    initlistparcours(rootview, admindir, vide);
                                                    }});
                                                 }});
                      }
                      },
                  null);
     }
     };
   }

// A new Popup for each listing. Its list is the static liste, which the row-tap callback below
// indexes.
MainActivity.popup=new Popup();
MainActivity.popup.liste=liste;
// The row-tap callback reads Popup.itemchoisi to find the row, then follows the same confirm,
// delete and reload path as the second button.
MainActivity.popup.init(2,
                        new ParamRunnable(null)
                            {
                            public void run()
                            {
                            final Liste lui=liste[MainActivity.popup.itemchoisi];
                            Alert.alerte(activity.getResources().getString(R.string.txt_avis3),
                                         activity.getResources().getString(R.string.txt_delcode)+"\n"+lui.text,
                                         2,
                                         new ParamRunnable(lui)
                                             {
                                             public void run()
                                             {
                                             final Liste lui=(Liste)param;
                                             MainActivity.popup.close();
                                             Misc.openprogressdialog(activity.getResources().getString(R.string.texte_encours));
                                             HTTPManager.newcommand(false,
                                                                    "https://www.routes-server.example/delete.php?code="+Uri.encode(lui.text),
                                                                    "#temp.txt",
                                                                    "GET",
                                                                    null,
                                                                    false,
                                                                    0,
                                                                    new ParamRunnable(null)
                                                                        {
                                                                        public void run()
                                                                        {
                                                                        if (param!=null) ((HTTPCommand)param).set_free();
                                                                        activity.runOnUiThread(new Runnable()
                                                                           {
                                                                           public void run()
                                                                           {
                                                                           Misc.givefile("#temp.txt").delete();
                                                                           Misc.closeprogressdialog();
                                                                           initlistparcours(rootview, admindir, vide);
                                                                           }});
                                                                        }});
                                             }
                                             },
                                         null);
                            }
                            },
                        true,
                        0,
                        R.drawable.dialog_bg,
                        0);

MainActivity.popup.titre("Liste des codes");
MainActivity.popup.execute();
} // initpopuplistparcours

/**
 * Fetches every code owned by prop into listeparcours and shows them in a popup. An unreadable
 * reply or an empty array runs vide instead, if one is given, and leaves the old listeparcours in
 * place.
 */
public void initlistparcours(View vue, String prop, final Runnable vide)
{
rootview=vue;
admindir=prop;

// The dialog stays open until the reply arrives; the callback closes it before either branch.
Misc.openprogressdialog(activity.getResources().getString(R.string.texte_encours));

HTTPManager.newcommand(false,
                       "https://www.routes-server.example/codes.php?prop="+Uri.encode(admindir),
                       "#temp.txt",
                       "GET",
                       null,
                       false,
                       0,
                       new ParamRunnable(null)
                           {
                           public void run()
                           {
                           JSONObject json;
                           if (param!=null) ((HTTPCommand)param).set_free();
                           // The scratch file is parsed and deleted before the branch, so both
                           // outcomes leave nothing behind.
                           JSONArray jarray=Misc.lirejsontab("#temp.txt");
                           Misc.givefile("#temp.txt").delete();
                           Misc.closeprogressdialog();
                           // Null covers a missing or unparsable reply; length 0 is a valid reply
                           // with no codes.
                           if (jarray==null || jarray.length()<=0)
                              {
                              if (vide!=null) vide.run();
                              return;
                              }
                           // Indices follow the JSON array. An element that is not an object
                           // leaves its slot null.
                           listeparcours=new Parcours[jarray.length()];
                           for (int ite=0; ite<jarray.length(); ite++)
                               {
                               json=jarray.optJSONObject(ite);
                               if (json==null) continue;
                               listeparcours[ite]=new Parcours(json);
                               }
                           initpopuplistparcours(vide);
                           }
                           });
} // initlistparcours

/*========== fin de la liste ==========*/

private void insertrecord(Parcours pw)
{
// POSTs the encoded Parcours to the insert service. Only a reply that reads exactly true counts as
// success. Either way the user closes an alert and then the static end callback runs on the UI
// thread, so end must already hold the caller's completion step.
Misc.openprogressdialog(activity.getResources().getString(R.string.texte_encours));

HTTPManager.newcommand(false,
                       "https://www.routes-server.example/insert.php",
                       "#temp.txt",
                       "POST",
                       pw.encode(),
                       false,
                       0,
                       new ParamRunnable(null)
                           {
                           public void run()
                           {
                           if (param!=null) ((HTTPCommand)param).set_free();
                           activity.runOnUiThread(new Runnable()
                              {
                              public void run()
                              {
                              Misc.closeprogressdialog();
                              String resultat=Misc.lirefichierexterne(Misc.givefile("#temp.txt"));
                              Misc.givefile("#temp.txt").delete();
                              // contentEquals compares the whole text, so true followed by a
                              // newline takes the failure branch.
                              if (resultat.contentEquals("true"))
                                 {
                                 Alert.alerte(activity.getResources().getString(R.string.txt_avis1),
                                              activity.getResources().getString(R.string.txt_avis18),
                                              1,
                                              new ParamRunnable(null)
                                                  {
                                                  public void run()
                                                  {
                                                  // end is read when the alert is closed, not when
                                                  // insertrecord was called, so it is whatever was
                                                  // stored last.
                                                  activity.runOnUiThread(new Runnable()
                                                     {
                                                     public void run()
                                                     {
                                                     end.run();
                                                     }});
                                                  }
                                                  },
                                              null);
                                 }
                              else
                                 {
                                 Alert.alerte(activity.getResources().getString(R.string.txt_avis1),
                                              "Problem during saving code!",
                                              1,
                                              new ParamRunnable(null)
                                                  {
                                                  public void run()
                                                  {
                                                  activity.runOnUiThread(new Runnable()
                                                     {
                                                     public void run()
                                                     {
                                                     end.run();
                                                     }});
                                                  }
                                                  },
                                              null);
                                 }
                              }});
                           }
                           });
} // insertrecord

/**
 * Record built and validated by the code form. initdialogcode must run before valideparcours,
 * which fills it from the widgets and sends it.
 */
public static Parcours parcoursedit;
/**
 * Filter spinners in the order of gpx.pref.filtres. drawfilters builds them and getfilters reads
 * them by index.
 */
private static List<Spinner> spinners;
/**
 * Run by gestionzipGCS when there is no connection or no matching file to list.
 */
private static Runnable exit;
/**
 * Completion callback shared by the code, upload and listing flows. Each entry point overwrites
 * it, so a flow that finishes late calls whichever end was stored last.
 */
private static Runnable end;

/**
 * Checks the code form, copies it into parcoursedit and sends it. A new or renamed code is first
 * looked up and refused if taken. Saving under the loaded code deletes the server record and
 * inserts the new one. callback is stored as end and runs after insertrecord's alert.
 */
public void valideparcours(View vue, String prop, Runnable callback)
{
rootview=vue;
admindir=prop;

end=callback;

EditText edittitre=(EditText) rootview.findViewById(R.id.edittitre);
// Concatenating with an empty string turns the Editable into a String.
parcoursedit.code=""+edittitre.getText();
// An empty code is refused before any character check.
if (parcoursedit.code.isEmpty())
   {
   Alert.alertesimple(activity.getResources().getString(R.string.txt_avis3),
                      activity.getResources().getString(R.string.code_1));
   return;
   }

String code=parcoursedit.code;
// Allowed characters are letters, digits and _ - + # . and Character.isLetterOrDigit also accepts
// accented letters. Example: Tour_12.b passes, while Tour 12 stops at the space and shows code_2.
for (int ic=0; ic<code.length(); ic++)
    if (!Character.isLetterOrDigit(code.charAt(ic))
        && code.charAt(ic)!='_' && code.charAt(ic)!='-'
        && code.charAt(ic)!='+'
        && code.charAt(ic)!='#'
        && code.charAt(ic)!='.')
       {
       Alert.alertesimple("Attention",
                          activity.getResources().getString(R.string.code_2));
       return;
       }

// The link field holds the bare zip name picked in initdialogcode; the download link below is
// built from it, so it is required.
parcoursedit.name=((TextView) rootview.findViewById(R.id.editlien)).getText().toString();
if (parcoursedit.name.isEmpty())
   {
   Alert.alertesimple(activity.getResources().getString(R.string.txt_avis3),
                      activity.getResources().getString(R.string.code_3));
   return;
   }

EditText editcomment=(EditText) rootview.findViewById(R.id.editcomment);
// A description is required whether or not a brand is given.
parcoursedit.desc=""+editcomment.getText();
if (parcoursedit.desc.isEmpty())
   {
   Alert.alertesimple(activity.getResources().getString(R.string.txt_avis3),
                      activity.getResources().getString(R.string.code_4));
   return;
   }
EditText editbrand=(EditText) rootview.findViewById(R.id.editbrand);
// A brand is folded into desc as #brand#desc. Example: brand Club and comment Loop walk give
// #Club#Loop walk.
if (!editbrand.getText().toString().isEmpty())
   parcoursedit.desc="#"+editbrand.getText()+"#"+parcoursedit.desc;

// The free radio leaves desclong empty; the branches below overwrite it.
parcoursedit.desclong="";
if (((RadioButton) rootview.findViewById(R.id.radioduree)).isChecked())
   {
   String chiduree=""+((EditText) rootview.findViewById(R.id.editduree)).getText();
   int duree;
   try
      {
      // Example: 12 is stored as D12. An empty or non-numeric entry becomes -1 and, like 150,
      // fails the 0 to 100 check.
      duree=Integer.parseInt(chiduree);
      }
   catch (NumberFormatException e)
      {
      duree=-1; // saisie vide ou non numerique
      }
   if (duree<0 || duree>100)
      {
      Alert.alertesimple(activity.getResources().getString(R.string.txt_avis3),
                         activity.getResources().getString(R.string.code_5));
      return;
      }
   // The stored text is the one typed, not the parsed number.
   parcoursedit.desclong="D"+chiduree;
   }
if (((RadioButton) rootview.findViewById(R.id.radiodate)).isChecked())
   {
   // The start is required before the end is looked at.
   String chidebut=((TextView) rootview.findViewById(R.id.editdebut)).getText().toString();
   if (chidebut.isEmpty())
      {
      Alert.alertesimple(activity.getResources().getString(R.string.txt_avis3),
                         activity.getResources().getString(R.string.code_6));
      return;
      }
   // Stored as V, the start text, #, the end text; initdialogcode splits it back by position.
   parcoursedit.desclong="V"+chidebut;
   String chifin=((TextView) rootview.findViewById(R.id.editfin)).getText().toString();
   if (chifin.isEmpty())
      {
      Alert.alertesimple(activity.getResources().getString(R.string.txt_avis3),
                         activity.getResources().getString(R.string.code_7));
      return;
      }
   parcoursedit.desclong+="#"+chifin;
   }

// The download link joins the storage bucket, admindir and the zip name with .zip added back.
parcoursedit.link="https://storage.googleapis.com/tracks-bucket/"+admindir+"/"+parcoursedit.name+".zip";
// The owner folder is stored on the record.
parcoursedit.prop=admindir;

// Example: a record loaded as ABC and saved as ABC goes to delete then insert. Saved as ABD, or
// created new with oldcode null, it goes to the existence check for ABD.
if (parcoursedit.oldcode==null || parcoursedit.oldcode.compareTo(parcoursedit.code)!=0) // on est pas en modification
   {
   Misc.openprogressdialog(activity.getResources().getString(R.string.texte_encours));
   HTTPManager.newcommand(false,
                          "https://www.routes-server.example/exist.php?code="+Uri.encode(parcoursedit.code),
                          "#temp.txt",
                          "GET",
                          null,
                          false,
                          0,
                          new ParamRunnable(null)
                              {
                              public void run()
                              {
                              if (param!=null) ((HTTPCommand)param).set_free();
                              activity.runOnUiThread(new Runnable()
                                 {
                                 public void run()
                                 {
                                 // The reply is parsed on the UI thread and the scratch file is
                                 // deleted before the decision.
                                 JSONArray jarray=Misc.lirejsontab("#temp.txt");
                                 Misc.givefile("#temp.txt").delete();
                                 Misc.closeprogressdialog();
                                 // A non-empty array means the code already exists, so nothing is
                                 // inserted.
                                 if (jarray!=null && jarray.length()>0)
                                    {
                                    Alert.alertesimple(activity.getResources().getString(R.string.txt_avis3),
                                                       activity.getResources().getString(R.string.code_8));
                                    return;
                                    }
                                 // A free code is sent with everything validated above.
                                 insertrecord(parcoursedit);
                                 }});
                              }
                              });
   }
else
   {
   Misc.openprogressdialog(activity.getResources().getString(R.string.texte_encours));
   // The delete reply is not read; insertrecord runs once the request completes, whatever it
   // returned.
   HTTPManager.newcommand(false,
                          "https://www.routes-server.example/delete.php?code="+Uri.encode(parcoursedit.code),
                          "#temp.txt",
                          "GET",
                          null,
                          false,
                          0,
                          new ParamRunnable(null)
                              {
                              public void run()
                              {
                              if (param!=null) ((HTTPCommand)param).set_free();
                              activity.runOnUiThread(new Runnable()
                                 {
                                 public void run()
                                 {
                                 Misc.givefile("#temp.txt").delete();
                                 Misc.closeprogressdialog();
                                 insertrecord(parcoursedit);
                                 }});
                              }});
   }
} // valideparcours

/*===== utilitaires pour la préparation =====*/

private void dispzoom(GPX gpx)
{
// Shows the tile count and maximum zoom of the package with a rough map scale. Only zoom 14 to 18
// get a scale; for example, zoommax 16 shows (Approx.: 1/10 000). Any other zoom shows just the
// number.
TextView tileview=(TextView) rootview.findViewById(R.id.tile);
String text=activity.getResources().getString(R.string.prep_tile)+" "+gpx.nbtile+"\nZoomMax : "+gpx.zoommax;
switch (gpx.zoommax)
  {
  case 18:
    text+=" (Approx.: 1/2 500)";
    break;
  case 17:
    text+=" (Approx.: 1/5 000)";
    break;
  case 16:
    text+=" (Approx.: 1/10 000)";
    break;
  case 15:
    text+=" (Approx.: 1/25 000)";
    break;
  case 14:
    text+=" (Approx.: 1/50 000)";
    break;
  default:
    break;
  }
tileview.setText(text);
TextView levelview=(TextView) rootview.findViewById(R.id.level);
// The level count comes from pref.nblevels as adjusted by nbtiles.
levelview.setText(activity.getResources().getString(R.string.prep_level)+" "+gpx.pref.nblevels);
} // dispzoom

private void displaypreview()
{
// Renders the start-screen preview from the form. Background and logo are looked up by name with
// GPXfindfile, and brand and slogan are drawn in pref.textcolor with bold fonts from the assets.
ImageView view1=(ImageView) rootview.findViewById(R.id.vuewalk);
String fond=((TextView) rootview.findViewById(R.id.editbackground)).getText().toString();
File bitmap=null;
if (!fond.isEmpty())
   {
   bitmap=MainActivity.gpx.GPXfindfile(fond);
   // A name that does not resolve to a file is treated as empty, which clears the image.
   if (bitmap==null) fond="";
   }
if (!fond.isEmpty()) view1.setImageBitmap(Misc.loadbitmap(bitmap));
       else view1.setImageBitmap(null);
ImageView view2=(ImageView) rootview.findViewById(R.id.vuelogo);
String logo=((TextView) rootview.findViewById(R.id.editlogo)).getText().toString();
if (!logo.isEmpty())
   {
   bitmap=MainActivity.gpx.GPXfindfile(logo);
   if (bitmap==null) logo="";
   }
// The logo follows the same rule as the background.
if (!logo.isEmpty()) view2.setImageBitmap(Misc.loadbitmap(bitmap));
       else view2.setImageBitmap(null);
TextView brandview=(TextView) rootview.findViewById(R.id.brand);
// pref.textcolor must be a string that Color.parseColor accepts, such as #RRGGBB or #AARRGGBB.
brandview.setTextColor(Color.parseColor(MainActivity.gpx.pref.textcolor));
CharSequence sbrand=((EditText) rootview.findViewById(R.id.editbrand)).getText();
brandview.setText(sbrand);
// The typefaces are loaded from assets on every refresh, and a refresh happens on each keystroke
// in the brand and slogan fields.
brandview.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/Montserrat-Bold.otf"));
TextView slogview=(TextView) rootview.findViewById(R.id.slogan);
slogview.setTextColor(Color.parseColor(MainActivity.gpx.pref.textcolor));
CharSequence slogan=((EditText) rootview.findViewById(R.id.editaccroche)).getText();
slogview.setText(slogan);
slogview.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/Montserrat-SemiBold.otf"));
} // displaypreview

//****************************************************************************************************
//* Gestion preparation gpx
//****************************************************************************************************
    //****************************************************************************************************
    //* Menu de préparation d'un fichier gpx
    //****************************************************************************************************
    public void  initpreparegpx(View view, GPX gpx)
    {
        // Fills the package preparation form from gpx.pref and wires its controls. Preference rows
        // are shown only to admins. Colors and zoom levels go into gpx.pref at once, and the
        // preview follows every image or text change. Code, description, validity, brand, slogan,
        // images and map background are read back only by validepreparegpx.
        rootview=view;

        //==================================================
        // Informations de base
        //==================================================
        gpx.pref.nblevels=gpx.nbtiles(gpx.pref.nblevels);
        ((TextView)rootview.findViewById(R.id.titre)).setText(gpx.filename);

        //==================================================
        // On cache aux non admin
        //==================================================
        if (MainActivity.admin.isadmin()) ((LinearLayout)rootview.findViewById(R.id.pref)).setVisibility(View.VISIBLE);
        else         ((LinearLayout)rootview.findViewById(R.id.pref)).setVisibility(View.GONE);

        //==================================================
        // Choix de l'image de fond
        //==================================================
        ((TextView)rootview.findViewById(R.id.editbackground)).setText(gpx.pref.visuelfond);
        ((TextView)rootview.findViewById(R.id.editbackground)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Only .jpg files are offered; the chosen name goes into the field and the preview
                // is redrawn.
                ChooseFile.init(".jpg","image/jpeg",activity.getResources().getString(R.string.choose_4),activity.getResources().getString(R.string.choose_6));
                ChooseFile.run(new Runnable() {public void run() { ((TextView)rootview.findViewById(R.id.editbackground)).setText(ChooseFile.getresult()); displaypreview(); }}, null, null);
            }
        });
        ((TextView)rootview.findViewById(R.id.editbackground)).setOnLongClickListener(new View.OnLongClickListener()
        {
            // A long press clears the background image; returning true stops the tap handler from
            // also firing.
            @Override
            public boolean onLongClick(View view)
            {
                ((TextView)rootview.findViewById(R.id.editbackground)).setText("");
                displaypreview();
                return true;
            }
        });

        //==================================================
        // Choix du logo
        //==================================================
        ((TextView)rootview.findViewById(R.id.editlogo)).setText(gpx.pref.logo);
        ((TextView)rootview.findViewById(R.id.editlogo)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Logos are chosen among .png files, the same way as the background.
                ChooseFile.init(".png","image/png",activity.getResources().getString(R.string.choose_5),activity.getResources().getString(R.string.choose_7));
                ChooseFile.run(new Runnable() {public void run() { ((TextView)rootview.findViewById(R.id.editlogo)).setText(ChooseFile.getresult()); displaypreview(); }}, null, null);
            }
        });
        ((TextView)rootview.findViewById(R.id.editlogo)).setOnLongClickListener(new View.OnLongClickListener()
        {
            // A long press clears the logo.
            @Override
            public boolean onLongClick(View view)
            {
                ((TextView)rootview.findViewById(R.id.editlogo)).setText("");
                displaypreview();
                return true;
            }
        });

        //==================================================
        // Couleur de la barre de navigation
        //==================================================
        FrameLayout navcolor=(FrameLayout)rootview.findViewById(R.id.navcolor);
        // pref.navcolor must be a color string that Color.parseColor accepts.
        navcolor.setBackgroundColor(Color.parseColor(gpx.pref.navcolor));
        // A tap opens a text prompt prefilled with the current color. initboutons labels its third
        // button Colors, and that button opens a color grid instead.
        navcolor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Alert.initboutons(null, null, "Colors");
                Alert.alertesaisie("", "Navigation bar color :", 3, gpx.pref.navcolor, "", new ParamRunnable(null) {
                    @Override
                    public void run() {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                // The typed text is stored as is, then parsed to paint the swatch.
                                gpx.pref.navcolor  = (String)param;
                                ((FrameLayout) rootview.findViewById(R.id.navcolor)).setBackgroundColor(Color.parseColor(gpx.pref.navcolor));
                            }
                        });
                    }
                }, null, new ParamRunnable(null) {
                    @Override
                    public void run() {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                Popup pp=new Popup(activity);
                                // The grid is preselected with the current color and returns an
                                // int. %08X writes it as eight hex digits, so opaque red, -65536,
                                // is stored as #FFFF0000.
                                pp.init(5, new Runnable() { public void run() { ((FrameLayout)rootview.findViewById(R.id.navcolor)).setBackgroundColor(pp.itemchoisi); gpx.pref.navcolor=String.format("#%08X", pp.itemchoisi); } },
                                        false,  Color.parseColor(gpx.pref.navcolor),R.drawable.dialog_bg,0);
                                pp.execute();
                            }
                        });
                    }
                });
            }
        });

        //==================================================
        // Couleur du menu navigation
        //==================================================
        FrameLayout menucolor=(FrameLayout)rootview.findViewById(R.id.menucolor);
        // Same flow as the navigation bar color, for pref.menucolor.
        menucolor.setBackgroundColor(Color.parseColor(gpx.pref.menucolor));
        menucolor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Alert.initboutons(null, null, "Colors");
                Alert.alertesaisie("", "Menu color :", 3, gpx.pref.menucolor, "", new ParamRunnable(null) {
                    @Override
                    public void run() {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                gpx.pref.menucolor  = (String)param;
                                ((FrameLayout) rootview.findViewById(R.id.menucolor)).setBackgroundColor(Color.parseColor(gpx.pref.menucolor));
                            }
                        });
                    }
                }, null, new ParamRunnable(null) {
                    @Override
                    public void run() {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                Popup pp=new Popup(activity);
                                pp.init(5, new Runnable() { public void run() { ((FrameLayout)rootview.findViewById(R.id.menucolor)).setBackgroundColor(pp.itemchoisi); gpx.pref.menucolor=String.format("#%08X", pp.itemchoisi); } },
                                        false,  Color.parseColor(gpx.pref.menucolor),R.drawable.dialog_bg,0);
                                pp.execute();
                            }
                        });
                    }
                });
            }
        });

        //==================================================
        // Couleur du texte
        //==================================================
        FrameLayout textcolor=(FrameLayout)rootview.findViewById(R.id.textcolor);
        // The text color also drives the brand and slogan preview, so both paths below redraw it.
        textcolor.setBackgroundColor(Color.parseColor(gpx.pref.textcolor));
        textcolor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Alert.initboutons(null, null, "Colors");
                Alert.alertesaisie("", "Text color :", 3, gpx.pref.textcolor, "", new ParamRunnable(null) {
                    @Override
                    public void run() {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                gpx.pref.textcolor  = (String)param;
                                ((FrameLayout) rootview.findViewById(R.id.textcolor)).setBackgroundColor(Color.parseColor(gpx.pref.textcolor));
                                displaypreview();
                            }
                        });
                    }
                }, null, new ParamRunnable(null) {
                    @Override
                    public void run() {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                Popup pp=new Popup(activity);
                                pp.init(5, new Runnable() { public void run() { ((FrameLayout)rootview.findViewById(R.id.textcolor)).setBackgroundColor(pp.itemchoisi); gpx.pref.textcolor=String.format("#%08X", pp.itemchoisi); displaypreview(); } },
                                        false,  Color.parseColor(gpx.pref.textcolor),R.drawable.dialog_bg,0);
                                pp.execute();
                            }
                        });
                    }
                });
            }
        });

        //==================================================
        // Choix du fond de carte
        //==================================================
        Spinner spinnerfondcarte = (Spinner)rootview.findViewById(R.id.spinnerfondcarte);
        // Entries come from Carte.fondcarte. Position 0 hides the tile rows; any later position
        // shows them with the current tile count.
        ArrayAdapter adapter = new ArrayAdapter(activity, R.layout.spinner_list_item, Carte.fondcarte);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        spinnerfondcarte.setAdapter(adapter);
        spinnerfondcarte.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int pos, long id)
            {
                // The position is re-read from the spinner rather than taken from pos, with the
                // same result.
                if(((Spinner)rootview.findViewById(R.id.spinnerfondcarte)).getSelectedItemPosition()>0)
                    { ((LinearLayout)rootview.findViewById(R.id.ftile)).setVisibility(View.VISIBLE); dispzoom(gpx); }
                else
                    { ((LinearLayout)rootview.findViewById(R.id.ftile)).setVisibility(View.GONE); ((TextView)rootview.findViewById(R.id.tile)).setText(""); }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {}
        });
        // Map modes 2 to 5 preselect position mode+1, and validepreparegpx stores the position
        // minus 1. So mode 3 shows as position 4 and is saved back as 3, while position 0 saves
        // -1.
        if ((Carte.mode_carte==4)||(Carte.mode_carte==3)||(Carte.mode_carte==5)||(Carte.mode_carte==2)) spinnerfondcarte.setSelection(Carte.mode_carte+1);
        else    spinnerfondcarte.setSelection(0);

        //==================================================
        // Afichage niveaux de zoom
        //==================================================
        ((Button)rootview.findViewById(R.id.buttonplus)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // nbtiles receives the requested level count, and its return value replaces the
                // request before display.
                gpx.pref.nblevels++;
                gpx.pref.nblevels=gpx.nbtiles(gpx.pref.nblevels);
                dispzoom(gpx);
            }
        });
        ((Button)rootview.findViewById(R.id.buttonmoins)).setOnClickListener(new View.OnClickListener()
        {
            // The minus button does nothing at one level, so the count never drops below 1 here.
            @Override
            public void onClick(View view){ if (gpx.pref.nblevels>1)
            {
                gpx.pref.nblevels--;
                gpx.pref.nblevels=gpx.nbtiles(gpx.pref.nblevels);
                dispzoom(gpx);
            } }
        });

        //==================================================
        // Validité du code
        //==================================================
        ((RadioButton)rootview.findViewById(R.id.radiofree)).setChecked(true);
        ((RadioButton)rootview.findViewById(R.id.radiofree)).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) { initdialogcoderadio(); } });
        ((RadioButton)rootview.findViewById(R.id.radioduree)).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) { initdialogcoderadio(); } });
        ((RadioButton)rootview.findViewById(R.id.radiodate)).setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) { initdialogcoderadio(); } });

        //==================================================
        // Titre et commentaire
        //==================================================
        if (gpx.pref.parcours==null)           gpx.pref.parcours = new Parcours();
        // oldcode keeps the code as loaded, before the user edits the field.
        gpx.pref.parcours.oldcode=gpx.pref.parcours.code;
        if (gpx.pref.parcours.code!=null)      ((EditText)rootview.findViewById(R.id.edittitre)).setText(gpx.pref.parcours.code);
        else                                   ((EditText)rootview.findViewById(R.id.edittitre)).setText("");
        if (gpx.pref.parcours.getdesc()!=null) ((EditText)rootview.findViewById(R.id.editcomment)).setText(gpx.pref.parcours.getdesc());
        else                                   ((EditText)rootview.findViewById(R.id.editcomment)).setText("");

        //==================================================
        // Signature
        //==================================================
        ((EditText)rootview.findViewById(R.id.editbrand)).setText(gpx.pref.brand);
        ((EditText)rootview.findViewById(R.id.editbrand)).addTextChangedListener(new TextWatcher() { @Override public void afterTextChanged(Editable editable) { displaypreview(); } @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {} @Override public void onTextChanged(CharSequence s, int start, int before, int count) {} });

        //==================================================
        // Phrase d'accroche
        //==================================================
        ((EditText)rootview.findViewById(R.id.editaccroche)).setText(gpx.pref.accroche);
        ((EditText)rootview.findViewById(R.id.editaccroche)).addTextChangedListener(new TextWatcher() { @Override public void afterTextChanged(Editable editable) { displaypreview(); } @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {} @Override public void onTextChanged(CharSequence s, int start, int before, int count) {} });

        //==================================================
        // Durée
        //==================================================
        if ((gpx.pref.parcours.desclong==null)||(gpx.pref.parcours.desclong.isEmpty())) ((RadioButton)rootview.findViewById(R.id.radiofree)).setChecked(true);
        else if (gpx.pref.parcours.desclong.charAt(0)=='D')  { ((RadioButton)rootview.findViewById(R.id.radioduree)).setChecked(true); ((TextView)rootview.findViewById(R.id.editduree)).setText(gpx.pref.parcours.desclong.substring(1)); }
        else  { ((RadioButton)rootview.findViewById(R.id.radiodate)).setChecked(true); ((TextView)rootview.findViewById(R.id.editdebut)).setText(gpx.pref.parcours.desclong.substring(1,11)); ((TextView)rootview.findViewById(R.id.editfin)).setText(gpx.pref.parcours.desclong.substring(12)); }

        //==================================================
        // Post
        //==================================================
        initdialogcoderadio();

        //==================================================
        // Preview
        //==================================================
        displaypreview();
    }

    //****************************************************************************************************
    //* Valide un code sur le serveur
    //****************************************************************************************************
    private void  creecode(GPX gpx)
    {
        // Registers gpx.pref.parcours once the upload is done. A free code is inserted. A code
        // that exists under the same owner folder and route name has its old record deleted and
        // the new one inserted. Any other owner or name gets code_8. end runs on the HTTP callback
        // thread as soon as the UI work is queued, so it does not wait for these later requests.
        Misc.openprogressdialog(activity.getResources().getString(R.string.texte_encours));
        HTTPManager.newcommand(false, "https://www.parcours-server.example/exist.php?code="+Uri.encode(gpx.pref.parcours.code),
                                          "#temp.txt","GET", null,false, 0,
                                          new ParamRunnable(null) { public void run()
                                          {
                                              if (param!=null) ((HTTPCommand)param).set_free();
                                              activity.runOnUiThread(new Runnable() { public void run()
                                              {
                                                  String  s="",prop="";
                                                  JSONArray ja=Misc.lirejsontab("#temp.txt"); Misc.givefile("#temp.txt").delete(); Misc.closeprogressdialog();
                                                  if ((ja!=null)&&(ja.length()>0))
                                                  {
                                                      // A missing field leaves prop or s empty, which then
                                                      // matches only an empty owner folder or route name.
                                                      try { prop=ja.getJSONObject(0).getString("Prop"); s=ja.getJSONObject(0).getString("Name"); } catch (JSONException e) { }
                                                      // The same owner and the same route name mean this
                                                      // package is being republished, so its record is
                                                      // replaced.
                                                      if ((prop.compareTo(MainActivity.admin.dir)==0)&&(gpx.pref.parcours.name.compareTo(s)==0))
                                                      {
                                                          Misc.openprogressdialog(activity.getResources().getString(R.string.texte_encours));
                                                          HTTPManager.newcommand(false,"https://www.parcours-server.example/delete.php?code="+Uri.encode(gpx.pref.parcours.code),"#temp.txt", "GET", null,
                                                                                            false, 0, new ParamRunnable(null) { public void run() { if (param!=null) ((HTTPCommand)param).set_free(); activity.runOnUiThread(new Runnable() { public void run()
                                                                                            { Misc.givefile("#temp.txt").delete(); Misc.closeprogressdialog();  insertrecord(gpx.pref.parcours);}}); }});
                                                      }
                                                      else  Alert.alertesimple(activity.getResources().getString(R.string.txt_avis3), activity.getResources().getString(R.string.code_8));
                                                      return;
                                                  }
                                                  else insertrecord(gpx.pref.parcours);
                                              }});
                                          if (end!=null) end.run();
                                          } });
    }

    /**
     * Publishes a prepared GPX. It checks the form, copies it into gpx.pref, confirms the code is
     * not held by another route, builds the package zip with GPXprepare, uploads it (and
     * optionally the x zip), then registers the code through creecode. With an empty code the zip
     * is still built but nothing is uploaded or registered, and end runs.
     */
    public void validepreparegpx(View v,final GPX gpx, final Game game, Admin admin, final Runnable end)
    {
        rootview=v;
        admindir=admin.dir;
        // this.end names the static field, so callbacks that read DivPro.end get this runnable.
        this.end=end;

        gpx.pref.parcours.code=((EditText)rootview.findViewById(R.id.edittitre)).getText().toString();

        // Characters are checked only when a code is given; an empty code skips publishing.
        if (!gpx.pref.parcours.code.isEmpty())
        {
            String code=gpx.pref.parcours.code;
            int i=0;
            while (i<code.length())
            {
                // Allowed characters are letters, digits and _ - + # . and i stops at the first
                // other one. i below the length therefore means a bad character was found.
                if (!Character.isLetterOrDigit(code.charAt(i)) && code.charAt(i)!='_' && code.charAt(i)!='-' && code.charAt(i)!='+' && code.charAt(i)!='#' && code.charAt(i)!='.') break;
                i++;
            }
            if (i<code.length())
            {
                Alert.alertesimple("Attention",activity.getResources().getString(R.string.code_2));
                return;
            }
        }

        String nom=gpx.filename;
        // Example: Loop.gpx becomes the route name Loop, which also names the zip in the link.
        if (nom.endsWith(".gpx")) nom=nom.substring(0,nom.length()-4);

        gpx.pref.parcours.name=nom;
        gpx.pref.parcours.desc=((EditText)rootview.findViewById(R.id.editcomment)).getText().toString();

        // A description is required only when a code will be published.
        if (!gpx.pref.parcours.code.isEmpty()&&gpx.pref.parcours.desc.isEmpty())
        {
            Alert.alertesimple(activity.getResources().getString(R.string.txt_avis3),activity.getResources().getString(R.string.code_4));
            return;
        }
        gpx.pref.accroche=((EditText)rootview.findViewById(R.id.editaccroche)).getText().toString();

        gpx.pref.brand=((EditText)rootview.findViewById(R.id.editbrand)).getText().toString();

        // The brand is saved on its own in pref.brand and, wrapped as #brand#, in front of the
        // record description.
        if (!gpx.pref.brand.isEmpty()) gpx.pref.parcours.desc="#"+gpx.pref.brand+"#"+gpx.pref.parcours.desc;

        gpx.pref.parcours.desclong="";
        if (((RadioButton)rootview.findViewById(R.id.radioduree)).isChecked())
        {
            String duree=((TextView)rootview.findViewById(R.id.editduree)).getText().toString();
            // The duration must be between 0 and 100 inclusive. It is stored as "D" plus the
            // number, for example "D12". An empty or non-numeric entry is refused too.
            int d;
            try { d=Integer.parseInt(duree); } catch (NumberFormatException e) { d=-1; }
            if (d<0||d>100)
            {
                Alert.alertesimple(activity.getResources().getString(R.string.txt_avis3),activity.getResources().getString(R.string.code_5));
                return;
            }
            gpx.pref.parcours.desclong="D"+duree;
        }
        if (((RadioButton)rootview.findViewById(R.id.radiodate)).isChecked())
        {
            String debut=((TextView)rootview.findViewById(R.id.editdebut)).getText().toString();
            if (debut.isEmpty())
            {
                Alert.alertesimple(activity.getResources().getString(R.string.txt_avis3),activity.getResources().getString(R.string.code_6));
                return;
            }
            gpx.pref.parcours.desclong="V"+debut;
            String fin=((TextView)rootview.findViewById(R.id.editfin)).getText().toString();
            if (fin.isEmpty())
            {
                Alert.alertesimple(activity.getResources().getString(R.string.txt_avis3),activity.getResources().getString(R.string.code_7));
                return;
            }
            gpx.pref.parcours.desclong+="#"+fin;
        }
        // Link and owner folder are set even without a code; they leave the device only through
        // creecode.
        gpx.pref.parcours.link="https://storage.googleapis.com/tracks-bucket/"+admin.dir+"/"+gpx.pref.parcours.name+".zip";
        gpx.pref.parcours.prop=admin.dir;

        Misc.openprogressdialog(activity.getResources().getString(R.string.texte_encours));

        // The lookup runs even for an empty code. Its answer is ignored then, because the conflict
        // test also requires a code.
        HTTPManager.newcommand(false, "https://www.gpxserver.example/exist.php?code="+Uri.encode(gpx.pref.parcours.code),"#temp.txt", "GET", null, false, 0,new ParamRunnable(null) {
            @Override
            public void run()
            {
                if (param!=null) ((HTTPCommand)param).set_free();

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        JSONArray jsonArray=Misc.lirejsontab("#temp.txt");
                        Misc.givefile("#temp.txt").delete();

                        Misc.closeprogressdialog();

                        // A match blocks publishing only when it belongs to another owner folder
                        // or another route name.
                        if (jsonArray!=null&&jsonArray.length()>0&&!gpx.pref.parcours.code.isEmpty())
                        {
                            String prop=""; String name="";
                            try{ prop=jsonArray.getJSONObject(0).getString("Prop");
                                name=jsonArray.getJSONObject(0).getString("Name");
                            }catch (JSONException e){}

                            // Example: code ABC owned by this admin for route Loop, republished
                            // from Loop.gpx, passes. The same code owned by another folder, or
                            // used for route Lake, stops with code_8.
                            if (!(prop.compareTo(MainActivity.admin.dir)==0&&gpx.pref.parcours.name.compareTo(name)==0))
                            {
                                Alert.alertesimple(activity.getResources().getString(R.string.txt_avis3),activity.getResources().getString(R.string.code_8));
                                return;
                            }
                        }

                        Misc.openprogressdialog("Working...");

                        // Background and logo names are taken from the fields here, after the
                        // server check, so a refused code leaves gpx.pref.visuelfond and logo as
                        // they were.
                        gpx.pref.visuelfond=((TextView)rootview.findViewById(R.id.editbackground)).getText().toString();
                        gpx.pref.logo=((TextView)rootview.findViewById(R.id.editlogo)).getText().toString();
                        // Spinner position minus one: position 0 saves -1 and position 4 saves map
                        // mode 3.
                        gpx.pref.modecarte=((Spinner)rootview.findViewById(R.id.spinnerfondcarte)).getSelectedItemPosition()-1;
                        // A plain package; validepreparegpxsav is the variant that sets this flag.
                        gpx.setwithsav(false);
                        ArrayList<FileToZip> extern_files=new ArrayList<>();
                        ArrayList<FileToZip> resezip=null;
                        // With a game, the game is saved under the gpx name and its external files
                        // are collected for the zip. resezip is created only when the game is not
                        // in phone format and stays null otherwise.
                        if (!game.isempty())
                        {
                            gpx.setwithgame(true);
                            game.save(gpx.filename,admin.isgameok());
                            if (!game.isphoneformat()) resezip=new ArrayList<>();
                            game.extern_files(extern_files,resezip);
                        }
                        else gpx.setwithgame(false);

                        // The old x zip is removed so that the existence check after GPXprepare
                        // only sees one built by this run.
                        Misc.givefile(nameuploadzip+"x").delete();
                        // The callback reaches the zip through nameuploadzip, the name this call
                        // returns.
                        nameuploadzip=gpx.GPXprepare(tuiles,extern_files,resezip,new ParamRunnable(null) {
                            @Override
                            public void run()
                            {
                                File file=Misc.givefile(nameuploadzip);
                                // The record size is the zip length, cast to int.
                                gpx.pref.parcours.size=(int)file.length();
                                // With no code the package stays local and end runs.
                                if (gpx.pref.parcours.code.isEmpty())
                                {
                                    if (DivPro.end!=null) DivPro.end.run();
                                    return;
                                }

                                // Without a connection nothing is uploaded, and end still runs
                                // after the alert.
                                if (!Misc.testconnexion())
                                {
                                    Alert.alertesimple(activity.getResources().getString(R.string.txt_avis3),activity.getResources().getString(R.string.txt_avis21));
                                    if (DivPro.end!=null) DivPro.end.run();
                                    return;
                                }

                                // When an x zip was built, the user chooses. Yes uploads the main
                                // zip, then the x zip, then registers the code. No uploads only
                                // the main zip before registering.
                                if (Misc.givefile(nameuploadzip+"x").exists())
                                {
                                    Alert.initboutons(activity.getResources().getString(R.string.txt_gene2),activity.getResources().getString(R.string.txt_gene3), null);
                                    Alert.alerte(activity.getResources().getString(R.string.txt_avis3), "Uploader le ZIP media de nouveau ?", 2, new ParamRunnable(null) {
                                        @Override
                                        public void run() {
                                            final File file=Misc.givefile(nameuploadzip);

                                            // Uploads are chained through callbacks, so each one
                                            // starts only after the previous has finished.
                                            GCSTask ut = new GCSTask(activity,admindir+"/",nameuploadzip,file,0,0,new ParamRunnable(null) {
                                                @Override
                                                public void run() {

                                                    final File filex=Misc.givefile(nameuploadzip+"x");

                                                    GCSTask ut = new GCSTask(activity,admindir+"/",nameuploadzip+"x",filex,0,0,new ParamRunnable(null) {
                                                        @Override
                                                        public void run() {
                                                            creecode(gpx);
                                                        }
                                                    });
                                                    ut.execute();
                                                }
                                            });
                                            ut.execute();
                                        }
                                    }, new ParamRunnable(null) {
                                        @Override
                                        public void run() {
                                            final File file=Misc.givefile(nameuploadzip);

                                            GCSTask ut = new GCSTask(activity,admindir+"/",nameuploadzip,file,0,0,new ParamRunnable(null) {
                                                @Override
                                                public void run() {
                                                    creecode(gpx);
                                                }
                                            });
                                            ut.execute();
                                        }
                                    });
                                }
                                else
                                {
                                    // With no x zip, the main zip is uploaded and the code is then
                                    // registered.
                                    GCSTask ut = new GCSTask(activity,admindir+"/",nameuploadzip,file,0,0,new ParamRunnable(null) {
                                        @Override
                                        public void run() {
                                            creecode(gpx);
                                        }
                                    });
                                    ut.execute();
                                }

                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Builds and uploads a package flagged with setwithsav, with no game and no extra files, then
     * runs end once the upload finishes. No code is checked or registered.
     */
    public void validepreparegpxsav(View v,final GPX gpx, Admin admin, final Runnable end)
    {
        rootview=v;
        admindir=admin.dir;
        this.end=end;
        Misc.openprogressdialog("Working...");

        gpx.setwithsav(true);
        ArrayList<FileToZip> extern_files=new ArrayList<>();
        gpx.setwithgame(false);

        nameuploadzip=gpx.GPXprepare(tuiles,extern_files,null,new ParamRunnable(null) {
            @Override
            public void run()
            {
                final File file=Misc.givefile(nameuploadzip);

                GCSTask ut = new GCSTask(activity,admindir+"/",nameuploadzip,file,0,0,new ParamRunnable(null) {
                    @Override
                    public void run() {
                        if (DivPro.end!=null) DivPro.end.run();
                    }
                });
                ut.execute();
            }
        });
    }






    /**
     * Recognises tile zips by name: a .zip whose first three letters are one of the six prefixes
     * createtuilezip uses. Example: osm15#3#4.zip matches, Loop.zip does not.
     */
    private boolean istuilesname(String nom)
    {
        if (nom.endsWith(".zip")&&(nom.startsWith("otm")||nom.startsWith("osm")||nom.startsWith("ocm")||nom.startsWith("gnm")||nom.startsWith("grm")||nom.startsWith("gpm"))) return true;
        return false;
    }

    /**
     * Builds fichier from a storage listing whose entries read path/name#size. A first pass counts
     * the zip, zipx, apk, mp4 and mp3 entries; a second fills one row for each, in listing order.
     * Returns the summed size of the zip and zipx entries, or -1 for a null listing, and leaves
     * fichier null when nothing matches.
     */
    private long initlistzipGCS(List<String> list1)
    {
        fichier=null;

        if (list1==null) return -1;

        long total=0;

        int tailleres=0;
        for (int i=0;i<list1.size();i++)
        {
            int taille=0;
            String nom="";
            // The size is taken after the last #, so names that contain # themselves still parse.
            // Example: dir/osm15#3#4.zip#2048 gives osm15#3#4.zip and 2048. An entry with no #
            // gets size 0.
            int indice=list1.get(i).lastIndexOf("#");
            if (indice>=0)
            {
                nom=list1.get(i).substring(0,indice);
                taille=Integer.valueOf(list1.get(i).substring(indice+1));
            }
            else nom=list1.get(i);

            // Only the part after the last slash is kept as the displayed name.
            indice=nom.lastIndexOf("/");
            if (indice>=0) nom=nom.substring(indice+1);

            // Tile zips also end in .zip, so they appear in this list beside route zips.
            if (nom.endsWith(".zip")||nom.endsWith(".zipx"))
            {
                tailleres++;
                total+=taille;
            }
            // These media types get a row but add nothing to the total.
            if (nom.endsWith(".apk")||nom.endsWith(".mp4")||nom.endsWith(".mp3")) tailleres++;
        }
        // Nothing listable: the total is returned with fichier still null, which gestionzipGCS
        // reports as an empty folder.
        if (tailleres<1) return total;

        fichier = new Fichier[tailleres];

        // The name list file is deleted and rewritten with the zip names of this listing.
        File listfile=Misc.givefile("@listzip.txt");
        listfile.delete();

        int cpt=0;
        for (int i=0;i<list1.size();i++)
        {
            int taille=0; String nom="";
            int indice=list1.get(i).lastIndexOf("#");
            if (indice>=0)
            {
                nom=list1.get(i).substring(0,indice);
                taille=Integer.valueOf(list1.get(i).substring(indice+1));
            }
            else nom=list1.get(i);

            indice=nom.lastIndexOf("/");
            if (indice>=0) nom=nom.substring(indice+1);

            if (nom.endsWith(".zip")||nom.endsWith(".zipx"))
            {
                Misc.ecrirefichierexterne(listfile,nom);

                fichier[cpt] = new Fichier();
                fichier[cpt].text=nom;
                // Grouping pattern: 2048 shows as 2,048 under an English locale.
                DecimalFormat dec=new DecimalFormat("###,###,###,###.##");
                fichier[cpt].text2=dec.format(taille)+" bytes";
                fichier[cpt].coul=Color.LTGRAY;
                fichier[cpt].nameimg="btn_download.png";
                // obj keeps the full listing entry, path and size included.
                fichier[cpt].obj=list1.get(i);
                fichier[cpt].size=taille;
                fichier[cpt].nameimg2="btn_effacer.png";

                // Only zip rows get a second button. It confirms, closes the popup, runs a GCSTask
                // with code 3 on the row name, then reopens the listing with the stored end and
                // exit.
                fichier[cpt].call=new ParamRunnable(null) {
                    @Override
                    public void run() {
                        Fichier buf=(Fichier)param;
                        Alert.alerte(activity.getResources().getString(R.string.txt_avis3),activity.getResources().getString(R.string.txt_delgpxi)+"\n"+buf.text, 2, new ParamRunnable(buf) {
                            @Override
                            public void run() {
                                Fichier buf=(Fichier)param;
                                MainActivity.popup.close();
                                GCSTask gt=new GCSTask(activity, admindir+"/",buf.text,null,3,0,new ParamRunnable(null) {
                                    @Override
                                    public void run() {
                                        gestionzipGCS(admindir,end,exit);
                                    }
                                });
                                gt.execute();
                            }
                        }, null);
                    }
                };
                cpt++;
            }
            // apk, mp4 and mp3 rows have no second button.
            if (nom.endsWith(".apk")||nom.endsWith(".mp4")||nom.endsWith(".mp3"))
            {
                fichier[cpt] = new Fichier();
                fichier[cpt].text=nom;
                DecimalFormat dec=new DecimalFormat("###,###,###,###.##");
                fichier[cpt].text2=dec.format(taille)+" octets";
                fichier[cpt].coul=Color.LTGRAY;
                fichier[cpt].nameimg="btn_download.png";
                fichier[cpt].obj=list1.get(i);
                fichier[cpt].size=taille;
                cpt++;
            }
        }

        return total;
    }

    /**
     * Lists the admin storage folder and shows the zip and media rows in a popup whose title gives
     * the zip total in Mb. end becomes the row-tap callback, and exit runs when there is no
     * connection or nothing to show.
     */
    public void gestionzipGCS(String admindir, final Runnable end, Runnable exit)
    {
        // this.admindir, this.end and this.exit are the static fields, so the row delete callbacks
        // reuse these values when they reopen the list.
        this.admindir=admindir;
        this.end=end;
        this.exit=exit;

        if (!Misc.testconnexion())
        {
            Alert.alertesimple(activity.getResources().getString(R.string.txt_avis3),activity.getResources().getString(R.string.txt_avis21));
            if (exit!=null) exit.run();
            return;
        }

        // With code 2 the GCSTask hands back the folder entries as a List of strings in param.
        GCSTask gt=new GCSTask(activity,admindir+"/",null, null,2,0,new ParamRunnable(null) {
            @Override
            public void run()
            {
                List<String> list1=(List<String>)param;

                long taille=initlistzipGCS(list1);

                // fichier null covers both a null listing and a listing with no matching names.
                if (fichier==null)
                {
                    Alert.alertesimple(activity.getResources().getString(R.string.txt_avis3),activity.getResources().getString(R.string.txt_avis14));
                    if (DivPro.exit!=null) DivPro.exit.run();
                    return;
                }

                MainActivity.popup=new Popup();
                MainActivity.popup.liste=fichier;
                MainActivity.popup.init(2,DivPro.end, true, 0, R.drawable.dialog_bg, 0);
                // Integer division by 1024*1024: 5,242,880 bytes show as 5 Mb, and anything under
                // 1,048,576 shows as 0.
                MainActivity.popup.titre(activity.getResources().getString(R.string.choose_2)+" ("+taille/(1024*1024)+" Mb)");
                MainActivity.popup.execute();
            }
        });
        gt.execute();
    }

    /**
     * Tests one listing entry, path/prefixZ#X#Y.zip#size, as a tile zip. It returns false for
     * other names, for names without two #, and, for non-admins, when the png for that tile
     * already exists locally. When fichtile is given, it also fills that row's label, size and
     * text.
     */
    private boolean istuilesfile(String nom, Fichier fichtile)
    {
        int taille=0;
        int indice=nom.lastIndexOf("#");
        if (indice>=0)
        {
            // Example: dir/osm15#3#4.zip#5000 gives size 5000 and, once the path is dropped,
            // osm15#3#4.zip.
            taille=Integer.valueOf(nom.substring(indice+1));
            nom=nom.substring(0,indice);
        }
        indice=nom.lastIndexOf("/");
        if (indice>=0) nom=nom.substring(indice+1); // nom du zip

        if (!istuilesname(nom)) return false;

        indice=nom.indexOf("#");
        // Both # separators must be present before any number is parsed.
        if (indice<0) return false;
        int indice2=nom.indexOf("#",indice+1);
        if (indice2<0) return false;

        // The zoom level is the digits between the three-letter prefix and the first #, here 15. x
        // and y follow, and y ends before .zip.
        int level=Integer.valueOf(nom.substring(3,indice));
        int xtuile=Integer.valueOf(nom.substring(indice+1,indice2));
        int ytuile=Integer.valueOf(nom.substring(indice2+1,nom.length()-4));

        // Local png path: osm15#3#4.zip maps to tilesosm/tiles15#3#4.png, using the second prefix
        // letter, which differs for each of the six prefixes.
        String nomfichier="tiles"+nom.substring(0,3)+"/tile"+nom.substring(1,2)+level+"#"+xtuile+"#"+ytuile+".png";

        File f=Misc.givefile(nomfichier);

        // Non-admins are not offered tiles they already have.
        if (!isadmin&&f.exists()) return false;

        if (fichtile!=null)
        {
            Tuiles.latlngtuiles(level,xtuile,ytuile);

            // Admin listings also enter the tile index as present files with level 6, parsed from
            // obj starting at its sixth character.
            if (isadmin)
            {
                Tuile tuile=new Tuile();
                tuile.parsetuileszip(((String)fichtile.obj).substring(5));
                tuile.level=6;
                tuile.existfile=true;
                Tuiles.addjsonfiletuiles(tuile);
            }
            fichtile.text=null;
            DecimalFormat dec=new DecimalFormat("###,###,###,###.##");
            fichtile.text2=dec.format(taille)+" octets";
            if (nom.startsWith("otm")) fichtile.text2+="  OpenTopoMap";
            if (nom.startsWith("osm")) fichtile.text2+="  OpenStreetMap";
            if (nom.startsWith("ocm")) fichtile.text2+="  OpenCycleMap";
            fichtile.text2+="\n"+nom.substring(0,nom.length()-4);
            fichtile.size=taille;
            // The row text is rebuilt as prefix, level, x, y and .zip, the form that
            // displaytuilefile and onmarkerclicktuiles parse.
            fichtile.text=nom.substring(0,3)+level+"#"+xtuile+"#"+ytuile+".zip";
        }
        return true;
    }

    /**
     * Builds fichier from the tile zips in a listing in three passes. It counts the matches,
     * creates one row per match with its listing entry in obj, then fills each row through
     * istuilesfile in the same order. Returns false, with fichier null, for a null listing or when
     * no tiles match.
     */
    private boolean initlisttuileszipGCS(List<String> list1)
    {
        fichier=null;

        if (list1==null) return false;

        int tailleres=0;
        for (int i=0;i<list1.size();i++)
        {
            if (istuilesfile(list1.get(i),null)) tailleres++;
        }
        if (tailleres<1) return false;

        fichier = new Fichier[tailleres];
        Fichier fichtile=new Fichier();

        int cpt=0;
        for (int i=0;i<list1.size();i++)
        {
            if (istuilesfile(list1.get(i),null))
            {
                // A new Fichier is made only while rows remain, so the last match does not leave a
                // spare one.
                fichier[cpt]=fichtile;
                fichier[cpt].coul=Color.LTGRAY;
                fichier[cpt].nameimg="btn_download.png";
                fichier[cpt].obj=list1.get(i); // nom du zip
                cpt++;
                if (cpt>=fichier.length) break;
                fichtile=new Fichier();
            }
        }
        // Matches are found again in the same order, so cpt pairs each entry with the row created
        // for it in the previous pass.
        cpt=0;
        for (int i=0;i<list1.size();i++)
        {
            if (istuilesfile(list1.get(i),fichier[cpt]))
            {
                cpt++;
                if (cpt>=fichier.length) break;
            }
        }
        return true;
    }

    /**
     * Lists the admin storage folder as tile zips and runs end when at least one is found;
     * otherwise it shows txt_avis14. admin sets the static isadmin that istuilesfile reads.
     */
    public void gestiontuileszipGCS(View v, String admindir, final Runnable end, boolean admin)
    {
        rootview=v;
        this.admindir=admindir;
        this.end=end;
        isadmin=admin;

        GCSTask gt=new GCSTask(activity,admindir+"/",null, null,2,0,new ParamRunnable(null) {
            @Override
            public void run()
            {
                if (initlisttuileszipGCS((List<String>)param))
                {
                    if (DivPro.end!=null) DivPro.end.run();
                }
                else Alert.alertesimple(activity.getResources().getString(R.string.txt_avis3),activity.getResources().getString(R.string.txt_avis14));
            }
        });
        gt.execute();
    }

    /**
     * Centres the map, then drops one marker per fichier row at its tile position: blue when the
     * tile png is already on the device, red when it is not. Each marker is tagged with its row
     * for onmarkerclicktuiles.
     */
    public void displaytuilefile(double latitude, double longitude)
    {
        Carte.gotopoint(latitude,longitude,4,0,3);

        // With no listing the map is moved but nothing is drawn.
        if (fichier==null) return;
        // The marker array is replaced, sized to the row count.
        Carte.mapmarker=new Marker[fichier.length];

        for (int i=0;i<fichier.length;i++)
        {
            String nom=fichier[i].text;
            int indice=nom.indexOf("#");
            // A row text without two # ends the loop, leaving later markers unset.
            if (indice<0) return;
            int indice2=nom.indexOf("#",indice+1);
            if (indice2<0) return;

            int level=Integer.valueOf(nom.substring(3,indice));
            int xtuile=Integer.valueOf(nom.substring(indice+1,indice2));
            int ytuile=Integer.valueOf(nom.substring(indice2+1,nom.length()-4));

            String nomfichier="tiles"+nom.substring(0,3)+"/tile"+nom.substring(1,2)+level+"#"+xtuile+"#"+ytuile+".png";

            File f=Misc.givefile(nomfichier);

            // The marker goes at the position latlngtuiles returns for the tile's level, x and y.
            LatLng latlng=Tuiles.latlngtuiles(level,xtuile,ytuile);

            Carte.mapmarker[i] = Carte.gmap.addMarker(new MarkerOptions()
                    .title(fichier[i].text).snippet(fichier[i].text2).position(latlng));
            Carte.mapmarker[i].setTag(fichier[i]);
            Carte.mapmarker[i].setDraggable(false);
            if (f.exists())
            {
                // onmarkerclicktuiles treats size 0 as already present and offers deletion instead
                // of download.
                fichier[i].size=0;  //indique que le fichier existe
                Carte.markeronmap(Carte.mapmarker[i], 0.5f, null, Color.BLUE);
            }
            else Carte.markeronmap(Carte.mapmarker[i], 0.5f, null, Color.RED);
        }
    }

	/**
	 * Zips the tile at zoom, x, y with every sub-tile of the next nbtuiles-1 levels, then uploads
	 * the zip. Level n adds 2^n by 2^n tiles, so nbtuiles 7 gives 1+4+16+64+256+1024+4096 = 5461
	 * files. The work runs on a new thread; dialog and upload steps are posted back to the UI
	 * thread.
	 */
	private void createtuilezip(final int x, final int y, final int zoom, final int nbtuiles) {
		Misc.openprogressdialog("En cours...");
		new Thread() {
			public void run() {
				List<FileToZip> fichiers = new ArrayList<FileToZip>();
				int tilesystem;
				String prefixe;
				File destination;
				// The map mode picks the tile system and the three-letter prefix. Modes 0 to 4 map
				// one to one, and any other mode uses system 5 with otm.
				switch (Carte.mode_carte) {
				case 0:
					tilesystem = 0;
					prefixe = "gnm";
					break;
				case 1:
					tilesystem = 1;
					prefixe = "grm";
					break;
				case 2:
					tilesystem = 2;
					prefixe = "gpm";
					break;
				case 3:
					tilesystem = 3;
					prefixe = "osm";
					break;
				case 4:
					tilesystem = 4;
					prefixe = "ocm";
					break;
				default:
					tilesystem = 5;
					prefixe = "otm";
					break;
				}
				String tile = Carte.tilefile(false, tilesystem, zoom, x, y);
				destination = Misc.givefile(tile);
				fichiers.add(new FileToZip(destination, null));
				// Sub-tiles of the following zoom levels
				for (int n = 1; n < nbtuiles; n++) {
					int puissance = (int) Math.pow(2, n);
					for (int dx = 0; dx < puissance; dx++)
						for (int dy = 0; dy < puissance; dy++) {
							// Children keep the parent's corner scaled by 2^n: x 3 at n 1 gives xt
							// 6 and 7.
							int xt = dx + x * puissance;
							int yt = dy + y * puissance;
							// With usesdcard set, tiles are read from the second external files
							// dir, falling back to the primary one when the tile is not there.
							if (Tuiles.usesdcard) {
								String nom = Carte.tilefile(false, tilesystem, zoom + n, xt, yt);
								File[] sddirs = activity.getExternalFilesDirs("");
								destination = new File(sddirs[1], nom);
								if (!destination.exists()) destination = new File(activity.getExternalFilesDir(""),
										nom);
							} else {
								tile = Carte.tilefile(false, tilesystem, zoom + n, xt, yt);
								destination = Misc.givefile(tile);
							}
							fichiers.add(new FileToZip(destination, null));
						}
				}
				// The name format prefix+zoom#x#y.zip is parsed back in onmarkerclicktuiles, so
				// the prefix must stay 3 letters.
				// Local, so a second tile zip started meanwhile doesn't change this one's name.
				final String nameuploadzip = prefixe + zoom + "#" + x + "#" + y + ".zip";
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Misc.msgprogressdialog("Creating zip file...");
					}
				});
				// Zipping runs on the worker thread, between the two UI posts.
				Misc.zip(fichiers, "/", nameuploadzip);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Misc.closeprogressdialog();
						final File destination = Misc.givefile(nameuploadzip);
						// Without a connection the zip is left on the device and not uploaded.
						if (!Misc.testconnexion()) {
							Alert.alertesimple(
									activity.getResources().getString(R.string.txt_avis3),
									activity.getResources().getString(R.string.txt_avis21));
							return;
						}
						GCSTask task = new GCSTask(activity, admindir + "/", nameuploadzip, destination,
								0, 0, new ParamRunnable(null) {
									@Override
									public void run() {
										// The local zip is removed once the upload callback runs.
										Misc.givefile(nameuploadzip).delete();
									}
								});
						task.execute();
					}
				});
			}
		}.start();
	}

	/**
	 * Handles a map tap in tile mode. The tap is converted to tile coordinates at the current
	 * camera zoom. If the tile zip is on the cloud, deletion is offered. If tuile.bad is 0, zip
	 * and upload is offered. Otherwise download is offered, and refusing it leads to a chain of
	 * upload and map background prompts.
	 */
	public void onmapclicktuiles(final LatLng latlng, final String admindir) {
		final double latitude = latlng.latitude;
		final double longitude = latlng.longitude;
		// The camera zoom is truncated, so 15.7 becomes 15.
		final int zoom = (int) Carte.campos.zoom;
		DivPro.admindir = admindir;
		// Tile coordinates of the clicked point at the current zoom
		int width = (int) Math.pow(2.0, zoom);
		// Web Mercator tile formula. Example: latitude 0 and longitude 0 at zoom 1 give width 2, x
		// 1 and y 1, since tan 0 + 1/cos 0 is 1 and its log is 0.
		final int x = (int) (((longitude + 180) / 360) * width);
		double latrad = latitude * Math.PI / 180;
		final int y = (int) (width * (1 - (Math.log(Math.tan(latrad) + 1 / Math.cos(latrad)) / Math.PI)) / 2);
		// Tile index entry for this tile, or null when the index has none.
		final Tuile tuile = Tuiles.existjsontuiles(zoom, x, y);
		if (tuile != null && tuile.existfile) {
			String message = "Zoom : " + zoom + "\nX : " + x + "\nY : " + y
					+ "\nFichier existant sur le cloud.\nSupprimer les tuiles ?";
			Alert.alerte(activity.getResources().getString(R.string.txt_avis3), message, 2, new ParamRunnable(
					null) {
				@Override
				public void run() {
					Misc.openprogressdialog(activity.getResources().getString(R.string.texte_encours));
					// Deletion runs on its own thread over 7 levels from the tapped tile.
					tuiles.initnbtuiles(tuile.level, 1, 1);
					new Thread() {
						public void run() {
							tuiles.deltuiles(x, y, 1, 1, zoom, 7);
						}
					}.start();
				}
			}, null);
		} else {
			if (tuile != null && tuile.bad == 0) {
				String message = "Zoom : " + zoom + "\nX : " + x + "\nY : " + y + "\nSauver et uploader des tuiles ?";
				Alert.alerte(activity.getResources().getString(R.string.txt_avis3), message, 2,
						new ParamRunnable(null) {
							@Override
							public void run() {
								createtuilezip(x, y, zoom, 7);
							}
						}, null);
			} else {
				String message;
				// An unknown tile asks a plain download question; a known one also shows its Reste
				// value, tuile.bad.
				if (tuile == null) message = "Zoom : " + zoom + "\nX : " + x + "\nY : " + y + "\nTélécharger des tuiles ?";
				else
					message = "Zoom : " + zoom + "\nX : " + x + "\nY : " + y + "\nReste : " + tuile.bad
							+ "\nTélécharger des tuiles ?";
				Alert.alerte("", message, 2, new ParamRunnable(null) {
					@Override
					public void run() {
						Misc.openprogressdialog(activity.getResources().getString(R.string.texte_encours));
						// Download prepares the index entry, then loads the tile and 7 levels
						// below it on a worker thread.
						tuiles.initnbtuiles(6, 1, 1);
						new Thread() {
							public void run() {
								Tuiles.beforeaddjsontuiles(zoom, x, y, 6);
								tuiles.loadtuiles(x, y, zoom, 7, 1, 1, -1);
							}
						}.start();
					}
				}, new ParamRunnable(null) {
					@Override
					public void run() {
						String message = "Zoom : " + zoom + "\nX : " + x + "\nY : " + y + "\nSauver et uploader des tuiles ?";
						Alert.alerte("", message, 2, new ParamRunnable(null) {
							@Override
							public void run() {
								createtuilezip(x, y, zoom, 7);
							}
						}, new ParamRunnable(null) {
							@Override
							public void run() {
								String message = "Zoom : " + zoom + "\nX : " + x + "\nY : " + y + "\nCréer un fond de carte ?";
								Alert.alerte("", message, 2, new ParamRunnable(null) {
									@Override
									public void run() {
										final String message = "Nombre de tuiles en largeur :";
										Alert.alertesaisie("", message, 2, "", "", new ParamRunnable(null) {
											@Override
											public void run() {
												activity.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														final String saisie = (String) param;
														// The width must be an integer from 1 to 20;
														// anything else ends the chain silently. The height
														// below follows the same rule.
														if (!Misc.isinteger(saisie)) return;
														final int nbtuilew = Integer.parseInt(saisie);
														if (nbtuilew < 1 || nbtuilew > 20) return;
														String message = "Nombre de tuiles en hauteur :";
														Alert.alertesaisie("", message, 2, "", "", new ParamRunnable(null) {
															@Override
															public void run() {
																activity.runOnUiThread(new Runnable() {
																	@Override
																	public void run() {
																		final String saisie = (String) param;
																		if (!Misc.isinteger(saisie)) return;
																		final int nbtuileh = Integer.parseInt(saisie);
																		if (nbtuileh < 1 || nbtuileh > 20) return;
																		Misc.openprogressdialog(activity.getResources()
																				.getString(R.string.texte_encours));
																		new Thread() {
																			public void run() {
																				// Loads a block of nbtuilew by nbtuileh tiles at the
																				// tapped tile on a worker thread.
																				tuiles.loadmaptuiles(x, y, zoom, nbtuilew,
																						nbtuileh);
																			}
																		}.start();
																	}
																});
															}
														}, null, null);
													}
												});
											}
										}, null, null);
									}
								}, null);
							}
						});
					}
				});
			}
		}
	}

	/**
	 * Handles a tap on a tile marker. Size 0, set by displaytuilefile, means the tile is on the
	 * device, so deletion is offered. Otherwise the zip is downloaded from admindir and unzipped
	 * by rgcsloadtuiles.
	 */
	public void onmarkerclicktuiles(final Marker marker, final String admindir, final boolean isadmin) {
		Fichier fichier = (Fichier) marker.getTag();
		DivPro.admindir = admindir;
		DivPro.isadmin = isadmin;
		if (fichier.size == 0) {
			String message = "Le fond de carte est déjà présent, voulez-vous supprimer les tuiles?";
			Alert.alerte("", message, 2, new ParamRunnable(fichier) {
				@Override
				public void run() {
					// File name: 3-letter prefix followed by zoom#x#y.zip
					String text = ((Fichier) param).text;
					int indexg = text.indexOf("#");
					if (indexg < 0) return;
					int indexg2 = text.indexOf("#", indexg + 1);
					if (indexg2 < 0) return;
					// Example: osm15#3#4.zip gives zoom 15, x 3, y 4. y stops four characters
					// before the end to drop .zip.
					final int zoom = Integer.valueOf(text.substring(3, indexg));
					final int x = Integer.valueOf(text.substring(indexg + 1, indexg2));
					final int y = Integer.valueOf(text.substring(indexg2 + 1, text.length() - 4));
					Misc.openprogressdialog(activity.getResources().getString(R.string.texte_encours));
					tuiles.initnbtuiles(6, 1, 1);
					new Thread() {
						public void run() {
							tuiles.deltuiles(x, y, 1, 1, zoom, 7);
						}
					}.start();
				}
			}, null);
		} else {
			String filedest = fichier.text;
			int size = fichier.size;
			File destfile = Misc.givefile(filedest);
			try {
				// An empty target file is created first; a failure is ignored and the download
				// still starts.
				destfile.createNewFile();
			} catch (IOException e) {
			}
			String adminpath = admindir + "/" + filedest;
			// Code 1 with the expected size. Here the folder goes into the path argument and the
			// first argument is empty.
			GCSTask task = new GCSTask(activity, "", adminpath, destfile, 1, size, rgcsloadtuiles);
			task.execute();
		}
	}

	/**
	 * Prefills the save dialog with the file name without .gpx and the current description. The
	 * track checkbox is shown only when enbase is true.
	 */
	public void initsavedialog(final View root, final GPX gpx, boolean enbase) {
		rootview = root;
		String name = gpx.filename;
		if (name.endsWith(".gpx")) name = name.substring(0, name.length() - 4);
		EditText edittext = (EditText) rootview.findViewById(R.id.editname);
		edittext.setText(name);
		edittext = (EditText) rootview.findViewById(R.id.editdesc);
		if (gpx.desc != null) edittext.setText(gpx.desc);
		CheckBox cb = (CheckBox) rootview.findViewById(R.id.savetrk);
		if (enbase) cb.setVisibility(View.VISIBLE);
		else cb.setVisibility(View.INVISIBLE);
	}

	/**
	 * Reads the save dialog into gpx and starts saving. The name loses its accents and gains .gpx,
	 * and a name that givefile cannot map aborts with false. Otherwise it opens a progress dialog
	 * and returns true once saving has been started.
	 */
	public boolean validersave(final View root, final GPX gpx, final Game game, final Admin admin) {
		final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		rootview = root;
		EditText et = (EditText) rootview.findViewById(R.id.editname);
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
		String filename = Misc.removeaccents(et.getText().toString());
		// Example: Loop becomes Loop.gpx; Loop.gpx is left as is.
		if (!filename.endsWith(".gpx")) filename += ".gpx";
		File file = Misc.givefile(filename);
		if (file == null) {
			Alert.alertesimple(activity.getResources().getString(R.string.txt_avis3),
					activity.getResources().getString(R.string.txt_avis20));
			EditText edittext = (EditText) rootview.findViewById(R.id.editname);
			// The field gets the name back without the suffix so the user can correct it.
			edittext.setText(filename.substring(0, filename.length() - 4));
			return false;
		}
		String oldname = gpx.filename;
		// gpx.filename changes before any saving, while oldname keeps the previous name for the
		// media copy.
		gpx.filename = filename;
		et = (EditText) rootview.findViewById(R.id.editdesc);
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
		gpx.desc = et.getText().toString();
		Misc.openprogressdialog(activity.getResources().getString(R.string.texte_encours));
		if (admin.isgameok() && !game.isempty()) {
			game.save(gpx.filename, admin.isgameok());
			// Renaming copies the game media from the old bare name to the new one, for example
			// from Loop to Lake.
			if (!oldname.equalsIgnoreCase(filename))
				game.copymedia(filename.substring(0, filename.length() - 4), oldname.substring(0, oldname.length() - 4));
		}
		if (admin.isadmin()) gpx.GPXreduce();
		// Admins who tick the track box go through savegpxthread(true); everyone else goes through
		// GPXaltitudes.
		if (admin.isadmin() && ((CheckBox) rootview.findViewById(R.id.savetrk)).isChecked()) gpx.savegpxthread(true);
		else gpx.GPXaltitudes();
		return true;
	}

	/**
	 * Enables or disables the three route sub-options.
	 */
	private void enablegrouproute(boolean enable) {
		((RadioButton) rootview.findViewById(R.id.radio21)).setEnabled(enable);
		((RadioButton) rootview.findViewById(R.id.radio22)).setEnabled(enable);
		((RadioButton) rootview.findViewById(R.id.radio23)).setEnabled(enable);
	}

	/**
	 * Enables or disables the four main point-type radios.
	 */
	private void enablegroup(boolean enable) {
		((RadioButton) rootview.findViewById(R.id.radio1)).setEnabled(enable);
		((RadioButton) rootview.findViewById(R.id.radio2)).setEnabled(enable);
		((RadioButton) rootview.findViewById(R.id.radio4)).setEnabled(enable);
		((RadioButton) rootview.findViewById(R.id.radio5)).setEnabled(enable);
	}

	/**
	 * Switches the link area between sequence mode and link mode. With xchange true it rebuilds
	 * the area for seq and shows the matching rows. With xchange false it acts only when the
	 * visible area does not match seq: the link is cleared, then the area is rebuilt.
	 */
	private void enablesequence(final boolean seq, boolean xchange, Game game) {
		RelativeLayout relseq = (RelativeLayout) rootview.findViewById(R.id.relseq);
		FrameLayout flien = (FrameLayout) rootview.findViewById(R.id.flien);
		if (xchange) {
			if (seq) {
				game.init_etiqonlylist();
				Spinner spinner = (Spinner) rootview.findViewById(R.id.spinnerseq);
				ArrayAdapter<String> adaptateur = new ArrayAdapter<String>(activity, R.layout.spinner_list_item,
						game.etiqlist);
				adaptateur.setDropDownViewResource(R.layout.spinner_item);
				spinner.setAdapter(adaptateur);
				// The stored link preselects its game label.
				if (MainActivity.currentwpt.link != null) spinner.setSelection(adaptateur
						.getPosition(MainActivity.currentwpt.link));
				((TextView) rootview.findViewById(R.id.lien)).setText(activity.getResources().getString(
						R.string.rsc_seq));
			} else {
				TextView tv = (TextView) rootview.findViewById(R.id.editlien);
				if (MainActivity.currentwpt.link != null) {
					String link = MainActivity.currentwpt.link;
					// A leading # marks preload: #guide.gpx shows guide.gpx with the preload box
					// ticked, and getdataofpoi adds the # back.
					if (link.startsWith("#")) {
						tv.setText(link.substring(1));
						((CheckBox) rootview.findViewById(R.id.cbpreload)).setChecked(true);
					} else {
						tv.setText(MainActivity.currentwpt.link);
						((CheckBox) rootview.findViewById(R.id.cbpreload)).setChecked(false);
					}
				} else {
					tv.setText("");
				}
				((TextView) rootview.findViewById(R.id.lien)).setText(activity.getResources().getString(
						R.string.rsc_lien)
						+ " (GPX)");
			}
			if (seq) {
				relseq.setVisibility(View.VISIBLE);
				flien.setVisibility(View.GONE);
				((LinearLayout) rootview.findViewById(R.id.llcomment)).setVisibility(View.GONE);
			} else {
				relseq.setVisibility(View.GONE);
				flien.setVisibility(View.VISIBLE);
				((LinearLayout) rootview.findViewById(R.id.llcomment)).setVisibility(View.VISIBLE);
			}
		} else {
			if (seq) {
				// The link area is visible while sequence is wanted, so the old link is cleared
				// before the rebuild.
				if (flien.getVisibility() == View.VISIBLE) {
					MainActivity.currentwpt.link = null;
					enablesequence(seq, true, game);
				}
			} else {
				if (relseq.getVisibility() == View.VISIBLE) {
					MainActivity.currentwpt.link = null;
					enablesequence(seq, true, game);
				}
			}
		}
	}

	
	/**
	 * Copies the Gironde form into currentpointsav: the follow-up state for every type, then the
	 * fields that type shows, then the ticked boxes. Type 2 also stores its jalon in memojalon.
	 */
	private void validewpt2()
	{
		Spinner spinner1=(Spinner)rootview.findViewById(R.id.spinnersuivi);
		// Every type reads suivi.
		currentpointsav.suivi = spinner1.getItemAtPosition(spinner1.getSelectedItemPosition()).toString();
		
		switch(currentpointsav.type){
		case 0:
			spinner1=(Spinner)rootview.findViewById(R.id.spinnertypo);
			currentpointsav.typologie = spinner1.getItemAtPosition(spinner1.getSelectedItemPosition()).toString();		
			break;
		
		case 1:
			spinner1=(Spinner)rootview.findViewById(R.id.spinnertypo);
			currentpointsav.typologie = spinner1.getItemAtPosition(spinner1.getSelectedItemPosition()).toString();		
			break;
		
		case 2:
			spinner1=(Spinner)rootview.findViewById(R.id.spinnertypo);
			currentpointsav.typologie = spinner1.getItemAtPosition(spinner1.getSelectedItemPosition()).toString();
			spinner1=(Spinner)rootview.findViewById(R.id.spinnernature);
			currentpointsav.nature = spinner1.getItemAtPosition(spinner1.getSelectedItemPosition()).toString();
			spinner1=(Spinner)rootview.findViewById(R.id.spinnerjalon);
			currentpointsav.jalon = spinner1.getItemAtPosition(spinner1.getSelectedItemPosition()).toString();
			memojalon=currentpointsav.jalon;			
			spinner1=(Spinner)rootview.findViewById(R.id.spinnerimplant);
			currentpointsav.implantation = spinner1.getItemAtPosition(spinner1.getSelectedItemPosition()).toString();		
			spinner1=(Spinner)rootview.findViewById(R.id.spinnerdirection);
			currentpointsav.direction = spinner1.getItemAtPosition(spinner1.getSelectedItemPosition()).toString();		
			spinner1=(Spinner)rootview.findViewById(R.id.spinneretat);
			currentpointsav.etat = spinner1.getItemAtPosition(spinner1.getSelectedItemPosition()).toString();	
			spinner1=(Spinner)rootview.findViewById(R.id.spinnercondimplant);
			currentpointsav.condimplant = spinner1.getItemAtPosition(spinner1.getSelectedItemPosition()).toString();	
			break;	
			
		case 3:
			spinner1=(Spinner)rootview.findViewById(R.id.spinnertypo);
			currentpointsav.typologie = spinner1.getItemAtPosition(spinner1.getSelectedItemPosition()).toString();
			spinner1=(Spinner)rootview.findViewById(R.id.spinnernature);
			currentpointsav.nature = spinner1.getItemAtPosition(spinner1.getSelectedItemPosition()).toString();			
			spinner1=(Spinner)rootview.findViewById(R.id.spinneretat);
			currentpointsav.etat = spinner1.getItemAtPosition(spinner1.getSelectedItemPosition()).toString();	
			currentpointsav.dimension=((EditText)rootview.findViewById(R.id.editdimension)).getText().toString();
			break;
		}
		
		//codes des cases cochées, séparés par #
		CheckBox check = (CheckBox)rootview.findViewById(R.id.cA11);
		// gironde2 is rebuilt from scratch as each ticked code followed by #. Example: A11 and
		// C4bis ticked give A11#C4bis#; no ticks give an empty string.
		currentpointsav.gironde2="";
		if (check.isChecked()) currentpointsav.gironde2+="A11#";
		check = (CheckBox)rootview.findViewById(R.id.cA12);
		if (check.isChecked()) currentpointsav.gironde2+="A12#";
		check = (CheckBox)rootview.findViewById(R.id.cA2);
		if (check.isChecked()) currentpointsav.gironde2+="A2#";
		check = (CheckBox)rootview.findViewById(R.id.cB1);
		if (check.isChecked()) currentpointsav.gironde2+="B1#";
		check = (CheckBox)rootview.findViewById(R.id.cB2);
		if (check.isChecked()) currentpointsav.gironde2+="B2#";
		check = (CheckBox)rootview.findViewById(R.id.cB3);
		if (check.isChecked()) currentpointsav.gironde2+="B3#";
		check = (CheckBox)rootview.findViewById(R.id.cB4);
		if (check.isChecked()) currentpointsav.gironde2+="B4#";
		check = (CheckBox)rootview.findViewById(R.id.cB5);
		if (check.isChecked()) currentpointsav.gironde2+="B5#";
		check = (CheckBox)rootview.findViewById(R.id.cC1);
		if (check.isChecked()) currentpointsav.gironde2+="C1#";
		check = (CheckBox)rootview.findViewById(R.id.cC2);
		if (check.isChecked()) currentpointsav.gironde2+="C2#";
		check = (CheckBox)rootview.findViewById(R.id.cC3);
		if (check.isChecked()) currentpointsav.gironde2+="C3#";
		check = (CheckBox)rootview.findViewById(R.id.cC4);
		if (check.isChecked()) currentpointsav.gironde2+="C4#";
		check = (CheckBox)rootview.findViewById(R.id.cC4bis);
		if (check.isChecked()) currentpointsav.gironde2+="C4bis#";
		check = (CheckBox)rootview.findViewById(R.id.cC5);
		if (check.isChecked()) currentpointsav.gironde2+="C5#";
		check = (CheckBox)rootview.findViewById(R.id.cC6);
		if (check.isChecked()) currentpointsav.gironde2+="C6#";
		check = (CheckBox)rootview.findViewById(R.id.cC7);
		if (check.isChecked()) currentpointsav.gironde2+="C7#";
		check = (CheckBox)rootview.findViewById(R.id.cC8);
		if (check.isChecked()) currentpointsav.gironde2+="C8#";
		check = (CheckBox)rootview.findViewById(R.id.cC9);
		if (check.isChecked()) currentpointsav.gironde2+="C9#";
		check = (CheckBox)rootview.findViewById(R.id.cC10);
		if (check.isChecked()) currentpointsav.gironde2+="C10#";
		check = (CheckBox)rootview.findViewById(R.id.cC11);
		if (check.isChecked()) currentpointsav.gironde2+="C11#";
	}
	
	private void validewpt3()
	{
		//si type=seine
		Spinner spinner1=(Spinner)rootview.findViewById(R.id.spinnerstatut);
		currentpointsavseine.STATUT = spinner1.getItemAtPosition(spinner1.getSelectedItemPosition()).toString();
		spinner1=(Spinner)rootview.findViewById(R.id.spinnertype);
		currentpointsavseine.TYPE = spinner1.getItemAtPosition(spinner1.getSelectedItemPosition()).toString();
		spinner1=(Spinner)rootview.findViewById(R.id.spinnersoustype);
		currentpointsavseine.SOUS_TYPE = spinner1.getItemAtPosition(spinner1.getSelectedItemPosition()).toString();
		// equalsIgnoreCase is needed because the lists spell it <None>.
		if (currentpointsavseine.SOUS_TYPE.equalsIgnoreCase("<none>")) 
			currentpointsavseine.SOUS_TYPE="";
		spinner1=(Spinner)rootview.findViewById(R.id.spinnermatiere);
		currentpointsavseine.MATIERE = spinner1.getItemAtPosition(spinner1.getSelectedItemPosition()).toString();
		if (currentpointsavseine.MATIERE.equalsIgnoreCase("<none>")) 
			currentpointsavseine.MATIERE="";
		spinner1=(Spinner)rootview.findViewById(R.id.spinneretatseine);
		currentpointsavseine.ETAT = spinner1.getItemAtPosition(spinner1.getSelectedItemPosition()).toString();
		spinner1=(Spinner)rootview.findViewById(R.id.spinnerproprietaire);
		currentpointsavseine.PROPRIETAIRE = spinner1.getItemAtPosition(spinner1.getSelectedItemPosition()).toString();
		spinner1=(Spinner)rootview.findViewById(R.id.spinnergestionnaire);
		currentpointsavseine.GESTIONNAIRE = spinner1.getItemAtPosition(spinner1.getSelectedItemPosition()).toString();
		spinner1=(Spinner)rootview.findViewById(R.id.spinnercouvert);
		currentpointsavseine.COUVERT = spinner1.getItemAtPosition(spinner1.getSelectedItemPosition()).toString();
		spinner1=(Spinner)rootview.findViewById(R.id.spinneraccespmr);
		currentpointsavseine.ACCES_PMR = spinner1.getItemAtPosition(spinner1.getSelectedItemPosition()).toString();
		spinner1=(Spinner)rootview.findViewById(R.id.spinnergratuit);
		currentpointsavseine.GRATUIT = spinner1.getItemAtPosition(spinner1.getSelectedItemPosition()).toString();
		
		String nombre=((EditText)rootview.findViewById(R.id.editcapacite)).getText().toString();
		// Example: 12 gives 12; an empty or text entry gives 0.
		if (Misc.isinteger(nombre)) currentpointsavseine.CAPACITE=Integer.valueOf(nombre);
		else currentpointsavseine.CAPACITE=0;
		nombre=((EditText)rootview.findViewById(R.id.editnombre)).getText().toString();
		if (Misc.isinteger(nombre)) currentpointsavseine.NOMBRE=Integer.valueOf(nombre);
		else currentpointsavseine.NOMBRE=0;
		
		// DATE is set to the moment of validation.
		currentpointsavseine.DATE=new Date();
		currentpointsavseine.SOURCE="Relev\u00e9 GPS";
	}
	
	private void validewpt4()
	{
		//si type=patrimoine
		Spinner spinner1=(Spinner)rootview.findViewById(R.id.spinnertypepat);
		currentpointsavpatrimoine.TYPE = spinner1.getItemAtPosition(spinner1.getSelectedItemPosition()).toString();
		spinner1=(Spinner)rootview.findViewById(R.id.spinnersoustypepat);
		currentpointsavpatrimoine.SOUS_TYPE = spinner1.getItemAtPosition(spinner1.getSelectedItemPosition()).toString();
		spinner1=(Spinner)rootview.findViewById(R.id.spinnerclassement);
		currentpointsavpatrimoine.CLASSEMENT = spinner1.getItemAtPosition(spinner1.getSelectedItemPosition()).toString();
		if (currentpointsavpatrimoine.CLASSEMENT.equalsIgnoreCase("<none>")) 
			currentpointsavpatrimoine.CLASSEMENT="";
		spinner1=(Spinner)rootview.findViewById(R.id.spinnerlabel);
		currentpointsavpatrimoine.LABEL = spinner1.getItemAtPosition(spinner1.getSelectedItemPosition()).toString();
		if (currentpointsavpatrimoine.LABEL.equalsIgnoreCase("<none>")) 
			currentpointsavpatrimoine.LABEL="";
		
		currentpointsavpatrimoine.NOM=((EditText)rootview.findViewById(R.id.editnompat)).getText().toString();
		currentpointsavpatrimoine.COMMUNE=((EditText)rootview.findViewById(R.id.editcommune)).getText().toString();
		
	}

    /**
     * Builds the Gironde form for currentpointsav.type 0 to 3. It highlights the type button,
     * shows only that type's rows, fills each spinner with that type's list, reselects stored
     * values, ticks the gironde2 boxes, and wires the other type buttons. bInitButtons true, used
     * after a type change, first clears the type-specific fields.
     */
    private void initbuttons2 (boolean bInitButtons, final GPX gpx) {
        ((Button)rootview.findViewById(R.id.jsontrace)).setBackgroundColor(Popup.activity.getResources().getColor(R.color.blanc));
        ((Button)rootview.findViewById(R.id.jsonrisk)).setBackgroundColor(Popup.activity.getResources().getColor(R.color.blanc));
        ((Button)rootview.findViewById(R.id.jsonsignal)).setBackgroundColor(Popup.activity.getResources().getColor(R.color.blanc));
        ((Button)rootview.findViewById(R.id.jsonouvrage)).setBackgroundColor(Popup.activity.getResources().getColor(R.color.blanc));

        Button b = (Button)rootview.findViewById(R.id.jsontrace);
        Drawable d = Misc.resize(R.drawable.ic_route,32,0);
        b.setCompoundDrawablesWithIntrinsicBounds(null,d,null,null);
        b.setTextSize(12);
        b = (Button)rootview.findViewById(R.id.jsonrisk);
        d = Misc.resize(R.drawable.ic_danger,32,0);
        b.setCompoundDrawablesWithIntrinsicBounds(null,d,null,null);
        b.setTextSize(12);
        b = (Button)rootview.findViewById(R.id.jsonsignal);
        d = Misc.resize(R.drawable.ic_signal,32,0);
        b.setCompoundDrawablesWithIntrinsicBounds(null,d,null,null);
        b.setTextSize(12);
        b = (Button)rootview.findViewById(R.id.jsonouvrage);
        d = Misc.resize(R.drawable.ic_ouvrage,32,0);
        b.setCompoundDrawablesWithIntrinsicBounds(null,d,null,null);
        b.setTextSize(12);

        Spinner spinner = (Spinner) rootview.findViewById(R.id.spinnersuivi);
        String[] s= new String[4];
        s[0] = "Nouveau";
        s[1] = "Inchang\u00E9";
        s[2] = "Modifi\u00E9";
        s[3] = "R\u00E9solu";
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,  R.layout.spinner_list_item, s);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        spinner.setAdapter(adapter);

        // Stored values reselect their entry; null keeps the first one.
        if (currentpointsav.suivi!=null) spinner.setSelection(adapter.getPosition(currentpointsav.suivi));

        ((LinearLayout)rootview.findViewById(R.id.lltypo)).setVisibility(View.VISIBLE);
        ((LinearLayout)rootview.findViewById(R.id.llnature)).setVisibility(View.VISIBLE);
        ((LinearLayout)rootview.findViewById(R.id.lljalon)).setVisibility(View.VISIBLE);
        ((LinearLayout)rootview.findViewById(R.id.llimplant)).setVisibility(View.VISIBLE);
        ((LinearLayout)rootview.findViewById(R.id.lldirection)).setVisibility(View.VISIBLE);
        ((LinearLayout)rootview.findViewById(R.id.lletat)).setVisibility(View.VISIBLE);
        ((LinearLayout)rootview.findViewById(R.id.llcondimplant)).setVisibility(View.VISIBLE);
        ((LinearLayout)rootview.findViewById(R.id.lldimension)).setVisibility(View.VISIBLE);

        // Clearing stops a value of the old type from being looked up in the new type's lists.
        if (bInitButtons) {
            currentpointsav.typologie=null;
            currentpointsav.nature=null;
            currentpointsav.jalon=null;
            currentpointsav.implantation=null;
            currentpointsav.direction=null;
            currentpointsav.etat=null;
            currentpointsav.condimplant=null;
            currentpointsav.dimension=null;
        }

        // Rows by type: 0 and 1 keep only typology, 2 keeps all but dimension, and 3 keeps
        // typology, nature, state and dimension.
        switch (currentpointsav.type) {
            case 0:
                ((Button)rootview.findViewById(R.id.jsontrace)).setBackgroundColor(Popup.activity.getResources().getColor(R.color.bleu_ciel));
                ((LinearLayout)rootview.findViewById(R.id.llnature)).setVisibility(View.GONE);
                ((LinearLayout)rootview.findViewById(R.id.lljalon)).setVisibility(View.GONE);
                ((LinearLayout)rootview.findViewById(R.id.llimplant)).setVisibility(View.GONE);
                ((LinearLayout)rootview.findViewById(R.id.lldirection)).setVisibility(View.GONE);
                ((LinearLayout)rootview.findViewById(R.id.lletat)).setVisibility(View.GONE);
                ((LinearLayout)rootview.findViewById(R.id.llcondimplant)).setVisibility(View.GONE);
                ((LinearLayout)rootview.findViewById(R.id.lldimension)).setVisibility(View.GONE);
                spinner = (Spinner) rootview.findViewById(R.id.spinnertypo);
                String[] tabstypo = new String[3];
                tabstypo[0] = "Goudron";
                tabstypo[1] = "Chemin";
                tabstypo[2] = "Sentier";
                adapter = new ArrayAdapter<String>(activity, R.layout.spinner_list_item, tabstypo);
                adapter.setDropDownViewResource(R.layout.spinner_item);
                spinner.setAdapter(adapter);

                if (currentpointsav.typologie!=null) spinner.setSelection(adapter.getPosition(currentpointsav.typologie));

                break;
            case 1:
                ((Button)rootview.findViewById(R.id.jsonrisk)).setBackgroundColor(Popup.activity.getResources().getColor(R.color.bleu_ciel));
                ((LinearLayout)rootview.findViewById(R.id.llnature)).setVisibility(View.GONE);
                ((LinearLayout)rootview.findViewById(R.id.lljalon)).setVisibility(View.GONE);
                ((LinearLayout)rootview.findViewById(R.id.llimplant)).setVisibility(View.GONE);
                ((LinearLayout)rootview.findViewById(R.id.lldirection)).setVisibility(View.GONE);
                ((LinearLayout)rootview.findViewById(R.id.lletat)).setVisibility(View.GONE);
                ((LinearLayout)rootview.findViewById(R.id.llcondimplant)).setVisibility(View.GONE);
                ((LinearLayout)rootview.findViewById(R.id.lldimension)).setVisibility(View.GONE);
                spinner = (Spinner) rootview.findViewById(R.id.spinnertypo);
                String[] tabstypo2 = new String[3];
                tabstypo2[0] = "S\u00E9curit\u00E9";
                tabstypo2[1] = "Qualit\u00E9 de passage";
                tabstypo2[2] = "Mat\u00E9riau d\u00E9fectueux";
                adapter = new ArrayAdapter<String>(activity, R.layout.spinner_list_item, tabstypo2);
                adapter.setDropDownViewResource(R.layout.spinner_item);
                spinner.setAdapter(adapter);

                if (currentpointsav.typologie!=null) spinner.setSelection(adapter.getPosition(currentpointsav.typologie));

                break;
            case 2:
                ((Button)rootview.findViewById(R.id.jsonsignal)).setBackgroundColor(Popup.activity.getResources().getColor(R.color.bleu_ciel));
                ((LinearLayout)rootview.findViewById(R.id.lldimension)).setVisibility(View.GONE);
                spinner = (Spinner) rootview.findViewById(R.id.spinnertypo);
                String[] tabstypo3 = new String[7];
                tabstypo3[0] = "Porte-Lame";
                tabstypo3[1] = "Balise";
                tabstypo3[2] = "Porte-fl\u00E8che";
                tabstypo3[3] = "Bague";
                tabstypo3[4] = "Lame";
                tabstypo3[5] = "Plaquette";
                tabstypo3[6] = "Fl\u00E8che";
                adapter = new ArrayAdapter<String>(activity, R.layout.spinner_list_item, tabstypo3);
                adapter.setDropDownViewResource(R.layout.spinner_item);
                spinner.setAdapter(adapter);

                if (currentpointsav.typologie!=null) spinner.setSelection(adapter.getPosition(currentpointsav.typologie));

                // For signs, changing the typology renames the point through findname2.
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        findname2(gpx);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

                spinner = (Spinner) rootview.findViewById(R.id.spinnernature);
                String[] tabsnature = new String[5];
                tabsnature[0] = "M\u00E9tal";
                tabsnature[1] = "Bois";
                tabsnature[2] = "Plastique";
                tabsnature[3] = "Thermoform\u00E9";
                tabsnature[4] = "Adh\u00E9sif";
                adapter = new ArrayAdapter<String>(activity, R.layout.spinner_list_item, tabsnature);
                adapter.setDropDownViewResource(R.layout.spinner_item);
                spinner.setAdapter(adapter);

                if (currentpointsav.nature!=null) spinner.setSelection(adapter.getPosition(currentpointsav.nature));

                spinner = (Spinner) rootview.findViewById(R.id.spinnerjalon);
                String[] tabsjalon = new String[6];
                tabsjalon[0] = "GR";
                tabsjalon[1] = "St-Jacques";
                tabsjalon[2] = "GRP";
                tabsjalon[3] = "BastidesAbbayes";
                tabsjalon[4] = "Equestre";
                tabsjalon[5] = "VTT";
                adapter = new ArrayAdapter<String>(activity, R.layout.spinner_list_item, tabsjalon);
                adapter.setDropDownViewResource(R.layout.spinner_item);
                spinner.setAdapter(adapter);

                // A sign with no jalon inherits the last validated one.
                if (currentpointsav.jalon==null) currentpointsav.jalon=memojalon;
                if (currentpointsav.jalon!=null) spinner.setSelection(adapter.getPosition(currentpointsav.jalon));

                spinner = (Spinner) rootview.findViewById(R.id.spinnerimplant);
                String[] tabsimplant = new String[3];
                tabsimplant[0] = "Croisement";
                tabsimplant[1] = "Bifurcation";
                tabsimplant[2] = "Continuit\u00E9";
                adapter = new ArrayAdapter<String>(activity, R.layout.spinner_list_item, tabsimplant);
                adapter.setDropDownViewResource(R.layout.spinner_item);
                spinner.setAdapter(adapter);

                if (currentpointsav.implantation!=null) spinner.setSelection(adapter.getPosition(currentpointsav.implantation));

                spinner = (Spinner) rootview.findViewById(R.id.spinnerdirection);
                String[] tabsdirection = new String[4];
                tabsdirection[0] = "Sans";
                tabsdirection[1] = "Tout droit";
                tabsdirection[2] = "Droite";
                tabsdirection[3] = "Gauche";
                adapter = new ArrayAdapter<String>(activity, R.layout.spinner_list_item, tabsdirection);
                adapter.setDropDownViewResource(R.layout.spinner_item);
                spinner.setAdapter(adapter);

                if (currentpointsav.direction!=null) spinner.setSelection(adapter.getPosition(currentpointsav.direction));

                spinner = (Spinner) rootview.findViewById(R.id.spinneretat);
                String[] tabsetat = new String[10];
                tabsetat[0] = "Absent";
                tabsetat[1] = "Arrach\u00E9";
                tabsetat[2] = "Bon";
                tabsetat[3] = "Cass\u00E9";
                tabsetat[4] = "Illisible";
                tabsetat[5] = "Mauvaises indications";
                tabsetat[6] = "Satisfaisant";
                tabsetat[7] = "Vieillissant";
                tabsetat[8] = "Vandalis\u00E9";
                tabsetat[9] = "V\u00E9g\u00E9tation";
                adapter = new ArrayAdapter<String>(activity, R.layout.spinner_list_item, tabsetat);
                adapter.setDropDownViewResource(R.layout.spinner_item);
                spinner.setAdapter(adapter);

                if (currentpointsav.etat!=null) spinner.setSelection(adapter.getPosition(currentpointsav.etat));

                spinner = (Spinner) rootview.findViewById(R.id.spinnercondimplant);
                String[] tabscondi = new String[8];
                tabscondi[0] = "Absent";
                tabscondi[1] = "Pos\u00E9 apr\u00E8s bifurcation";
                tabscondi[2] = "Suspendu";
                tabscondi[3] = "Pench\u00E9 et scell\u00E9";
                tabscondi[4] = "Pench\u00E9 et \u00E0 resceller";
                tabscondi[5] = "Mauvais emplacement";
                tabscondi[6] = "Qualit\u00E9 bois";
                tabscondi[7] = "Inutile";
                adapter = new ArrayAdapter<String>(activity, R.layout.spinner_list_item, tabscondi);
                adapter.setDropDownViewResource(R.layout.spinner_item);
                spinner.setAdapter(adapter);

                if (currentpointsav.condimplant!=null) spinner.setSelection(adapter.getPosition(currentpointsav.condimplant));

                break;
            case 3:
                ((Button)rootview.findViewById(R.id.jsonouvrage)).setBackgroundColor(Popup.activity.getResources().getColor(R.color.bleu_ciel));
                ((LinearLayout)rootview.findViewById(R.id.lljalon)).setVisibility(View.GONE);
                ((LinearLayout)rootview.findViewById(R.id.llimplant)).setVisibility(View.GONE);
                ((LinearLayout)rootview.findViewById(R.id.lldirection)).setVisibility(View.GONE);
                ((LinearLayout)rootview.findViewById(R.id.llcondimplant)).setVisibility(View.GONE);
                spinner = (Spinner) rootview.findViewById(R.id.spinnertypo);
                String[] tabstypo4 = new String[5];
                tabstypo4[0] = "Ouvrage d'art";
                tabstypo4[1] = "Autre mobilier";
                tabstypo4[2] = "Mobilier RIR";
                tabstypo4[3] = "Table d'Orientation";
                tabstypo4[4] = "Table d'interpr\u00E9tation";
                adapter = new ArrayAdapter<String>(activity, R.layout.spinner_list_item, tabstypo4);
                adapter.setDropDownViewResource(R.layout.spinner_item);
                spinner.setAdapter(adapter);

                if (currentpointsav.typologie!=null) spinner.setSelection(adapter.getPosition(currentpointsav.typologie));

                // For type 3 too, the typology picks the name prefix, so changing it renames the
                // point.
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        findname2(gpx);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

                spinner = (Spinner) rootview.findViewById(R.id.spinnernature);
                String[] tabsnature2 = new String[6];
                tabsnature2[0] = "M\u00E9tal";
                tabsnature2[1] = "Bois";
                tabsnature2[2] = "Plastique";
                tabsnature2[3] = "Lave \u00E9maill\u00E9e";
                tabsnature2[4]= "Inclusion bois";
                tabsnature2[5]= "Pierre";
                adapter = new ArrayAdapter<String>(activity, R.layout.spinner_list_item, tabsnature2);
                adapter.setDropDownViewResource(R.layout.spinner_item);
                spinner.setAdapter(adapter);

                if (currentpointsav.nature!=null) spinner.setSelection(adapter.getPosition(currentpointsav.nature));

                spinner = (Spinner) rootview.findViewById(R.id.spinneretat);
                String[] tabsetat2 = new String[5];
                tabsetat2[0] = "Sans probl\u00E8me";
                tabsetat2[1] = "S\u00E9curit\u00E9";
                tabsetat2[2] = "Qualit\u00E9 de passage";
                tabsetat2[3] = "Mat\u00E9riau d\u00E9fectueux";
                tabsetat2[4] = "Autre";
                adapter = new ArrayAdapter<String>(activity, R.layout.spinner_list_item, tabsetat2);
                adapter.setDropDownViewResource(R.layout.spinner_item);
                spinner.setAdapter(adapter);

                if (currentpointsav.etat!=null) spinner.setSelection(adapter.getPosition(currentpointsav.etat));

                // Dimension is free text; null shows an empty field.
                if (currentpointsav.dimension==null) {
                    ((EditText)rootview.findViewById(R.id.editdimension)).setText("");
                } else {
                    ((EditText)rootview.findViewById(R.id.editdimension)).setText(currentpointsav.dimension);
                }

                break;
        }

        ((CheckBox) rootview.findViewById(R.id.cA11)).setChecked(false);
        ((CheckBox) rootview.findViewById(R.id.cA12)).setChecked(false);
        ((CheckBox) rootview.findViewById(R.id.cA2)).setChecked(false);
        ((CheckBox) rootview.findViewById(R.id.cB1)).setChecked(false);
        ((CheckBox) rootview.findViewById(R.id.cB2)).setChecked(false);
        ((CheckBox) rootview.findViewById(R.id.cB3)).setChecked(false);
        ((CheckBox) rootview.findViewById(R.id.cB4)).setChecked(false);
        ((CheckBox) rootview.findViewById(R.id.cB5)).setChecked(false);
        ((CheckBox) rootview.findViewById(R.id.cC1)).setChecked(false);
        ((CheckBox) rootview.findViewById(R.id.cC2)).setChecked(false);
        ((CheckBox) rootview.findViewById(R.id.cC3)).setChecked(false);
        ((CheckBox) rootview.findViewById(R.id.cC4)).setChecked(false);
        ((CheckBox) rootview.findViewById(R.id.cC4bis)).setChecked(false);
        ((CheckBox) rootview.findViewById(R.id.cC5)).setChecked(false);
        ((CheckBox) rootview.findViewById(R.id.cC6)).setChecked(false);
        ((CheckBox) rootview.findViewById(R.id.cC7)).setChecked(false);
        ((CheckBox) rootview.findViewById(R.id.cC8)).setChecked(false);
        ((CheckBox) rootview.findViewById(R.id.cC9)).setChecked(false);
        ((CheckBox) rootview.findViewById(R.id.cC10)).setChecked(false);
        ((CheckBox) rootview.findViewById(R.id.cC11)).setChecked(false);

        // The boxes were all cleared above, then each code in gironde2 ticks its box. split drops
        // the trailing empty piece of A11#C4bis#.
        if (currentpointsav.gironde2!=null) {
            String[] ssplit = currentpointsav.gironde2.split("#");
            for (int i=0; i<ssplit.length; i++) {
                if (ssplit[i].equalsIgnoreCase("A11")) ((CheckBox) rootview.findViewById(R.id.cA11)).setChecked(true);
                else if (ssplit[i].equalsIgnoreCase("A12")) ((CheckBox) rootview.findViewById(R.id.cA12)).setChecked(true);
                else if (ssplit[i].equalsIgnoreCase("A2")) ((CheckBox) rootview.findViewById(R.id.cA2)).setChecked(true);
                else if (ssplit[i].equalsIgnoreCase("B1")) ((CheckBox) rootview.findViewById(R.id.cB1)).setChecked(true);
                else if (ssplit[i].equalsIgnoreCase("B2")) ((CheckBox) rootview.findViewById(R.id.cB2)).setChecked(true);
                else if (ssplit[i].equalsIgnoreCase("B3")) ((CheckBox) rootview.findViewById(R.id.cB3)).setChecked(true);
                else if (ssplit[i].equalsIgnoreCase("B4")) ((CheckBox) rootview.findViewById(R.id.cB4)).setChecked(true);
                else if (ssplit[i].equalsIgnoreCase("B5")) ((CheckBox) rootview.findViewById(R.id.cB5)).setChecked(true);
                else if (ssplit[i].equalsIgnoreCase("C1")) ((CheckBox) rootview.findViewById(R.id.cC1)).setChecked(true);
                else if (ssplit[i].equalsIgnoreCase("C2")) ((CheckBox) rootview.findViewById(R.id.cC2)).setChecked(true);
                else if (ssplit[i].equalsIgnoreCase("C3")) ((CheckBox) rootview.findViewById(R.id.cC3)).setChecked(true);
                else if (ssplit[i].equalsIgnoreCase("C4")) ((CheckBox) rootview.findViewById(R.id.cC4)).setChecked(true);
                else if (ssplit[i].equalsIgnoreCase("C4bis")) ((CheckBox) rootview.findViewById(R.id.cC4bis)).setChecked(true);
                else if (ssplit[i].equalsIgnoreCase("C5")) ((CheckBox) rootview.findViewById(R.id.cC5)).setChecked(true);
                else if (ssplit[i].equalsIgnoreCase("C6")) ((CheckBox) rootview.findViewById(R.id.cC6)).setChecked(true);
                else if (ssplit[i].equalsIgnoreCase("C7")) ((CheckBox) rootview.findViewById(R.id.cC7)).setChecked(true);
                else if (ssplit[i].equalsIgnoreCase("C8")) ((CheckBox) rootview.findViewById(R.id.cC8)).setChecked(true);
                else if (ssplit[i].equalsIgnoreCase("C9")) ((CheckBox) rootview.findViewById(R.id.cC9)).setChecked(true);
                else if (ssplit[i].equalsIgnoreCase("C10")) ((CheckBox) rootview.findViewById(R.id.cC10)).setChecked(true);
                else if (ssplit[i].equalsIgnoreCase("C11")) ((CheckBox) rootview.findViewById(R.id.cC11)).setChecked(true);
            }
        }

        // The active type's button gets no listener; the others switch type and rebuild with
        // clearing.
        b = (Button)rootview.findViewById(R.id.jsontrace);
        if (currentpointsav.type ==0) b.setOnClickListener(null);
        else b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentpointsav.type =0;
                initbuttons2(true,gpx);
            }
        });

        b = (Button)rootview.findViewById(R.id.jsonrisk);
        if (currentpointsav.type ==1) b.setOnClickListener(null);
        else b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentpointsav.type =1;
                initbuttons2(true,gpx);
            }
        });

        b = (Button)rootview.findViewById(R.id.jsonsignal);
        if (currentpointsav.type ==2) b.setOnClickListener(null);
        else b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentpointsav.type =2;
                initbuttons2(true,gpx);
            }
        });

        b = (Button)rootview.findViewById(R.id.jsonouvrage);
        if (currentpointsav.type ==3) b.setOnClickListener(null);
        else b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentpointsav.type =3;
                initbuttons2(true,gpx);
            }
        });

        // A point with no name gets one generated for its type.
        if (MainActivity.currentwpt.name==null || MainActivity.currentwpt.name.isEmpty()) findname2(gpx);
    }







/**
 * Fills the form for a PointSAVseine point. With defaut false it loads every list and the stored
 * values. With true, used after a type change, it refreshes only the spinners that depend on the
 * type.
 */
private void initbuttons3(final boolean defaut, final GPX gpx)
	{
	((LinearLayout)rootview.findViewById(R.id.llstatut)).setVisibility(View.VISIBLE);
	((LinearLayout)rootview.findViewById(R.id.lltype)).setVisibility(View.VISIBLE);
	((LinearLayout)rootview.findViewById(R.id.llsoustype)).setVisibility(View.VISIBLE);
	((LinearLayout)rootview.findViewById(R.id.llmatiere)).setVisibility(View.VISIBLE);
	((LinearLayout)rootview.findViewById(R.id.lletatseine)).setVisibility(View.VISIBLE);
	((LinearLayout)rootview.findViewById(R.id.llproprietaire)).setVisibility(View.VISIBLE);
	((LinearLayout)rootview.findViewById(R.id.llgestionnaire)).setVisibility(View.VISIBLE);
	((LinearLayout)rootview.findViewById(R.id.llcouvert)).setVisibility(View.VISIBLE);
	((LinearLayout)rootview.findViewById(R.id.llgratuit)).setVisibility(View.VISIBLE);
	((LinearLayout)rootview.findViewById(R.id.llaccespmr)).setVisibility(View.VISIBLE);
	Spinner sp3;
	// TYPO
	if(!defaut)
		{
		sp3 = (Spinner) rootview.findViewById(R.id.spinnerstatut);
		// Static lists are filled only on the first call; a type change re-enters with defaut true
		// and skips them.
		String[] tabsstatut = "Existant#Projet".split("#");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,R.layout.spinner_list_item,tabsstatut);
		adapter.setDropDownViewResource(R.layout.spinner_item);
		sp3.setAdapter(adapter);
		if(currentpointsavseine.STATUT!=null) sp3.setSelection(adapter.getPosition(currentpointsavseine.STATUT));
		sp3 = (Spinner) rootview.findViewById(R.id.spinnertype);
		String[] tabstype = "Aire#Mobilier#Stationnement courte durée#Stationnement longue durée#Relais information service#Poubelle#Point d'eau#Point recharge#Sanitaires#Borne Wifi#Atelier réparation".split("#");
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(activity,R.layout.spinner_list_item,tabstype);
		adapter2.setDropDownViewResource(R.layout.spinner_item);
		sp3.setAdapter(adapter2);
		if(currentpointsavseine.TYPE!=null) sp3.setSelection(adapter2.getPosition(currentpointsavseine.TYPE));
		// Changing the type rebuilds the sub-type and material lists for the new type.
		sp3.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener()
			{
			public void onItemSelected(android.widget.AdapterView<?> adapter, View v, int position, long id)
				{
					initbuttons3(true,gpx);
				}
			public void onNothingSelected(android.widget.AdapterView<?> adapter)
				{
				}
			});
		}
	// No selection yet counts as the first type.
	int pos = ((Spinner)rootview.findViewById(R.id.spinnertype)).getSelectedItemPosition();
	if(pos<0) pos=0;
	// One |-separated group per type, in type list order, each split on #. Example: type 1,
	// Mobilier, offers Banc and Banc & Table.
	String[] tabssoustype = "Aire principale#Aire secondaire#Halte repos#Abri#Parking#Aire de jeux|Banc#Banc & Table|Arceau#Pince-roue|Box vélo#Consigne sécurisée|Avec cartographie parcours#Thématique#Interprétation paysage|Tout venant#Tri sélectif#Duo|Accès bouteille#Pas accès bouteille|Téléphone#VAE#Téléphone & VAE|Douche#Toilettes#Toilettes sèches#Toilettes nettoyage auto|Hot spot#Antenne relais|Station lavage#Station réparation#Station gonflage".split("\\|");
	sp3 = (Spinner) rootview.findViewById(R.id.spinnersoustype);
	ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(activity,R.layout.spinner_list_item,tabssoustype[pos].split("#"));
	adapter2.setDropDownViewResource(R.layout.spinner_item);
	// A list with a single entry is disabled, because the choice is fixed.
	if(adapter2.getCount()<2) sp3.setEnabled(false);
	else sp3.setEnabled(true);
	sp3.setAdapter(adapter2);
	// Stored values are reselected only when there is a real choice.
	if(adapter2.getCount()>1)	if(currentpointsavseine.SOUS_TYPE!=null) sp3.setSelection(adapter2.getPosition(currentpointsavseine.SOUS_TYPE));
	// Material groups follow the same type order. Types 0, 7 and 9 have only <None>, which
	// validewpt3 stores as empty.
	String[] tabsmatiere = "<None>|Bois#Métal#Recyclé|Acier#Alu#Bois#Inox#Recyclé|Individuel#Collectif#Vélostation|Bois#Métal#Recyclé|Bois#Métal#Recyclé|Robinet#Fontaine#Source|<None>|Assise#Urinoir#Assise & Urinoir#Turc#PapierWC|<None>|Bois#Métal#Recyclé".split("\\|");
	sp3 = (Spinner) rootview.findViewById(R.id.spinnermatiere);
	ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(activity,R.layout.spinner_list_item,tabsmatiere[pos].split("#"));
	adapter3.setDropDownViewResource(R.layout.spinner_item);
	if(adapter3.getCount()<2) sp3.setEnabled(false);
	else sp3.setEnabled(true);
	sp3.setAdapter(adapter3);
	if(adapter3.getCount()>1)	if(currentpointsavseine.MATIERE!=null) sp3.setSelection(adapter3.getPosition(currentpointsavseine.MATIERE));
	if(!defaut)
		{
		sp3 = (Spinner) rootview.findViewById(R.id.spinneretatseine);
		String[] tabsetat = "Bon#Moyen#Dégradé#Hors service#En projet".split("#");
		ArrayAdapter<String> adapter4 = new ArrayAdapter<String>(activity,R.layout.spinner_list_item,tabsetat);
		adapter4.setDropDownViewResource(R.layout.spinner_item);
		sp3.setAdapter(adapter4);
		if(currentpointsavseine.ETAT!=null) sp3.setSelection(adapter4.getPosition(currentpointsavseine.ETAT));
		sp3 = (Spinner) rootview.findViewById(R.id.spinnerproprietaire);
		String[] tabsproprietaire = "Commune#EPCI#Département#Région#Privé".split("#");
		ArrayAdapter<String> adapter5 = new ArrayAdapter<String>(activity,R.layout.spinner_list_item,tabsproprietaire);
		adapter5.setDropDownViewResource(R.layout.spinner_item);
		sp3.setAdapter(adapter5);
		if(currentpointsavseine.PROPRIETAIRE!=null) sp3.setSelection(adapter5.getPosition(currentpointsavseine.PROPRIETAIRE));
		sp3 = (Spinner) rootview.findViewById(R.id.spinnergestionnaire);
		String[] tabsgestionnaire = "Commune#EPCI#Département#Région#Privé".split("#");
		ArrayAdapter<String> adapter6 = new ArrayAdapter<String>(activity,R.layout.spinner_list_item,tabsgestionnaire);
		adapter6.setDropDownViewResource(R.layout.spinner_item);
		sp3.setAdapter(adapter6);
		if(currentpointsavseine.GESTIONNAIRE!=null) sp3.setSelection(adapter6.getPosition(currentpointsavseine.GESTIONNAIRE));
		sp3 = (Spinner) rootview.findViewById(R.id.spinnercouvert);
		String[] tabscouvert = "Non#Oui".split("#");
		ArrayAdapter<String> adapter7 = new ArrayAdapter<String>(activity,R.layout.spinner_list_item,tabscouvert);
		adapter7.setDropDownViewResource(R.layout.spinner_item);
		sp3.setAdapter(adapter7);
		if(currentpointsavseine.COUVERT!=null) sp3.setSelection(adapter7.getPosition(currentpointsavseine.COUVERT));
		sp3 = (Spinner) rootview.findViewById(R.id.spinneraccespmr);
		String[] tabsaccespmr = "Non#Oui".split("#");
		ArrayAdapter<String> adapter9 = new ArrayAdapter<String>(activity,R.layout.spinner_list_item,tabsaccespmr);
		adapter9.setDropDownViewResource(R.layout.spinner_item);
		sp3.setAdapter(adapter9);
		if(currentpointsavseine.ACCES_PMR!=null) sp3.setSelection(adapter9.getPosition(currentpointsavseine.ACCES_PMR));
		sp3 = (Spinner) rootview.findViewById(R.id.spinnergratuit);
		String[] tabsgratuit = "Oui#Non".split("#");
		ArrayAdapter<String> adapter8 = new ArrayAdapter<String>(activity,R.layout.spinner_list_item,tabsgratuit);
		adapter8.setDropDownViewResource(R.layout.spinner_item);
		sp3.setAdapter(adapter8);
		if(currentpointsavseine.GRATUIT!=null) sp3.setSelection(adapter8.getPosition(currentpointsavseine.GRATUIT));
		((EditText) rootview.findViewById(R.id.editcapacite)).setText(currentpointsavseine.CAPACITE+"");
		((EditText) rootview.findViewById(R.id.editnombre)).setText(currentpointsavseine.NOMBRE+"");
		}
	}
/**
 * Fills the patrimoine form the way initbuttons3 fills its own. The type list and the names are
 * loaded on the first call. The sub-type, classement and label lists follow the selected type and
 * are rebuilt whenever it changes.
 */
private void initbuttons4(final boolean defaut, final GPX gpx)
	{
	Spinner sp3;
	// TYPO
	sp3 = (Spinner) rootview.findViewById(R.id.spinnertypepat);
	if(!defaut)
		{
		String[] tabstype = "Activité touristique#Commerce#Patrimoine culturel#Patrimoine naturel#Hébergement#Restauration#Service transports".split("#");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,R.layout.spinner_list_item,tabstype);
		adapter.setDropDownViewResource(R.layout.spinner_item);
		sp3.setAdapter(adapter);
		if(currentpointsavpatrimoine.TYPE!=null) sp3.setSelection(adapter.getPosition(currentpointsavpatrimoine.TYPE));
		sp3.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener()
			{
			public void onItemSelected(android.widget.AdapterView<?> adapter, View v, int position, long id)
				{
					initbuttons4(true,gpx);
				}
			public void onNothingSelected(android.widget.AdapterView<?> adapter)
				{
				}
			});
		}
	int pos = ((Spinner)rootview.findViewById(R.id.spinnertypepat)).getSelectedItemPosition();
	if(pos<0) pos=0;
	// Seven groups, one per type in list order, each starting with Autres.
	String[] tabssoustype = ("Autres#Art/artisanat#Croisières#Equitation#Golf#Location vélo#Musée#Piscine"+
		"|Autres#Alimentation#Bar#Boucherie#Boulangerie#Office de Tourisme#Supérette#DAB (distributeur de billets)#Pharmacie"+
		"|Autres#Architectural#Châteaux#Religieux#Parc & jardin"+
		"|Autres#Panorama#ENS (Espace Naturel Sensible)#Arbre"+
		"|Autres#Camping#Chambre d'hôtes#Gîte#Hôtel#Hôtel Restaurant#Meublés"+
		"|Autres#Brasserie#Gastronomique#Pizzeria#Traditionnel"+
		"|Autres#Arrêt bus#Gare#Location voiture#Taxi").split("\\|");
	sp3 = (Spinner) rootview.findViewById(R.id.spinnersoustypepat);
	ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(activity,R.layout.spinner_list_item,tabssoustype[pos].split("#"));
	adapter2.setDropDownViewResource(R.layout.spinner_item);
	if(adapter2.getCount()<2) sp3.setEnabled(false);
	else sp3.setEnabled(true);
	sp3.setAdapter(adapter2);
	if(adapter2.getCount()>1)	if(currentpointsavpatrimoine.SOUS_TYPE!=null) sp3.setSelection(adapter2.getPosition(currentpointsavpatrimoine.SOUS_TYPE));
	// Classement and label lists have real entries only for type 4, Hébergement; the other types
	// get a lone disabled <None>.
	String[] tabsclassement = "<None>|<None>|<None>|<None>|Non#1 étoile#2 étoiles#3 étoiles#4 étoiles#5 étoiles|<None>|<None>".split("\\|");
	sp3 = (Spinner) rootview.findViewById(R.id.spinnerclassement);
	ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(activity,R.layout.spinner_list_item,tabsclassement[pos].split("#"));
	adapter3.setDropDownViewResource(R.layout.spinner_item);
	if(adapter3.getCount()<2) sp3.setEnabled(false);
	else sp3.setEnabled(true);
	sp3.setAdapter(adapter3);
	if(adapter3.getCount()>1)	if(currentpointsavpatrimoine.CLASSEMENT!=null) sp3.setSelection(adapter3.getPosition(currentpointsavpatrimoine.CLASSEMENT));
	String[] tabslabel = "<None>|<None>|<None>|<None>|Logis#Gîtes de France#Clé-vacances#Autre|<None>|<None>".split("\\|");
	sp3 = (Spinner) rootview.findViewById(R.id.spinnerlabel);
	ArrayAdapter<String> adapter4 = new ArrayAdapter<String>(activity,R.layout.spinner_list_item,tabslabel[pos].split("#"));
	adapter4.setDropDownViewResource(R.layout.spinner_item);
	if(adapter4.getCount()<2) sp3.setEnabled(false);
	else sp3.setEnabled(true);
	sp3.setAdapter(adapter4);
	if(adapter4.getCount()>1)	if(currentpointsavpatrimoine.LABEL!=null) sp3.setSelection(adapter4.getPosition(currentpointsavpatrimoine.LABEL));
	if(!defaut)
		{
		((EditText) rootview.findViewById(R.id.editnompat)).setText(currentpointsavpatrimoine.NOM+"");
		((EditText) rootview.findViewById(R.id.editcommune)).setText(currentpointsavpatrimoine.COMMUNE+"");
		}
	}


/**
 * Builds the next three-digit number for a waypoint name that starts with prefix, scanning only
 * the first track. The result follows the last matching name in track order, not the highest: with
 * TRA004 then TRA002, it returns "003". With no match, or no track or segments, it is "001".
 */
private String findnumber2(String prefix, GPX gpx)
	{
	if(gpx.trk==null) return "001";
	if(gpx.trk[0].seg == null) return "001";
	String result = "001";
	for(int itrkseg=0;itrkseg<gpx.trk[0].seg.length;itrkseg++)
		{
		if(gpx.trk[0].seg[itrkseg].wpt==null) continue;
		if(gpx.trk[0].seg[itrkseg].wpt.length<1) continue;
		for(int ibrowse=0;ibrowse<gpx.trk[0].seg[itrkseg].wpt.length;ibrowse++)
			{
			// Only waypoints that return JSON from givejson are counted, so plain track points
			// never affect the numbering.
			JSONObject json = gpx.trk[0].seg[itrkseg].wpt[ibrowse].givejson();
			if(json!=null)
				{
				if(gpx.trk[0].seg[itrkseg].wpt[ibrowse].name!=null)
					if(gpx.trk[0].seg[itrkseg].wpt[ibrowse].name.startsWith(prefix))
						{
						// A name whose remainder after the prefix is not an integer is passed over.
						// "TRA041" gives 41, so the next is 42 and formats as "042". %03d only
						// sets a minimum width, so 999 leads to "1000".
						int d;
						try
							{
							d = Integer.valueOf(gpx.trk[0].seg[itrkseg].wpt[ibrowse].name.substring(prefix.length()));
							}
						catch (NumberFormatException e)
							{
							continue;
							}
						d++;
						result = String.format("%03d",d);
						}
				}
			}
		}
	return result;
	}

/**
 * Names the point from its type: TRA or RSK for types 0 and 1, or a typology prefix for types 2
 * and 3, each followed by findnumber2's next number. The name is also copied into the title field.
 * Example: after TRA004, a type 0 point becomes TRA005.
 */
private void findname2(GPX gpx)
	{
	switch(currentpointsav.type)
		{
		case 0:
		// TRA -> TRAxxx
		MainActivity.currentwpt.name = "TRA"+findnumber2("TRA",gpx);
		break;
		case 1:
		// RS-> RSKxxx
		MainActivity.currentwpt.name = "RSK"+findnumber2("RSK",gpx);
		break;
		case 2:
		// POL, BAL, PFL, BAG, LAM, PL, FL
		String signalprefix="";
		// Prefix order must match the typo spinner entries. An unlisted position leaves signalprefix
		// empty and the name unchanged.
		switch(((Spinner)rootview.findViewById(R.id.spinnertypo)).getSelectedItemPosition())
			{
			case 0:signalprefix="POL";break;
			case 1:signalprefix="BAL";break;
			case 2:signalprefix="PFL";break;
			case 3:signalprefix="BAG";break;
			case 4:signalprefix="LAM";break;
			case 5:signalprefix="PL";break;
			case 6:signalprefix="FL";break;
			}
		if(!signalprefix.isEmpty()) MainActivity.currentwpt.name = signalprefix+findnumber2(signalprefix,gpx);
		break;
		case 3:
		// OUV, MOB, TO, TIP
		String ouvrageprefix="";
		switch(((Spinner)rootview.findViewById(R.id.spinnertypo)).getSelectedItemPosition())
			{
			case 4:ouvrageprefix="TIP";break;
			case 3:ouvrageprefix="TO";break;
			// Positions 1 and 2 both give MOB.
			case 2:
			case 1:ouvrageprefix="MOB";break;
			case 0:ouvrageprefix="OUV";break;
			}
		if(!ouvrageprefix.isEmpty()) MainActivity.currentwpt.name = ouvrageprefix+findnumber2(ouvrageprefix,gpx);
		break;
		}
	((EditText) rootview.findViewById(R.id.edittitre)).setText(MainActivity.currentwpt.name);
	}
/**
 * Edit entries for the three forms: each locks the title field, then fills its form with the
 * stored values.
 */
private void initmodifywpt2(final GPX gpx)
	{
	((EditText) rootview.findViewById(R.id.edittitre)).setEnabled(false);
	initbuttons2(false,gpx);
	}
private void initmodifywpt3(final GPX gpx)
	{
	((EditText) rootview.findViewById(R.id.edittitre)).setEnabled(false);
	initbuttons3(false,gpx);
	}
private void initmodifywpt4(final GPX gpx)
	{
	((EditText) rootview.findViewById(R.id.edittitre)).setEnabled(false);
	initbuttons4(false,gpx);
	}

/**
 * Counts the used media slots of whichever point object is set, checked in the order Gironde,
 * Seine, patrimoine, PointX. An empty first slot is refilled from the second, so photo null with
 * photo2 a.jpg becomes photo a.jpg and a count of 1. With no object, a comment counts as one
 * picture unless it starts with # and names no photo.
 */
private int nbpictures()
	{
	if(currentpointsav!=null)
		{
		if((currentpointsav.photo==null)||(currentpointsav.photo.isEmpty()))
			if((currentpointsav.photo2!=null)&&(!currentpointsav.photo2.isEmpty()))
				{
				currentpointsav.photo=currentpointsav.photo2;
				currentpointsav.photo2=null;
				}
		if((currentpointsav.photo==null)||(currentpointsav.photo.isEmpty())) return 0;
		if((currentpointsav.photo2==null)||(currentpointsav.photo2.isEmpty())) return 1;
		if((currentpointsav.photo3==null)||(currentpointsav.photo3.isEmpty())) return 2;
		return 3;
		}
	else
	if(currentpointsavseine!=null)
		{
		if((currentpointsavseine.photo==null)||(currentpointsavseine.photo.isEmpty()))
			if((currentpointsavseine.photo2!=null)&&(!currentpointsavseine.photo2.isEmpty()))
				{
				currentpointsavseine.photo=currentpointsavseine.photo2;
				currentpointsavseine.photo2=null;
				}
		if((currentpointsavseine.photo==null)||(currentpointsavseine.photo.isEmpty())) return 0;
		if((currentpointsavseine.photo2==null)||(currentpointsavseine.photo2.isEmpty())) return 1;
		if((currentpointsavseine.photo3==null)||(currentpointsavseine.photo3.isEmpty())) return 2;
		return 3;
		}
	else if(currentpointsavpatrimoine!=null)
		{
		if((currentpointsavpatrimoine.photo==null)||(currentpointsavpatrimoine.photo.isEmpty()))
			if((currentpointsavpatrimoine.photo2!=null)&&(!currentpointsavpatrimoine.photo2.isEmpty()))
				{
				currentpointsavpatrimoine.photo=currentpointsavpatrimoine.photo2;
				currentpointsavpatrimoine.photo2=null;
				}
		if((currentpointsavpatrimoine.photo==null)||(currentpointsavpatrimoine.photo.isEmpty())) return 0;
		if((currentpointsavpatrimoine.photo2==null)||(currentpointsavpatrimoine.photo2.isEmpty())) return 1;
		if((currentpointsavpatrimoine.photo3==null)||(currentpointsavpatrimoine.photo3.isEmpty())) return 2;
		return 3;
		}
	else if(currentpointx!=null)
		{
		if((currentpointx.photo==null)||(currentpointx.photo.isEmpty()))
			if((currentpointx.photo2!=null)&&(!currentpointx.photo2.isEmpty()))
				{
				currentpointx.photo=currentpointx.photo2;
				currentpointx.photo2=null;
				}
		if((currentpointx.photo==null)||(currentpointx.photo.isEmpty())) return 0;
		if((currentpointx.photo2==null)||(currentpointx.photo2.isEmpty())) return 1;
		if((currentpointx.photo3==null)||(currentpointx.photo3.isEmpty())) return 2;
		return 3;
		}
	// Plain waypoint: comment text not starting with # counts as one, as does a # comment whose
	// first photo name is set.
	if(MainActivity.currentwpt.cmt!=null)
		{
		if(MainActivity.currentwpt.cmt.charAt(0)!='#') return 1;
		if((MainActivity.currentwpt.hasphotoname(0)!=null)&&(!MainActivity.currentwpt.hasphotoname(0).isEmpty())) return 1;
		}
	return 0;
	}

/**
 * Media panel of the POI console. It shows, adds and removes up to three media slots (photo,
 * photo2, photo3) on whichever point object is set. The selected slot is kept in
 * MainActivity.currentwpt.index, from 0 to 2.
 */
   ///////////////////////////////////////////////////////// POINTS


   /*
   **--------------------------------------------------------------------
   ** @Description Supprime une photo au point
   **--------------------------------------------------------------------
   */
   private void delpicture()
   {
         // Removes the selected slot and shifts later ones down: with slots a, b, c and index 0
         // they become b, c, null. With no point object the comment is cleared. displaypictures
         // then pulls the index back if it now points past the last slot.
         if (currentpointsav!=null)
         {
            switch(MainActivity.currentwpt.index)
            {
               case 0:
                  currentpointsav.photo=currentpointsav.photo2;
                  currentpointsav.photo2=currentpointsav.photo3;
                  currentpointsav.photo3=null;
                  break;
               case 1:
                  currentpointsav.photo2 =currentpointsav.photo3;
                  currentpointsav.photo3 =null;
                  break;
               case 2:   currentpointsav.photo3=null;        break;
            }
            displaypictures(rootview);
         }
         else if (currentpointsavseine!=null)
         {
            switch(MainActivity.currentwpt.index)
            {
               case 0:
                  currentpointsavseine.photo=currentpointsavseine.photo2;
                  currentpointsavseine.photo2=currentpointsavseine.photo3;
                  currentpointsavseine.photo3=null;
                  break;
               case 1:
                  currentpointsavseine.photo2 =currentpointsavseine.photo3;
                  currentpointsavseine.photo3 =null;
                  break;
               case 2:   currentpointsavseine.photo3=null;        break;
            }
            displaypictures(rootview);
         }
         else if (currentpointsavpatrimoine!=null)
         {
            switch(MainActivity.currentwpt.index)
            {
               case 0:
                  currentpointsavpatrimoine.photo=currentpointsavpatrimoine.photo2;
                  currentpointsavpatrimoine.photo2=currentpointsavpatrimoine.photo3;
                  currentpointsavpatrimoine.photo3=null;
                  break;
               case 1:
                  currentpointsavpatrimoine.photo2 =currentpointsavpatrimoine.photo3;
                  currentpointsavpatrimoine.photo3 =null;
                  break;
               case 2:   currentpointsavpatrimoine.photo3=null;        break;
            }
            displaypictures(rootview);
         }
         else if (currentpointx==null)
         {
            if (MainActivity.currentwpt.cmt!=null)
            {
               MainActivity.currentwpt.cmt=null;
            }
            displaypictures(rootview);
         }
    else
    {
       switch(MainActivity.currentwpt.index)
       {
          case 0:
             currentpointx.photo=currentpointx.photo2;
             currentpointx.photo2=currentpointx.photo3;
             currentpointx.photo3=null;
             break;
          case 1:
             currentpointx.photo2 =currentpointx.photo3;
             currentpointx.photo3 =null;
             break;
          case 2:   currentpointx.photo3=null;        break;
       }
       displaypictures(rootview);
    }
   }


   /**
    * Makes the chosen mp4 the point's only media. Its name goes into slot one, the other slots are
    * cleared, and the mode and viewer are refreshed. Nothing changes while a Gironde point is
    * open.
    */
   private void addvideofile(File file)
   {
      if (currentpointsav!=null) return;
      if (currentpointx==null) {currentpointx=new PointX();}

      currentpointx.photo=file.getName();

      MainActivity.currentwpt.index=0;
      currentpointx.photo2=null;
      currentpointx.photo3=null;
      setvisutype();
      displayvisutype();
      displaypictures(rootview);
   }

   // Créer un point X si nécessaire
   private void createpointx()
   {
      // Replaces currentpointx with one seeded from the waypoint. A pdf or http link becomes its
      // media; otherwise the comment does. A comment not starting with # is decoded from Base64
      // into a new jpg under images, named Rando plus date text and unique id with colons turned
      // into underscores. A comment starting with # gives its first photo name.
      if (currentpointsav!=null) return;
      currentpointx =new PointX();

      if ((MainActivity.currentwpt.link!=null)&&(MainActivity.currentwpt.link.endsWith(".pdf")||(MainActivity.currentwpt.link.startsWith("http"))))
      {
         currentpointx.photo= MainActivity.currentwpt.link;
         return;
      }


      if (MainActivity.currentwpt.cmt!=null)
      {
         if (MainActivity.currentwpt.cmt.charAt(0)!='#')      // '#' indique un (debut d'une) photo dans le champ CMT
         {
            byte bindata[]=Base64.decode(MainActivity.currentwpt.cmt, Base64.DEFAULT);
            if (bindata!=null)
            {
               Misc.givedir("/images").mkdirs();
               String filename = ("Rando" + Misc.datetostr(new Date(), 0) + "_" + Admin.getuniqueid() + ".jpg").replace(':', '_');
               Misc.ecrirefichierbinaire("images/" +filename,bindata);
               currentpointx.photo=filename;
            }
         }
         else currentpointx.photo=MainActivity.currentwpt.hasphotoname(0);
      }
   }

   /**
    * Puts the file name in the first empty slot of whichever point object is set and selects that
    * slot. With all three slots full, slot three is replaced. A normal waypoint gets a PointX
    * first.
    */
   private void addpicturefile(File file)
   {
      if (currentpointsav!=null)
      {
         if ((currentpointsav.photo==null)||(currentpointsav.photo.isEmpty()))
         {
            currentpointsav.photo=file.getName();
            MainActivity.currentwpt.index=0;
         }
         else if ((currentpointsav.photo2==null)||(currentpointsav.photo2.isEmpty()))
         {
            currentpointsav.photo2 =file.getName();
            MainActivity.currentwpt.index=1;
         }
         else
         {
            currentpointsav.photo3 =file.getName();
            MainActivity.currentwpt.index=2;
         }

         displaypictures(rootview);
      }
      else if (currentpointsavseine!=null)
      {
         if ((currentpointsavseine.photo==null)||(currentpointsavseine.photo.isEmpty()))
         {
            currentpointsavseine.photo=file.getName();
            MainActivity.currentwpt.index=0;
         }
         else if ((currentpointsavseine.photo2==null)||(currentpointsavseine.photo2.isEmpty()))
         {
            currentpointsavseine.photo2 =file.getName();
            MainActivity.currentwpt.index=1;
         }
         else
         {
            currentpointsavseine.photo3 =file.getName();
            MainActivity.currentwpt.index=2;
         }

         displaypictures(rootview);
      }
      else if (currentpointsavpatrimoine!=null)
      {
         if ((currentpointsavpatrimoine.photo==null)||(currentpointsavpatrimoine.photo.isEmpty()))
         {
            currentpointsavpatrimoine.photo=file.getName();
            MainActivity.currentwpt.index=0;
         }
         else if ((currentpointsavpatrimoine.photo2==null)||(currentpointsavpatrimoine.photo2.isEmpty()))
         {
            currentpointsavpatrimoine.photo2 =file.getName();
            MainActivity.currentwpt.index=1;
         }
         else
         {
            currentpointsavpatrimoine.photo3 =file.getName();
            MainActivity.currentwpt.index=2;
         }

         displaypictures(rootview);
      }
      else
      {
         if (currentpointx ==null)
         {
            this.createpointx();
         }

         if ((currentpointx.photo==null)||(currentpointx.photo.isEmpty()))        // Ajoute le fichier dans le premier emplacement libre
         {
            currentpointx.photo=file.getName();
            MainActivity.currentwpt.index=0;
         }
         else if ((currentpointx.photo2==null)||(currentpointx.photo2.isEmpty()))
         {
            currentpointx.photo2 =file.getName();
            MainActivity.currentwpt.index=1;
         }
         else
         {
            currentpointx.photo3 =file.getName();
            MainActivity.currentwpt.index=2;
         }
         displaypictures(rootview);
      }
   }



   /*
   **--------------------------------------------------------------------
   ** @Description Ajoute une nouvelle photo au point avec camera ou depuis fichier
   **--------------------------------------------------------------------
   */
   private void addpicture()
   {
      // In status 9 the camera opens directly. Otherwise a popup offers camera (4) or gallery (5),
      // and gallery picks are looked up under images.
      if (MainActivity.status == 9)
      {
         takepicture(rootview);
         return;
      }

      MainActivity.popup = new Popup();
      MainActivity.popup.init(1, new Runnable(){public void run(){
            switch(MainActivity.popup.itemchoisi)
            {
               case 4:  takepicture(rootview); break;       // prendre une photo
               case 5:                                                     // photo depuis la galerie
                  ChooseFile.init(".jpg",
                                  "image/jpeg",
                                   activity.getResources().getString(R.string.choose_4),
                                   activity.getResources().getString(R.string.choose_6)
                   );


                  ChooseFile.run(
                                 new Runnable(){public void run(){
                                    addpicturefile(Misc.givefile("images/" + ChooseFile.getresult()));
                                 }},
                                 null,
                                 null
                  );
                  break;
               case 6:
                  ChooseFile.init(".mp4",
                          "video/mp4",
                          activity.getResources().getString(R.string.choose_9),
                          activity.getResources().getString(R.string.choose_9)
                  );


                  ChooseFile.run(
                          new Runnable(){public void run(){
                             addvideofile(Misc.givefile(ChooseFile.getresult()));
                          }},
                          null,
                          null
                  );
                  break;
            }

         }},
         true, 0, R.drawable.dialog_bg, 0);

      MainActivity.popup.titre(activity.getResources().getString(R.string.txt_avis3));
      MainActivity.popup.ajoutbouton(R.drawable.btn_ajouter, R.string.texte_photo_camera, 4);
      MainActivity.popup.ajoutbouton(R.drawable.btn_snapshot, R.string.texte_photo_gallery, 5);
      MainActivity.popup.execute();
   }


   /**
    * Stops every media playback on the POI view: sound, the media controller, the embedded video
    * and the full-screen one. It also replaces the stored rootview.
    */
   public void stopvideo(View rootview)
   {
      this.rootview=rootview;

      Misc.stopson();
      if (mc!=null)   {mc.setVisibility(View.GONE); mc.hide(); mc.setEnabled(false); mc.setAnchorView(null); }   // Nettoie la barre de navigation video en bas d'écran

      VideoView videoview=(VideoView)this.rootview.findViewById(R.id.videovue);
      if (videoview!=null)
      {
         if (videoview.isPlaying()) videoview.stopPlayback();
         videoview.pause();
         videoview.setDrawingCacheEnabled(true);
         videoview.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
         videoview.setDrawingCacheEnabled(false);
         if (videoview.getVisibility()== View.VISIBLE) videoview.setVisibility(View.INVISIBLE);
         videoview.setMediaController(null);
      }

      if (vva!=null)
      {
         if (vva.isPlaying()) vva.stopPlayback();
         vva=null;
      }
   }



   /*
   **--------------------------------------------------------------------
   ** @Description Afficher les photos, videos ou pdf du point en cours
   **--------------------------------------------------------------------
   */
   public void displaypictures(View rootview)
   {
      // Redraws the media panel for the current point. It refreshes the mode buttons, stops any
      // PDF or video, and clamps the index. It then shows a web page for an http link, the PDF
      // page, the video player, or the selected photo with its slot dots and add button. Every
      // media change becomes visible through this call.
      this.rootview=rootview;
      final ImageView picview=(ImageView) rootview.findViewById(R.id.vue);
      final VideoView videoview=(VideoView)this.rootview.findViewById(R.id.videovue);
      final WebView web=(WebView) this.rootview.findViewById(R.id.webvue);

      setvisutype();
      displayvisutype();
      PDF.close();
      stopvideo(this.rootview);

      // Example: with two pictures and index 2 it drops to 1; with none it stays at 0.
      if (MainActivity.currentwpt.index>=nbpictures())        // prevoir le cas où la 2e ou 3e photo à été supprimée alors qu'elle était encore affichée
      {
         MainActivity.currentwpt.index=nbpictures()-1;     // affiche la photo précédente
         if (MainActivity.currentwpt.index<0) MainActivity.currentwpt.index=0;
      }

      // Bouton supprimer la photo courante
      this.rootview.findViewById(R.id.delphoto).setOnClickListener(new View.OnClickListener(){
         public void onClick(View v){
            if (nbpictures()>0) delpicture();
         }
      });

      // An http link fills the whole panel; the slot dots and the add button are hidden and the
      // method ends here.
      if ((currentpointx!=null)&&(currentpointx.photo!=null)&&(currentpointx.photo.startsWith("http")))// fichier url http
      {
         this.rootview.findViewById(R.id.poiboule1).setVisibility(View.INVISIBLE);
         this.rootview.findViewById(R.id.poiboule2).setVisibility(View.INVISIBLE);
         this.rootview.findViewById(R.id.poiboule3).setVisibility(View.INVISIBLE);
         this.rootview.findViewById(R.id.addphoto).setVisibility(View.GONE);
         picview.setVisibility(View.GONE);
         videoview.setVisibility(View.GONE);
         web.setVisibility(View.VISIBLE);
         MiscWebView.init(web, currentpointx.photo, false);

         web.setOnTouchListener(new View.OnTouchListener()
         {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
               if (event.getAction() == android.view.MotionEvent.ACTION_MOVE) { return false; }       // pour garder les fonction de scroll si click simple sur la page web

               // Lifting the finger opens the full-screen view.
               if (event.getAction()==android.view.MotionEvent.ACTION_UP)
               {
                  seepicture();
               }
               return false;
            }
         });
         return;
      }

      // A PDF shows its page in the image view, and a tap opens it full screen.
      if ((currentpointx!=null)&&(currentpointx.photo!=null)&&(currentpointx.photo.endsWith(".pdf")))               // Rempli le bouton 1 avec la page PDF associée
      {
         this.rootview.findViewById(R.id.poiboule1).setVisibility(View.INVISIBLE);
         this.rootview.findViewById(R.id.poiboule2).setVisibility(View.INVISIBLE);
         this.rootview.findViewById(R.id.poiboule3).setVisibility(View.INVISIBLE);
         this.rootview.findViewById(R.id.addphoto).setVisibility(View.GONE);
         web.setVisibility(View.GONE);
         videoview.setVisibility(View.GONE);
         picview.setVisibility(View.VISIBLE);

         PDF.init(picview,currentpointx.photo, false);

         picview.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v)
            {
               seepicture();
            }
         });
      }
      else if ((currentpointx!=null)&&(currentpointx.photo!=null)&&(currentpointx.photo.endsWith(".mp4")))               // Lit la video associée
      {
         this.rootview.findViewById(R.id.poiboule1).setVisibility(View.INVISIBLE);
         this.rootview.findViewById(R.id.poiboule2).setVisibility(View.INVISIBLE);
         this.rootview.findViewById(R.id.poiboule3).setVisibility(View.INVISIBLE);
         this.rootview.findViewById(R.id.addphoto).setVisibility(View.GONE);
         picview.setVisibility(View.GONE);
         web.setVisibility(View.GONE);
         videoview.setVisibility(View.VISIBLE);


         if (mc!=null)
         {
            mc.setEnabled(true);
            mc.setVisibility(View.VISIBLE);
         }
         else
         {
            mc = new MediaController(activity){
               @Override  // cache la barre de navigation
               public void hide()
               {
                  // hide only acts once the bar is already not visible, so the bar stays up during
                  // playback.
                  if (getVisibility()!=View.VISIBLE) super.hide();
               }

               @Override   // montre la barre de navigation
               public void show()
               {
                  // Timeout 0 keeps the bar shown until it is hidden.
                  super.show(0);
               }

               @Override
               public boolean dispatchKeyEvent(KeyEvent event)
               {
                  // Back hides the bar; every other key is consumed without being handled.
                  if (event.getKeyCode() == KeyEvent.KEYCODE_BACK){
                     super.hide();
                     return false;       // empeche de proprage l event vers les composants pere
                  }
                  else
                  return true;
               }
            };
         }

         mc.setAnchorView(videoview);
         mc.setMediaPlayer(videoview);
         videoview.setMediaController(mc);
         // The local file path is used as the video URI.
         videoview.setVideoURI(Uri.parse(Misc.givefile(currentpointx.photo).toString()));
         videoview.seekTo(0);
         videoview.resume();
         if (mc!=null) mc.show(0);

         videoview.setOnTouchListener(new View.OnTouchListener()
         {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {

               // Touching the video stops it and opens the full-screen player instead.
               if (event.getAction()==android.view.MotionEvent.ACTION_DOWN)
               {
                  DivPro.rootview.findViewById(R.id.videovue).setVisibility(View.GONE);      // avant stopplayback
                  stopvideo(DivPro.rootview);
                  seepicture();
               }
               return false;
            }
         });
      }
      else
      {
         videoview.setVisibility(View.GONE);
         stopvideo(rootview);


         web.setVisibility(View.GONE);
         picview.setVisibility(View.VISIBLE);
         ///////////////////////////////////////////////////////// photo courante du point
         if (currentpointsavpatrimoine!=null)
         {
            // Slot 0 is drawn at the POI image size; slots 1 and 2 pass 0 and 0.
            switch(MainActivity.currentwpt.index)
            {
               case 0: MainActivity.currentwpt.displayfilename(currentpointsavpatrimoine.photo, picview, Color_Beige, activity.getResources().getDimensionPixelSize(R.dimen.poi_img_width), activity.getResources().getDimensionPixelSize(R.dimen.poi_img_heigth)); break;
               case 1: MainActivity.currentwpt.displayfilename(currentpointsavpatrimoine.photo2, picview, Color_Beige,0,0); break;
               case 2:  MainActivity.currentwpt.displayfilename(currentpointsavpatrimoine.photo3, picview, Color_Beige,0,0); break;        // pointeur 3= photo 3
            }
         }
         else if (currentpointsavseine!=null)
         {
            switch(MainActivity.currentwpt.index)
            {
               case 0: MainActivity.currentwpt.displayfilename(currentpointsavseine.photo, picview, Color_Beige,activity.getResources().getDimensionPixelSize(R.dimen.poi_img_width),activity.getResources().getDimensionPixelSize(R.dimen.poi_img_heigth)); break;
               case 1: MainActivity.currentwpt.displayfilename(currentpointsavseine.photo2, picview, Color_Beige,0,0); break;
               case 2:  MainActivity.currentwpt.displayfilename(currentpointsavseine.photo3, picview, Color_Beige,0,0); break;        // pointeur 3= photo 3
            }
         }
         else if (currentpointsav!=null)
         {
            switch(MainActivity.currentwpt.index)
            {
               case 0: MainActivity.currentwpt.displayfilename(currentpointsav.photo, picview, Color_Beige,activity.getResources().getDimensionPixelSize(R.dimen.poi_img_width),activity.getResources().getDimensionPixelSize(R.dimen.poi_img_heigth)); break;
               case 1: MainActivity.currentwpt.displayfilename(currentpointsav.photo2, picview, Color_Beige,0,0); break;
               case 2:  MainActivity.currentwpt.displayfilename(currentpointsav.photo3, picview, Color_Beige,0,0); break;        // pointeur 3= photo 3
            }
         }
         else if (currentpointx!=null)
         {
            switch(MainActivity.currentwpt.index)
            {
               case 0: MainActivity.currentwpt.displayfilename(currentpointx.photo, picview, Color_Beige,activity.getResources().getDimensionPixelSize(R.dimen.poi_img_width),activity.getResources().getDimensionPixelSize(R.dimen.poi_img_heigth)); break;
               case 1: MainActivity.currentwpt.displayfilename(currentpointx.photo2, picview, Color_Beige,0,0); break;
               case 2:  MainActivity.currentwpt.displayfilename(currentpointx.photo3, picview, Color_Beige,0,0); break;        // pointeur 3= photo 3
            }
         }
         else MainActivity.currentwpt.displaypicture(picview, Color_Beige,activity.getResources().getDimensionPixelSize(R.dimen.poi_img_width),activity.getResources().getDimensionPixelSize(R.dimen.poi_img_heigth));     // description en clair ou picture encodé en base64 dans le champs cmt


         // A tap adds a picture when there are none; otherwise it opens the selected one full
         // screen.
         picview.setOnClickListener(new View.OnClickListener(){
         public void onClick(View v)
         {
            if (nbpictures()==0) addpicture();
            else seepicture();
         }
      });

   /////////////////////////////////////////// Bouton de selection photo 1
   ImageView view_img=(ImageView) rootview.findViewById(R.id.poiboule1);
   // Dot 1 always shows: btn_free when there is no picture, a large dot when selected, a small one
   // otherwise.
   view_img.setVisibility(View.VISIBLE);

   if (nbpictures()==0)
   {
      view_img.setImageDrawable(Misc.resize(R.drawable.btn_free,10,0));
   }
   else
   {
      if (MainActivity.currentwpt.index==0) view_img.setImageDrawable(Misc.resize(R.drawable.btn_,20,0));
      else view_img.setImageDrawable(Misc.resize(R.drawable.btn_,10,0));
   }

   view_img.setOnClickListener(new View.OnClickListener()
      {
         public void onClick(View v) { MainActivity.currentwpt.index=0; displaypictures(DivPro.rootview); } });


   /////////////////////////////////////////// Bouton de selection photo 2
   view_img=(ImageView)rootview.findViewById(R.id.poiboule2);
   // Dot 2 shows only with two or more pictures, and tapping it selects that slot.
   if (nbpictures()>1)
   {
      view_img.setVisibility(View.VISIBLE);
      view_img.setImageDrawable(activity.getResources().getDrawable(R.drawable.btn_));
      if (MainActivity.currentwpt.index==1) view_img.setImageDrawable(Misc.resize(R.drawable.btn_,20,0));
      else view_img.setImageDrawable(Misc.resize(R.drawable.btn_,10,0));

      view_img.setOnClickListener(new View.OnClickListener()
      {
         public void onClick(View v) { MainActivity.currentwpt.index=1; displaypictures(DivPro.rootview); }
      });
   }
   else view_img.setVisibility(View.GONE);


   /////////////////////////////////////////// Bouton de selection photo 3
   view_img=(ImageView)rootview.findViewById(R.id.poiboule3);
   if (nbpictures()>2)
   {
      view_img.setVisibility(View.VISIBLE);
      view_img.setImageDrawable(activity.getResources().getDrawable(R.drawable.btn_));
      if (MainActivity.currentwpt.index==2) view_img.setImageDrawable(Misc.resize(R.drawable.btn_,20,0));
      else view_img.setImageDrawable(Misc.resize(R.drawable.btn_,10,0));

      view_img.setOnClickListener(new View.OnClickListener(){
         public void onClick(View v) { MainActivity.currentwpt.index=2; displaypictures(DivPro.rootview); }
      });
   }
   else view_img.setVisibility(View.GONE);


   ///////////////////////////////////////// Bouton ajouter photo ///////////////////////////
   ImageView btnaddphoto=(ImageView)rootview.findViewById(R.id.addphoto);

   // Only Gironde, Seine and patrimoine points, or slideshow mode, may show the add button.
   if ((visutype!=DIAPO)&&(currentpointsav==null)&&(currentpointsavseine==null)&&(currentpointsavpatrimoine==null)) btnaddphoto.setVisibility(View.GONE);     // pas de bouton ajouter photo si POI normal
   else
   {
      // Extended or SAV admins may fill all three slots; others only the first. Example: a regular
      // user with one picture gets no add button.
      if ((((MainActivity.admin.isextended()||(MainActivity.admin.issav()))&&(nbpictures()<3))||(nbpictures()<1))) btnaddphoto.setVisibility(View.VISIBLE);        // Le bouton ajouter photo si possible
      else                                                                       btnaddphoto.setVisibility(View.GONE);

      btnaddphoto.setOnClickListener(new View.OnClickListener(){
         public void onClick(View v){
            if (((MainActivity.admin.isextended()||(MainActivity.admin.issav()))&&(nbpictures()<3))||(nbpictures()<1))
               addpicture();
            }});
   }
      }
      return;
   }

   /**
    * True when one of the three form objects is set. The media mode, sound and speech buttons then
    * do nothing.
    */
   public boolean pointsav() {
      if (currentpointsav != null)
         return true;
      if (currentpointsavseine != null)
         return true;
      return currentpointsavpatrimoine != null;

   }

   /**
    * Opens the edit form for a waypoint: input itself, or, when input is null, the point at
    * gpx.memoi, memoj and memok, where memoj below 0 selects a POI and otherwise a track point. It
    * resets the point objects and picks the form from the waypoint's JSON or the admin setup,
    * possibly asking which form to use first. initmodifywptsuite then builds the screen.
    */
   public void initmodifywpt(Waypoint input,View view,final GPX gpx, final Game game, final Admin admin,final int screenid) {
      // affiche le point.
      rootview = view;
      String title = "";
      if (input==null) {
         if (gpx.memoj < 0) {
            MainActivity.currentwpt = gpx.poi[gpx.memoi];
            if (MainActivity.currentwpt.name != null)
               title = MainActivity.currentwpt.name;
         }
         else {
            MainActivity.currentwpt = gpx.trk[gpx.memoi].seg[gpx.memoj].wpt[gpx.memok];
            if (MainActivity.currentwpt.name != null)
               title = MainActivity.currentwpt.name;
            else {
               if (gpx.memok == 0)
                  title = activity.getResources().getString(R.string.depart);
               // The last point of its segment is titled arrivee; in a one-point segment this
               // overrides depart.
               if (gpx.memok ==  gpx.trk[gpx.memoi].seg[gpx.memoj].wpt.length-1)
                  title = activity.getResources().getString(R.string.arrivee);
            }
         }
      } else {
         MainActivity.currentwpt = input;
         if (MainActivity.currentwpt.name != null) title = MainActivity.currentwpt.name;
      }
      currentpointx = null;
      currentpointsav = null;
      currentpointsavseine = null;
      currentpointsavpatrimoine = null;
      MainActivity.currentwpt.index = 0;
      // A SAV JSON point reopens the form named by its type: Gironde, Seine or Patrimoine.
      if (MainActivity.currentwpt.isjsonsav()) {
         String type = MainActivity.currentwpt.jsonsavtype();
         if (type.equalsIgnoreCase("Gironde"))
            currentpointsav = new PointSAV(MainActivity.currentwpt.givejson());
         else if (type.equalsIgnoreCase("Seine"))
            currentpointsavseine = new PointSAVseine(MainActivity.currentwpt.givejson());
         else if (type.equalsIgnoreCase("Patrimoine"))
            currentpointsavpatrimoine = new PointSAVpatrimoine(MainActivity.currentwpt.givejson());
      } else if (MainActivity.currentwpt.isjsonx()) {
         // A JSON point of the other kind reopens as a PointX with its media.
         currentpointx = new PointX(MainActivity.currentwpt.givejson());
      } else if (admin.prop.equalsIgnoreCase("Gironde-2")) {
         // Admins whose prop is Gironde-2 always get a new Gironde form.
         currentpointsav = new PointSAV();
         initmodifywptsuite(gpx,game,admin);
      } else {
         // A point without a comment asks which form to use first, when the admin is SAV on screen
         // 9, or SAV without game rights on screens 14 or 8. Choice 4 (classic) leaves all objects
         // null, 5 picks Gironde, 6 Seine and 7 patrimoine.
         if ((!MainActivity.currentwpt.hascomment())
                 &&(((screenid==9)&&(admin.issav()))||((admin.issav())&&(!admin.isgameok())&&((screenid==14)||(screenid==8))))) {
            MainActivity.popup = new Popup();
            MainActivity.popup.init(1, new Runnable() {
               public void run() {
                  switch (MainActivity.popup.itemchoisi) {
                     case 5:
                        currentpointsav = new PointSAV();
                        break;
                     case 6:
                        currentpointsavseine = new PointSAVseine();
                        break;
                     case 7:
                        currentpointsavpatrimoine = new PointSAVpatrimoine();
                        break;
                  }
                  initmodifywptsuite(gpx,game,admin);
               }
            }, true, 0, R.drawable.dialog_bg, 0);
            MainActivity.popup.titre(activity.getResources().getString(R.string.txt_avis3));
            MainActivity.popup.ajoutbouton(R.drawable.btn_ajouter,R.string.sav_classic,4);
            MainActivity.popup.ajoutbouton(R.drawable.btn_snapshot,R.string.sav_gironde,5);
            MainActivity.popup.ajoutbouton(R.drawable.btn_snapshot,R.string.sav_seine,6);
            MainActivity.popup.ajoutbouton(R.drawable.btn_snapshot,R.string.sav_patrimoine,7);
            MainActivity.popup.execute();
            // The popup callback continues with initmodifywptsuite, so this call stops here.
            return;
         }
      }
      initmodifywptsuite(gpx,game,admin);
   }

   /**
    * Builds the edit screen once the point objects are chosen. Common fields come first. Then it
    * shows either one of the three form panels, which return early, or the normal panel with the
    * link chooser, type radios, pictogram, sequence list and filters.
    */
   public void initmodifywptsuite(final GPX gpx, final Game game, final Admin admin) {
      ((FrameLayout) rootview.findViewById(R.id.framerun)).setVisibility(View.GONE);
      ((FrameLayout) rootview.findViewById(R.id.framerun)).removeAllViews();
      ((ScrollView) rootview.findViewById(R.id.scrollpost)).setVisibility(View.VISIBLE);
      ((RelativeLayout) rootview.findViewById(R.id.rlpost)).setVisibility(View.VISIBLE);
      ((LinearLayout) rootview.findViewById(R.id.llcomment)).setVisibility(View.VISIBLE);

      // Preload is offered only to admins.
      if (admin.isadmin()) ((CheckBox) rootview.findViewById(R.id.cbpreload)).setVisibility(View.VISIBLE);
      else ((CheckBox) rootview.findViewById(R.id.cbpreload)).setVisibility(View.INVISIBLE);

      EditText edit1 = (EditText) rootview.findViewById(R.id.edittitre);
      edit1.setEnabled(true);
      edit1.setText(MainActivity.currentwpt.name != null ? MainActivity.currentwpt.name : "");
      // For a normal point, a link to a .pdf or http page moves into the media slot and the link
      // is cleared, so it shows in the viewer rather than in the link field.
      if ((!pointsav())&&(MainActivity.currentwpt.link!=null))
         if ((MainActivity.currentwpt.link.endsWith(".pdf"))||(MainActivity.currentwpt.link.startsWith("http"))) {
            if (currentpointx == null) createpointx();
            else currentpointx.photo = MainActivity.currentwpt.link;
            MainActivity.currentwpt.link = null;
         }
      displaypictures(rootview);
      EditText edit2 = (EditText) rootview.findViewById(R.id.editcomment);
      if (MainActivity.currentwpt.desc != null) edit2.setText(MainActivity.currentwpt.desc);
      else edit2.setText("");
      if (currentpointsav != null) {
         ((RelativeLayout) rootview.findViewById(R.id.llnormal)).setVisibility(View.GONE);
         ((LinearLayout) rootview.findViewById(R.id.lllink)).setVisibility(View.GONE);
         ((LinearLayout) rootview.findViewById(R.id.llfiltre)).setVisibility(View.GONE);
         ((LinearLayout) rootview.findViewById(R.id.llwithjson)).setVisibility(View.VISIBLE);
         ((LinearLayout) rootview.findViewById(R.id.llwithjsonseine)).setVisibility(View.GONE);
         ((LinearLayout) rootview.findViewById(R.id.llwithjsonpatrimoine)).setVisibility(View.GONE);
         initmodifywpt2(gpx);
         return;
      }
      if (currentpointsavseine != null) {
         ((RelativeLayout) rootview.findViewById(R.id.llnormal)).setVisibility(View.GONE);
         ((LinearLayout) rootview.findViewById(R.id.lllink)).setVisibility(View.GONE);
         ((LinearLayout) rootview.findViewById(R.id.llfiltre)).setVisibility(View.GONE);
         ((LinearLayout) rootview.findViewById(R.id.llwithjson)).setVisibility(View.GONE);
         ((LinearLayout) rootview.findViewById(R.id.llwithjsonseine)).setVisibility(View.VISIBLE);
         ((LinearLayout) rootview.findViewById(R.id.llwithjsonpatrimoine)).setVisibility(View.GONE);
         initmodifywpt3(gpx);
         return;
      }
      if (currentpointsavpatrimoine != null) {
         ((RelativeLayout) rootview.findViewById(R.id.llnormal)).setVisibility(View.GONE);
         ((LinearLayout) rootview.findViewById(R.id.lllink)).setVisibility(View.GONE);
         ((LinearLayout) rootview.findViewById(R.id.llfiltre)).setVisibility(View.GONE);
         ((LinearLayout) rootview.findViewById(R.id.llwithjson)).setVisibility(View.GONE);
         ((LinearLayout) rootview.findViewById(R.id.llwithjsonseine)).setVisibility(View.GONE);
         ((LinearLayout) rootview.findViewById(R.id.llwithjsonpatrimoine)).setVisibility(View.VISIBLE);
         initmodifywpt4(gpx);
         return;
      }

      ((RelativeLayout) rootview.findViewById(R.id.llnormal)).setVisibility(View.VISIBLE);
      ((LinearLayout) rootview.findViewById(R.id.llwithjson)).setVisibility(View.GONE);
      ((LinearLayout) rootview.findViewById(R.id.llwithjsonseine)).setVisibility(View.GONE);
      ((LinearLayout) rootview.findViewById(R.id.llwithjsonpatrimoine)).setVisibility(View.GONE);
      ((TextView) rootview.findViewById(R.id.editlien)).setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            // Picks a .gpx for the link; the user may then import its data into the point.
            ChooseFile.init(".gpx", "*/*", activity.getResources().getString(R.string.choose_1), activity.getResources().getString(R.string.choose_1));
            ChooseFile.run(new Runnable() {
                              public void run() {
                                 String value = ChooseFile.getresult();
                                 ((TextView) rootview.findViewById(R.id.editlien)).setText(ChooseFile.getresult());
                                 ((CheckBox) rootview.findViewById(R.id.cbpreload)).setChecked(false);
                                 Alert.alerte(activity.getResources().getString(R.string.txt_avis3), "Utiliser les donn\u00e9es du fichier GPX ?", 2, new ParamRunnable(value) {
                                    public void run() {
                                       String filename = (String) param;
                                       // The picked GPX is parsed on a worker thread, and the UI
                                       // is updated afterwards on the main thread.
                                       gpxpoi = new GPX(activity);
                                       String data = Misc.lirefichierexterne(Misc.givefile(filename));
                                       if (data == null)
                                          return;
                                       gpxpoi.datagpx = data;

                                       Misc.openprogressdialog(activity.getResources().getString(R.string.txt_avis17));
                                       gpxpoi.filename = filename;
                                       gpxpoi.thread = new Thread(new Runnable() {
                                          public void run() {
                                             gpxpoi.GPXload(null);
                                             activity.runOnUiThread(new Runnable() {
                                                public void run() {
                                                    Misc.closeprogressdialog();
                                                    // When the GPX has preferences, the comment gets the
                                                    // route description plus the distance and climb of
                                                    // the first track segment. For example, 12340 m
                                                    // gives Distance : 12.34 km and 456.7 m gives
                                                    // Dénivelée : 457 m. The GPX background image
                                                    // becomes the only media.
                                                    if (gpxpoi.pref!=null) {
                                                       if (currentpointx==null) createpointx();
                                                       String description = null;
                                                       if (gpxpoi.pref.parcours!=null) description = gpxpoi.pref.parcours.getdesc();
                                                       if (description == null) description = "";
                                                       description = description + "\n";
                                                       if (gpxpoi.hastrack()) description = description + "Distance : " + String.format("%.2f",gpxpoi.trk[0].seg[0].distancetotale/1000.0)+ " km\n";
                                                       if (gpxpoi.hastrack()) description = description + "D\u00e9nivel\u00e9e : " + String.format("%.0f",gpxpoi.trk[0].seg[0].deniveleetotale)+ " m\n";
                                                       ((EditText) rootview.findViewById(R.id.editcomment)).setText(description);
                                                       currentpointx.photo = gpxpoi.pref.visuelfond;
                                                       currentpointx.photo2 = null;
                                                       currentpointx.photo3 = null;
                                                       displaypictures(rootview);
                                                    }
                                                    // The point moves to the route start, or to the
                                                    // first POI when there is no start.
                                                    if (gpxpoi.getdepart() != null) {
                                                       MainActivity.currentwpt.latitude = gpxpoi.getdepart().latitude;
                                                       MainActivity.currentwpt.longitude = gpxpoi.getdepart().longitude;
                                                    }
                                                    else if (gpxpoi.poi != null) {
                                                       MainActivity.currentwpt.latitude = gpxpoi.poi[0].latitude;
                                                       MainActivity.currentwpt.longitude = gpxpoi.poi[0].longitude;
                                                    }
                                                }
                                             });
                                          }
                                       });
                                       gpxpoi.thread.start();
                                    }
                                 },null);
                              }
                           }
                    ,null,null);
         }
      });


      enablegroup(true);
      // Point type to radios: 1, 7 and 8 are route options under radio2, 6 is radio4, 9 is the
      // sequence radio5, and anything else is radio1. getdataofpoi maps them back.
      switch(MainActivity.currentwpt.typeinfo) {
         case 7:
            ((RadioButton) rootview.findViewById(R.id.radio2)).setChecked(true);
            ((RadioButton) rootview.findViewById(R.id.radio22)).setChecked(true);
            enablegrouproute(true);
            enablesequence(false,true,game);
            break;
         case 8:
            ((RadioButton) rootview.findViewById(R.id.radio2)).setChecked(true);
            ((RadioButton) rootview.findViewById(R.id.radio23)).setChecked(true);
            enablegrouproute(true);
            enablesequence(false,true,game);
            break;
         case 1:
            ((RadioButton) rootview.findViewById(R.id.radio2)).setChecked(true);
            ((RadioButton) rootview.findViewById(R.id.radio21)).setChecked(true);
            enablegrouproute(true);
            enablesequence(false,true,game);
            break;
         case 6:
            ((RadioButton) rootview.findViewById(R.id.radio4)).setChecked(true);
            enablegrouproute(false);
            enablesequence(false,true,game);
            break;
         case 9:
            ((RadioButton) rootview.findViewById(R.id.radio5)).setChecked(true);
            enablegrouproute(false);
            enablesequence(true,true,game);
            break;
         default:
            ((RadioButton) rootview.findViewById(R.id.radio1)).setChecked(true);
            enablegrouproute(false);
            enablesequence(false,true,game);
            break;
      }

      ImageView im1 = (ImageView) rootview.findViewById(R.id.ipicto);
      im1.setImageBitmap(MainActivity.currentwpt.displaypicto(gpx));
      im1.setScaleType(ImageView.ScaleType.FIT_CENTER);
      // A tap picks an mk*.png pictogram and redraws it.
      im1.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            ChooseFile.init("mk*.png","image/png",activity.getResources().getString(R.string.choose_11),activity.getResources().getString(R.string.choose_11));
            ChooseFile.run(new Runnable() {
                              public void run() {
                                 MainActivity.currentwpt.picto = ChooseFile.getresult();
                                 ImageView im1 = (ImageView) rootview.findViewById(R.id.ipicto);
                                 im1.setImageBitmap(MainActivity.currentwpt.displaypicto(gpx));
                              }
                           }
                    ,null,null);
         }
      });
      // A long press clears the pictogram.
      im1.setOnLongClickListener(new View.OnLongClickListener() {
         public boolean onLongClick(View v) {
            MainActivity.currentwpt.picto = null;
            ImageView im1 = (ImageView) rootview.findViewById(R.id.ipicto);
            im1.setImageBitmap(MainActivity.currentwpt.displaypicto(gpx));
            return true;
         }
      });

      // A sequence point lists the game labels and preselects its link.
      if (MainActivity.currentwpt.typeinfo==9) {
         game.init_etiqonlylist(); // liste des etiquettes de jeux
         Spinner spinner = (Spinner)rootview.findViewById(R.id.spinnerseq);
         ArrayAdapter<String> adapter = new ArrayAdapter<String>(Game.activity,R.layout.spinner_list_item, game.etiqlist);
         adapter.setDropDownViewResource(R.layout.spinner_item);
         spinner.setAdapter(adapter);
         if (MainActivity.currentwpt.link!=null)
            spinner.setSelection(adapter.getPosition(MainActivity.currentwpt.link));
      } else if (MainActivity.currentwpt.link!=null) {
         String mylink = MainActivity.currentwpt.link;
         // A # link is shown without the # and ticks preload.
         if (mylink.startsWith("#")) {
            ((TextView) rootview.findViewById(R.id.editlien)).setText(mylink.substring(1));
            ((CheckBox) rootview.findViewById(R.id.cbpreload)).setChecked(true);
         }
         else {
            ((TextView) rootview.findViewById(R.id.editlien)).setText(mylink);
            ((CheckBox) rootview.findViewById(R.id.cbpreload)).setChecked(false);
         }
      }

      ((RadioButton) rootview.findViewById(R.id.radio1)).setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            enablegrouproute(false);
            enablesequence(false,false,game);
         }
      });
      ((RadioButton) rootview.findViewById(R.id.radio2)).setOnClickListener(new View.OnClickListener() {
         // Choosing route also selects its first sub-option, radio21.
         public void onClick(View v) {
            enablegrouproute(true);
            enablesequence(false,false,game);
            ((RadioButton) rootview.findViewById(R.id.radio21)).setChecked(true);
         }
      });
      ((RadioButton) rootview.findViewById(R.id.radio4)).setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            enablegrouproute(false);
            enablesequence(false,false,game);
         }
      });
      ((RadioButton) rootview.findViewById(R.id.radio5)).setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            enablegrouproute(false);
            enablesequence(true,false,game);
         }
      });

      // Without game rights the sequence option is hidden.
      if ((!admin.isgameok())) {
         ((RadioButton)rootview.findViewById(R.id.radio5)).setEnabled(false);
         ((RadioButton)rootview.findViewById(R.id.radio5)).setVisibility(View.GONE);
      }
      // Link and filter rows need extended rights, and filters show only when the GPX defines
      // some.
      if (!admin.isextended()) {
         ((LinearLayout) rootview.findViewById(R.id.lllink)).setVisibility(View.GONE);
         ((LinearLayout) rootview.findViewById(R.id.llfiltre)).setVisibility(View.GONE);
      }
      else {
         if (gpx.hasfilters()) {
            ((LinearLayout) rootview.findViewById(R.id.lllink)).setVisibility(View.VISIBLE);
            ((LinearLayout) rootview.findViewById(R.id.llfiltre)).setVisibility(View.VISIBLE);
            drawfilters(gpx);
         }
         else {
            ((LinearLayout) rootview.findViewById(R.id.lllink)).setVisibility(View.VISIBLE);
            ((LinearLayout) rootview.findViewById(R.id.llfiltre)).setVisibility(View.GONE);
         }
      }

   }

   /**
    * Builds one column per GPX filter, a title over a spinner, and stores the spinners in order
    * for getfilters. When editing, each spinner is preselected from currentpointx.filters, which
    * holds title#item# pairs.
    */
   private void drawfilters(GPX gpx) {
      spinners = new ArrayList<Spinner>();
      ((FrameLayout) rootview.findViewById(R.id.flfiltre)).removeAllViews();
      LinearLayout linit = new LinearLayout(activity);
      linit.setOrientation(LinearLayout.HORIZONTAL);
      ((FrameLayout) rootview.findViewById(R.id.flfiltre)).addView(linit);
      for (int i=0;i<gpx.pref.filtres.size();i++) {
         LinearLayout linearleft = new LinearLayout(activity);
         TextView title = new TextView(activity);
         title.setText(gpx.pref.filtres.get(i).title);
         title.setTextColor(activity.getResources().getColor(R.color.gris_sombre));
         title.setTextSize(15.0f);
         Spinner spinner = new Spinner(activity);
         ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,R.layout.spinner_list_item,gpx.pref.filtres.get(i).items);
         adapter.setDropDownViewResource(R.layout.spinner_item);
         spinner.setAdapter(adapter);
         spinner.setSelection(0);
         // preselection lors de la modification d'un point
         if (currentpointx!=null)
            if (currentpointx.filters!=null) {
               String [] traits = currentpointx.filters.split("#");
               // Filter i's item sits at index 2*i+1: in Level#Easy#Season#Summer#, filter 1 reads
               // Summer. An absent or unknown item keeps the first entry.
               if (2*i+1<traits.length) {
                  for (int j=0;j<gpx.pref.filtres.get(i).items.size();j++)
                     if (gpx.pref.filtres.get(i).items.get(j).equalsIgnoreCase(traits[2*i+1])) {
                        spinner.setSelection(j);
                        break;
                     }
               }
            }
         spinner.setBackgroundColor(activity.getResources().getColor(R.color.gris_clair));
         spinner.setTag(gpx.pref.filtres.get(i));
         spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

            }

            public void onNothingSelected(AdapterView<?> arg0) {

            }
         });
         // Each spinner is givesize(250) wide with small margins.
         LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Misc.givesize(250),LinearLayout.LayoutParams.WRAP_CONTENT);
         lp.setMargins(8,5,8,5);
         spinner.setLayoutParams(lp);
         spinners.add(spinner);
         linearleft.setOrientation(LinearLayout.VERTICAL);
         linearleft.addView(title);
         linearleft.addView(spinner);
         linit.addView(linearleft);
      }
   }

   /**
    * Picks the display mode by priority: single picture PHOTO, then VIDEO, DIAPO, HTML and PDFFILE.
    * With no PointX, or when none of these matches, the mode stays PHOTO.
    */
   private void setvisutype() {
      // The default when there is no PointX.
      visutype = PHOTO;
      if (currentpointx != null) {
         if (currentpointx.isonlyonepicture()) visutype = PHOTO;
         else if (currentpointx.isvideo()) visutype = VIDEO;
         else if (currentpointx.isdiaporama()) visutype = DIAPO;
         else if (currentpointx.ishttp()) visutype = HTML;
         else if (currentpointx.ispdf()) visutype = PDFFILE;
      }
   }

/**
 * Edits and shows the media attached to the current waypoint: photos, slideshow, video, PDF, web
 * page, sound and speech. activity, rootview, visutype and vva are static, so every instance
 * shares them and the last rootview passed to takepicture.
 */
    // display modes of a point (visutype)
    private static final int PHOTO = 0;
    private static final int DIAPO = 1;
    private static final int VIDEO = 2;
    private static final int PDFFILE = 3;
    private static final int HTML = 4;

    /**
     * Switches the point's media mode. Form points ignore it; others get a PointX if needed. Photo
     * keeps the first picture only when coming from slideshow, and slideshow keeps it only when
     * coming from photo. Video, PDF and web clear all slots and ask for the new source.
     */
    private void changevisutype(int code)
    {
        if (pointsav()) return;

        if (currentpointx == null) createpointx();
        switch (code) {
            case PHOTO:
                // Example: leaving a slideshow of three keeps only its first picture; with nothing
                // left, addpicture asks for one.
                if (visutype != DIAPO) currentpointx.photo = null;
                MainActivity.currentwpt.index = 0;
                currentpointx.photo2 = null;
                currentpointx.photo3 = null;
                if (currentpointx.photo == null) addpicture();
                else displaypictures(rootview);
                break;
            case DIAPO:
                if (visutype != PHOTO) currentpointx.photo = null;
                MainActivity.currentwpt.index = 0;
                currentpointx.photo2 = null;
                currentpointx.photo3 = null;
                displaypictures(rootview);
                // displaypictures recomputes visutype from the content, so DIAPO is set after it
                // to hold the mode for the add button and the next picture added.
                visutype = DIAPO;
                addpicture();
                break;
            case VIDEO:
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
                        currentpointx.photo = ChooseFile.getresult();
                        displaypictures(rootview);
                    }
                }, null, null);
                break;
            case HTML:
                currentpointx.photo = null;
                currentpointx.photo2 = null;
                currentpointx.photo3 = null;
                // Text prompt prefilled with http; anything not starting with http is dropped.
                // Cancelling recomputes the mode from what remains.
                Alert.alertesaisie("", "Donnez une adresse HTTP valide :", 2, "", "http", new ParamRunnable(null) {
                    @Override
                    public void run() {
                        currentpointx.photo = (String) param;
                        if (!currentpointx.photo.startsWith("http")) currentpointx.photo = null;
                        displaypictures(rootview);
                    }
                }, new ParamRunnable(null) {
                    @Override
                    public void run() {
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
     * Colors the five mode buttons, highlighting the current one, and wires each to
     * changevisutype. The sound and speech buttons show their state: a tap toggles it, and a long
     * press plays or stops.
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
        // With a sound present the button is highlighted with ic_sound and a tap removes the
        // sound. Without one, a tap picks an mp3, and an empty pick clears it.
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
                // A long press stops any playing sound; otherwise it plays the point's sound.
                if (Misc.sonplaying()) Misc.stopson();
                else if (currentpointx != null && currentpointx.hassound()) Misc.lanceson(currentpointx.sound, false);
                return true;
            }
        });

        btn = rootview.findViewById(R.id.commenttts);
        // With the speech flag set the button is highlighted and a tap clears the flag. Unset, a
        // tap creates a PointX if needed and sets it. A long press speaks the description or stops
        // speech.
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
                if (Misc.TTSplaying()) Misc.stopTTS();
                else if (currentpointx != null && currentpointx.ttsok) Misc.lanceTTS(MainActivity.currentwpt.desc);
                return true;
            }
        });

    }

    /**
     * Shows the selected media full screen over the POI panel. An mp4 plays in a new VideoView;
     * photos, PDFs and web pages go into a view sized the same way. OK closes and returns to the
     * panel, and the delete button also removes the slot.
     */
    private void seepicture()
    {
        if (currentpointx != null && currentpointx.photo != null && currentpointx.photo.endsWith(".mp4")) {

            RelativeLayout rel = rootview.findViewById(R.id.relphoto);
            rel.setVisibility(View.VISIBLE);

            LinearLayout ll = rootview.findViewById(R.id.llpoi);
            ll.setVisibility(View.GONE);

            vva = new VideoView(activity);

            // The width is the screen width minus the button column on tablets; the height is the
            // screen height minus the action bar and two givesize margins of 24 and 50.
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

                    // Delete is the same close followed by delpicture, which redraws the panel.
                    delpicture();
                }
            });

            return;
        }


        // Takes the slot file for the current index from whichever point object is set; with none,
        // the waypoint is asked for its photo name.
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
            // http opens a WebView and .pdf renders its page. Anything else is loaded as a bitmap
            // found through GPXfindfile, and a missing bitmap leaves the view blank.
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
                    // The PDF is released and the full-screen view removed before the panel
                    // returns.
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
     * Opens the camera preview over the POI panel; if Photo.init(0) fails the screen is left
     * unchanged. The preview keeps the camera ratio and is centered with margins. The shoot button
     * captures to #photo.jpg and, once the picture is saved, copies it to images under a unique
     * name and adds it as a slot.
     */
    public void takepicture(View rootview0)
    {
        rootview = rootview0;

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
        float photoRatio = (float)photoWidth / photoHeight;

        // fit the preview inside the available area, keeping its ratio
        int marge = Misc.givesize(20);
        // Width is fitted first, then height. Example: a 1280 by 960 preview with width 1080 and
        // margin 40: 1280+80 > 1080, so the width becomes 1000 and the height 750.
        if (photoWidth + 2 * marge > widthx)
        {
            photoWidth = widthx - 2 * marge;
            photoHeight = (int)(photoWidth / photoRatio);
        }
        if (photoHeight + marge > heightx)
        {
            photoHeight = heightx - marge;
            photoWidth = (int)(photoHeight * photoRatio);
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
                // The scratch picture file is recreated empty before each shot.
                File file = Misc.givefile("#photo.jpg");
                file.delete();
                try {
                    file.createNewFile();
                } catch (IOException e) {
                }
                // A failed shoot closes the preview at once; a successful one closes it in the
                // callback.
                if (Photo.shoot(file))
                    Photo.waitpicturetaken(new Runnable() {
                        @Override
                        public void run() {
                            closephoto();

                            Misc.givedir("/images").mkdirs();
                            // The new name is Rando, the date text, the unique id and .jpg, with
                            // colons turned into underscores.
                            String fname = "images/Rando" + Misc.datetostr(new Date(), 0) + "_" + Admin.getuniqueid() + ".jpg";
                            File f = Misc.givefile(fname.replace(':', '_'));
                            Misc.copyfile(Misc.givefile("#photo.jpg"), f);
                            Misc.givefile("#photo.jpg").delete();
                            addpicturefile(f);
                        }
                    });
                else closephoto();

                // The panel comes back immediately, before the picture callback runs.
                LinearLayout ll = rootview.findViewById(R.id.llpoi);
                ll.setVisibility(View.VISIBLE);
                RelativeLayout rel = rootview.findViewById(R.id.relphoto);
                rel.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Empties and detaches the preview frame, then releases the camera.
     */
    private void closephoto()
    {
        FrameLayout fl = rootview.findViewById(R.id.fphoto);
        framephoto.removeAllViews();
        fl.removeView(framephoto);
        Photo.close();
    }

    /**
     * Lecture et contrôle des données figurant sur la fiche POI.
     * @param racine vue
     * @param gpx texte correspondant au circuit GPX
     * @param an propriétés du jeu
     * @param adm paramètres administrateur
     * @return true si les données du formulaire sont valides
     */
    public boolean getdataofpoi(View racine,GPX gpx,Game an,Admin adm) {
        String s1,s2;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        rootview=racine;

        EditText ediTitre = (EditText) rootview.findViewById(R.id.edittitre);
        s1 = ""+ediTitre.getText();

        // contrôle validité du nom du lieu
        RadioButton radioseq = (RadioButton)rootview.findViewById(R.id.radio5);
        // The name-syntax check applies only in game mode, on a regular point whose sequence radio
        // is checked and whose comment field is empty; in every other case any title passes this
        // step.
        if (adm.isgameok() && gpx.poi != null  && !pointsav() &&
                radioseq.isChecked() && ((EditText)rootview.findViewById(R.id.editcomment)).getText().toString().isEmpty()) {
            // Prog.nameok decides the allowed syntax; the alert describes it as letters, digits
            // and _, not starting with a digit.
            if (!Prog.nameok(s1)) {
                Alert.alertesimple(activity.getResources().getString(R.string.txt_avis3),
                        "Nom incorrect : utiliser seulement lettres, chiffres et _. Pas de chiffre en premier.");
                return false;
            }
        }

        // contrôle unicité nom du lieu
        if (adm.isgameok() && gpx.poi != null && !pointsav() && radioseq.isChecked()) {
            // Names are compared without case, skipping the point itself. Example: Start clashes
            // with another point named start.
            for (int i=0;i<gpx.poi.length;i++) {
                if (gpx.poi[i] != MainActivity.currentwpt && gpx.poi[i].name != null && gpx.poi[i].name.equalsIgnoreCase(s1)) {
                    Alert.alertesimple(activity.getResources().getString(R.string.txt_avis3),"Un point avec ce nom existe déjà!");
                    return false;
                }
            }
        }
        // Only Seine and patrimoine forms may have no title.
        if (s1.isEmpty() && currentpointsavseine == null && currentpointsavpatrimoine==null) {
            Alert.alertesimple(activity.getResources().getString(R.string.txt_avis3),"Titre absent!");
            return false;
        }
        imm.hideSoftInputFromWindow(ediTitre.getWindowToken(), 0);
        // An empty title and an empty comment are stored as null.
        if (s1.equals("")) MainActivity.currentwpt.name = null;
        else MainActivity.currentwpt.name = s1;

        EditText edit = (EditText) rootview.findViewById(R.id.editcomment);
        imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
        s2 =  ""+ edit.getText();
        if (s2.equals("")) MainActivity.currentwpt.desc = null;
        else MainActivity.currentwpt.desc = s2;

        // traiter les filtres
        if (adm.isextended() && gpx.hasfilters()) {
            // Filters are stored on the PointX, which is created if needed.
            if (currentpointx == null) createpointx();
            currentpointx.filters = getfilters(gpx);
        }

        if (currentpointsav != null) {
            // Form points are encoded into cmt as a marker, #$ for Gironde, #${Seine} or
            // #${Patrimoine}, followed by Base64 of their JSON. The object is cleared and the
            // method returns, so the link and type radios are not read.
            validewpt2();
            // attacher les données saisies
            MainActivity.currentwpt.cmt = "#$" + Base64.encodeToString(currentpointsav.createjson().toString().getBytes(), Base64.NO_WRAP);
            currentpointsav = null;
            MainActivity.currentwpt.typeinfo = 0;
            return true;
        }

        if (currentpointsavseine != null) {
            validewpt3();
            // attacher les données saisies
            MainActivity.currentwpt.cmt = "#${Seine}" + Base64.encodeToString(currentpointsavseine.createjson().toString().getBytes(), Base64.NO_WRAP);
            currentpointsavseine = null;
            MainActivity.currentwpt.typeinfo = 0;
            return true;
        }

        if (currentpointsavpatrimoine != null) {
            validewpt4();
            // attacher les données saisies
            MainActivity.currentwpt.cmt = "#${Patrimoine}" + Base64.encodeToString(currentpointsavpatrimoine.createjson().toString().getBytes(), Base64.NO_WRAP);
            currentpointsavpatrimoine = null;
            MainActivity.currentwpt.typeinfo = 0;
            // Patrimoine points also lose their pictogram.
            MainActivity.currentwpt.picto = null;
            return true;
        }

        // contrôler et préparer la liste des photos et les commentaires
        if (currentpointx != null) {
            // A single picture is stored as #* plus Base64 of its name: a.jpg gives #*YS5qcGc=.
            // Anything more becomes ## plus Base64 of the PointX JSON, and an empty PointX clears
            // cmt. Without a PointX, cmt is left as it was.
            if (!currentpointx.isempty()) {
                if (currentpointx.isonlyonepicture()) MainActivity.currentwpt.cmt = "#*" +
                        Base64.encodeToString(currentpointx.photo.getBytes(),Base64.NO_WRAP);
                    else
                   // attacher les photos au commentaire
                    MainActivity.currentwpt.cmt = "##" +
                        Base64.encodeToString(currentpointx.createjson().toString().getBytes(),Base64.NO_WRAP);
            }
            else {
                MainActivity.currentwpt.cmt=null;
            }
        }

        // Types 3 and 4 are kept as they are. Others are rebuilt from the radios: radio2 gives 1,
        // refined to 7 or 8 by its sub-options, radio4 gives 6 and radio5 gives 9, else 0.
        if  ((MainActivity.currentwpt.typeinfo != 3) && (MainActivity.currentwpt.typeinfo != 4)) {
            MainActivity.currentwpt.typeinfo = 0;
            // ajouter le type
            RadioButton b1 = (RadioButton)rootview.findViewById(R.id.radio2);
            if (b1.isChecked()) {
                MainActivity.currentwpt.typeinfo = 1; // texte
                b1 = (RadioButton)rootview.findViewById(R.id.radio22);
                if (b1.isChecked()) MainActivity.currentwpt.typeinfo = 7;
                b1 = (RadioButton)rootview.findViewById(R.id.radio23);
                if (b1.isChecked()) MainActivity.currentwpt.typeinfo = 8;
            }

            b1 = (RadioButton)rootview.findViewById(R.id.radio4);
            if (b1.isChecked()) MainActivity.currentwpt.typeinfo = 6;

            b1 = (RadioButton)rootview.findViewById(R.id.radio5);
            if (b1.isChecked()) MainActivity.currentwpt.typeinfo = 9;
        }

        // ajouter le lien si existe
        if (radioseq.isChecked()) {
            // Sequence position 0 means no link.
            Spinner spinner = (Spinner)rootview.findViewById(R.id.spinnerseq);
            if (spinner.getSelectedItemPosition() == 0) MainActivity.currentwpt.link = null;
            else MainActivity.currentwpt.link = spinner.getItemAtPosition(spinner.getSelectedItemPosition()).toString();
        }
        else {
           String s = ((TextView)rootview.findViewById(R.id.editlien)).getText().toString();
            if (s.equals("")) MainActivity.currentwpt.link = null;
            else {
                // Preload stores the link with a leading #, which the edit screen strips again.
                if (((CheckBox)rootview.findViewById(R.id.cbpreload)).isChecked()) s = "#"+s;
                MainActivity.currentwpt.link = s;
            }
        }

        // A route point with no name or description gets the route text matching type 1, 7 or 8.
        if (MainActivity.currentwpt.name == null) {
            switch (MainActivity.currentwpt.typeinfo) {
                case 1: MainActivity.currentwpt.name = activity.getResources().getString(R.string.route_1);break;
                case 7: MainActivity.currentwpt.name = activity.getResources().getString(R.string.route_2); break;
                case 8: MainActivity.currentwpt.name = activity.getResources().getString(R.string.route_3); break;
            }
        }
        if (MainActivity.currentwpt.desc == null) {
            switch (MainActivity.currentwpt.typeinfo) {
                case 1: MainActivity.currentwpt.desc = activity.getResources().getString(R.string.route_1);break;
                case 7: MainActivity.currentwpt.desc = activity.getResources().getString(R.string.route_2); break;
                case 8: MainActivity.currentwpt.desc = activity.getResources().getString(R.string.route_3); break;
            }
        }
        return true;
    }

    /**
     * Extraction et mémorisation des informations concernant les éventuels filtres
     * @param gpx contenu GPX
     * @return extrait concernant filtres
     */
    private String getfilters(GPX gpx) {
        // Builds title#item# for every filter from the spinners that drawfilters made, or returns
        // null if none were made. Example: Level#Easy#Season#Summer#.
        int i;
        if (spinners == null) return null;
        String s1="";
        for (i=0;i<gpx.pref.filtres.size();i++) {
            s1 = s1 + gpx.pref.filtres.get(i).title + "#";
            s1 = s1 + gpx.pref.filtres.get(i).items.get(spinners.get(i).getSelectedItemPosition())+"#";
        }
        return s1;
    }

    /**
     * Valider waypoint POI et le mémoriser
     * @param  wpt Waypoint
     * @param rootview dessin
     * @param gpx texte circuit
     * @param an Game
     * @param adm Admin
     * @param mode   mode d'appel (9 : enregistrement, 14 : ajout au circuit)
     * @return  false en cas d'erreur dans les saisies
     */
    public boolean  validerpoi(Waypoint wpt,View rootview,GPX gpx,Game an,Admin adm,int mode) {
        DivPro.rootview = rootview;
        // Playback of video, PDF, sound and speech stops before the form is read.
        stopvideo(rootview);
        // Arrêt des fonctionnalités de lecture audio
        PDF.close();
        Misc.stopson();
        Misc.stopTTS();
        // Invalid input keeps the form open; none of the checks that can fail comes after a change
        // to the point.
        if (! getdataofpoi(DivPro.rootview,gpx,an,adm)) return false;
        // mémoriser le nouveau POI
        currentpointx = null;
        // Mode 14 adds the point to the GPX and mode 9 records it; other modes only keep the edits
        // on MainActivity.currentwpt.
        if (mode == 14) gpx.ajoutpoi(wpt,true,true);
        if (mode == 9) Record.recordingPOI(MainActivity.currentwpt) ;
        return true;
    }
}
