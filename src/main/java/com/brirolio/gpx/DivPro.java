package com.brirolio.gpx;

import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;
import com.brirolio.maplib.GPX;
import com.brirolio.maplib.Parcours;
import com.brirolio.maplib.PointSAV;
import com.brirolio.maplib.PointSAVpatrimoine;
import com.brirolio.maplib.PointSAVseine;
import com.brirolio.maplib.PointX;
import com.brirolio.maplib.Tuiles;
import com.brirolio.misclib.Alert;
import com.brirolio.misclib.Fichier;
import com.brirolio.misclib.HTTPCommand;
import com.brirolio.misclib.HTTPManager;
import com.brirolio.misclib.Liste;
import com.brirolio.misclib.Misc;
import com.brirolio.misclib.ParamRunnable;
import com.brirolio.misclib.Popup;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DivPro
{
public final static int Color_Beige = 0xFFEDEBDF;

private final static int TYP_IMAGE=0;
private final static int TYP_DIAPO=1;
private final static int TYP_VIDEO=2;
private final static int TYP_PDF=3;
private final static int TYP_HTML=4;

private static MainActivity activity;
private static Tuiles tuiles;

private static String admindir;
private static Parcours[] listeparcours;
private static View rootview;
private static GPX gpxpoi;
public static Fichier[] fichier;
private static boolean isadmin;
private static MediaController mc;
private static int visutype;
private static VideoView vva;

public PointSAV currentpointsav;
public PointSAVpatrimoine currentpointsavpatrimoine;
public PointSAVseine currentpointsavseine;
private PointX currentpointx;
private FrameLayout framephoto;
private String nameuploadzip;
private String memojalon=null;

private ParamRunnable rgcsloadtuiles=new ParamRunnable(null)
   {
   @Override
   public void run()
   {
   final File fzip=(File)param;
   if (fzip.exists())
      {
      Misc.openprogressdialog(activity.getResources().getString(R.string.txt_avis8));
      // Unzipping runs off the calling thread, and the progress dialog stays open until it ends.
      new Thread(new Runnable()
         {
         @Override
         public void run()
         {
         // dezippe dans un dossier de tuiles nomme d'apres les 3 premiers caracteres du zip
         String dest="tiles"+fzip.getName().substring(0, 3)+"/";
         // The zip name must have at least 3 characters, otherwise substring throws before
         // anything is unzipped.
         Misc.unzip(fzip, dest, null);
         // Admin users keep the downloaded zip. For others it is deleted after unzipping, whether
         // or not the unzip worked.
         if (!isadmin) fzip.delete();
         Misc.closeprogressdialog();
         }}).start();
      }
   else
      Alert.alertesimple(activity.getResources().getString(R.string.txt_avis3),
                         activity.getResources().getString(R.string.txt_avis2));
   }
   };


public DivPro(MainActivity act)
{
// activity and tuiles are static, so each new DivPro replaces them for every instance.
activity=act;
tuiles=new Tuiles(activity);
Tuiles.initjsontuiles();
}

private void initdialogcoderadio()
{
// Only one of the three panels is shown. If neither free nor duration is checked, the date panel
// is chosen.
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
         public void onClick(View vuetoto)
         {
         Misc.datepicker((TextView) rootview.findViewById(R.id.editdebut));
         }});
      ((TextView) rootview.findViewById(R.id.editfin)).setOnClickListener(new View.OnClickListener()
         {
         @Override
         public void onClick(View vuetoto)
         {
         Misc.datepicker((TextView) rootview.findViewById(R.id.editfin));
         }});
      }
} // initdialogcoderadio

private void initdialogcode(Parcours pw)
{
// parcoursedit is assigned before the listeners are built. The editlien callback writes size into
// whatever object parcoursedit holds when it runs, including the fresh Parcours made below when pw
// is null.
parcoursedit=pw;

((TextView) rootview.findViewById(R.id.editlien)).setOnClickListener(new View.OnClickListener()
   {
   @Override
   public void onClick(View v)
   {
   gestionzipGCS(admindir, new Runnable()
      {
      @Override
      public void run()
      {
      ((TextView) rootview.findViewById(R.id.editlien)).setText(fichier[MainActivity.popup.itemchoisi].text);
      parcoursedit.size=fichier[MainActivity.popup.itemchoisi].size;
      }
      }, null);
   }});

((RadioButton) rootview.findViewById(R.id.radiofree)).setChecked(true);
((RadioButton) rootview.findViewById(R.id.radiofree)).setOnClickListener(new View.OnClickListener()
   {
   @Override
   public void onClick(View vuetoto)
   {
   initdialogcoderadio();
   }});
((RadioButton) rootview.findViewById(R.id.radioduree)).setOnClickListener(new View.OnClickListener()
   {
   @Override
   public void onClick(View vuetoto)
   {
   initdialogcoderadio();
   }});
((RadioButton) rootview.findViewById(R.id.radiodate)).setOnClickListener(new View.OnClickListener()
   {
   @Override
   public void onClick(View vuetoto)
   {
   initdialogcoderadio();
   }});

if (pw==null)
   {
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
   // parcoursedit is pw here, so this records the code as it was before editing. valideparcours
   // compares against it to tell an edit from a rename.
   parcoursedit.oldcode=pw.code;
   ((EditText) rootview.findViewById(R.id.editbrand)).setText(pw.getcompany());
   ((EditText) rootview.findViewById(R.id.editcomment)).setText(pw.getdesc());
   // desclong encodes the access limit: empty means free, "D" plus the typed duration, or "V" plus
   // start, '#' and end. The format is written by valideparcours.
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

// Runs after the radio state is set from pw, so the visible panels match the loaded record.
initdialogcoderadio();
} // initdialogcode

/*============ liste des codes ============*/

private static Liste[] liste;

private void initpopuplistparcours(final Runnable vide)
{
liste=new Liste[listeparcours.length];
for (int ift=0; ift<listeparcours.length; ift++)
   {
   liste[ift]=new Liste();
   liste[ift].text=listeparcours[ift].code;
   // The second line shows desclong in its raw stored form, for example "D30" for a 30 duration.
   liste[ift].text2="Fichier: "+listeparcours[ift].name+".gpx\n"+listeparcours[ift].desclong;
   liste[ift].coul=-1; // blanc
   liste[ift].nameimg="btn_charger.png";
   liste[ift].obj=listeparcours[ift];
   liste[ift].nameimg2="btn_effacer.png";
   // Row-level delete action: the tapped Liste entry arrives as param, its code is confirmed and
   // deleted, and the list is then fetched again.
   liste[ift].call=new ParamRunnable(null)
     {
     public void run()
     {
     final Liste lui=(Liste)param;
     Alert.alerte(activity.getResources().getString(R.string.txt_avis3),
                  activity.getResources().getString(R.string.txt_delcode)+"\n"+lui.text,
                  2,
                  new ParamRunnable(lui)
                      {
                      public void run()
                      {
                      final Liste lui=(Liste)param;
                      // The popup is closed before the request, because initlistparcours builds a
                      // new one when the reload finishes.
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
                                                 // The completion callback may get the HTTPCommand or
                                                 // null, and only a non-null command is freed.
                                                 if (param!=null) ((HTTPCommand)param).set_free();
                                                 activity.runOnUiThread(new Runnable()
                                                    {
                                                    public void run()
                                                    {
                                                    // All requests in this class write to the same
                                                    // #temp.txt, and each callback deletes it once it
                                                    // has been used.
                                                    Misc.givefile("#temp.txt").delete();
                                                    Misc.closeprogressdialog();
                                                    // The reload reuses the rootview and admindir saved
                                                    // by the last initlistparcours call.
                                                    initlistparcours(rootview, admindir, vide);
                                                    }});
                                                 }});
                      }
                      },
                  null);
     }
     };
   }

MainActivity.popup=new Popup();
MainActivity.popup.liste=liste;
MainActivity.popup.init(2,
                        new ParamRunnable(null)
                            {
                            public void run()
                            {
                            // Popup-level delete action: unlike the row action, it reads the
                            // chosen row through popup.itemchoisi.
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

public void initlistparcours(View vue, String prop, final Runnable vide)
{
// The view and owner folder are kept in static fields so the delete callbacks can rebuild the list
// later.
rootview=vue;
admindir=prop;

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
                           JSONObject jj;
                           if (param!=null) ((HTTPCommand)param).set_free();
                           JSONArray jarray=Misc.lirejsontab("#temp.txt");
                           Misc.givefile("#temp.txt").delete();
                           Misc.closeprogressdialog();
                           // With no routes, the vide callback runs instead of the popup, and
                           // listeparcours keeps its previous contents.
                           if (jarray==null || jarray.length()<=0)
                              {
                              if (vide!=null) vide.run();
                              return;
                              }
                           listeparcours=new Parcours[jarray.length()];
                           for (int ite=0; ite<jarray.length(); ite++)
                               {
                               jj=jarray.optJSONObject(ite);
                               // An element that is not a JSON object is skipped, so its slot in
                               // listeparcours stays null.
                               if (jj==null) continue;
                               listeparcours[ite]=new Parcours(jj);
                               }
                           initpopuplistparcours(vide);
                           }
                           });
} // initlistparcours

/*========== fin de la liste ==========*/

private void insertrecord(Parcours pw)
{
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
                              // Only a body equal to "true" counts as success. Either way the
                              // alert's button runs the end callback.
                              if (resultat.contentEquals("true"))
                                 {
                                 Alert.alerte(activity.getResources().getString(R.string.txt_avis1),
                                              activity.getResources().getString(R.string.txt_avis18),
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

public static Parcours parcoursedit;
private static List<Spinner> spinners;
private static Runnable exit;
/**
 * end is the callback handed to valideparcours. It runs once the result alert of insertrecord is
 * dismissed, whether the save succeeded or failed.
 */
private static Runnable end;

public void valideparcours(View vue, String prop, Runnable callback)
{
rootview=(View)vue;
admindir=prop;

end=callback;

EditText edittitre=(EditText) rootview.findViewById(R.id.edittitre);
// Concatenating with "" turns the Editable into a String.
parcoursedit.code=""+edittitre.getText();
if (parcoursedit.code.isEmpty())
   {
   Alert.alertesimple(activity.getResources().getString(R.string.txt_avis3),
                      activity.getResources().getString(R.string.code_1));
   return;
   }

String air=parcoursedit.code;
// Allowed code characters are Unicode letters and digits plus _ - + # and '.'. Spaces and anything
// else are rejected before any request is sent.
for (int ic=0; ic<air.length(); ic++)
    if (!Character.isLetterOrDigit(air.charAt(ic))
        && air.charAt(ic)!='_' && air.charAt(ic)!='-'
        && air.charAt(ic)!='+'
        && air.charAt(ic)!='#'
        && air.charAt(ic)!='.')
       {
       Alert.alertesimple("Attention",
                          activity.getResources().getString(R.string.code_2));
       return;
       }

parcoursedit.name=((TextView) rootview.findViewById(R.id.editlien)).getText().toString();
if (parcoursedit.name.isEmpty())
   {
   Alert.alertesimple(activity.getResources().getString(R.string.txt_avis3),
                      activity.getResources().getString(R.string.code_3));
   return;
   }

EditText editcomment=(EditText) rootview.findViewById(R.id.editcomment);
parcoursedit.desc=""+editcomment.getText();
if (parcoursedit.desc.isEmpty())
   {
   Alert.alertesimple(activity.getResources().getString(R.string.txt_avis3),
                      activity.getResources().getString(R.string.code_4));
   return;
   }
EditText editbrand=(EditText) rootview.findViewById(R.id.editbrand);
// A non-empty brand is prefixed as "#brand#desc", so a brand "X" with description "walk" is stored
// as "#X#walk".
if (!editbrand.getText().toString().isEmpty())
   parcoursedit.desc="#"+editbrand.getText()+"#"+parcoursedit.desc;

parcoursedit.desclong="";
if (((RadioButton) rootview.findViewById(R.id.radioduree)).isChecked())
   {
   String chiduree=""+((EditText) rootview.findViewById(R.id.editduree)).getText();
   int duree;
   try
      {
      duree=Integer.parseInt(chiduree);
      }
   catch (NumberFormatException e)
      {
      duree=-1; // saisie vide ou non numerique
      }
   // Accepted durations are 0 to 100 inclusive. An empty or non-numeric entry becomes -1 above and
   // is rejected here.
   if (duree<0 || duree>100)
      {
      Alert.alertesimple(activity.getResources().getString(R.string.txt_avis3),
                         activity.getResources().getString(R.string.code_5));
      return;
      }
   // The typed text is stored, not the parsed number, so "007" is saved as "D007".
   parcoursedit.desclong="D"+chiduree;
   }
if (((RadioButton) rootview.findViewById(R.id.radiodate)).isChecked())
   {
   String chidebut=((TextView) rootview.findViewById(R.id.editdebut)).getText().toString();
   if (chidebut.isEmpty())
      {
      Alert.alertesimple(activity.getResources().getString(R.string.txt_avis3),
                         activity.getResources().getString(R.string.code_6));
      return;
      }
   // The start is stored after "V" as typed. The loader later reads it back as exactly 10
   // characters.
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

// The download link is built from the owner folder and the chosen file name, so the name "a" under
// owner "b" becomes ".../b/a.zip".
parcoursedit.link="https://storage.googleapis.com/tracks-bucket/"+admindir+"/"+parcoursedit.name+".zip";
parcoursedit.prop=admindir;

// If oldcode is null (a new record) or the code was renamed, the new code must not exist yet. If
// the code is unchanged, the record is deleted and then inserted again.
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
                                 JSONArray jarray=Misc.lirejsontab("#temp.txt");
                                 Misc.givefile("#temp.txt").delete();
                                 Misc.closeprogressdialog();
                                 // Any non-empty array means the code is already taken. A null
                                 // array, an empty array or an unreadable answer all let the
                                 // insert go ahead.
                                 if (jarray!=null && jarray.length()>0)
                                    {
                                    Alert.alertesimple(activity.getResources().getString(R.string.txt_avis3),
                                                       activity.getResources().getString(R.string.code_8));
                                    return;
                                    }
                                 insertrecord(parcoursedit);
                                 }});
                              }
                              });
   }
else
   {
   Misc.openprogressdialog(activity.getResources().getString(R.string.texte_encours));
   // The delete result is not read. insertrecord runs only from this callback, so the insert
   // always comes after the delete has answered.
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
TextView tileview=(TextView) rootview.findViewById(R.id.tile);
String text=activity.getResources().getString(R.string.prep_tile)+" "+gpx.nbtile+"\nZoomMax : "+gpx.zoommax;
// Only zoom levels 14 to 18 get an approximate scale. Other levels show the number alone.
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
levelview.setText(activity.getResources().getString(R.string.prep_level)+" "+gpx.pref.nblevels);
} // dispzoom

private void displaypreview()
{
ImageView view1=(ImageView) rootview.findViewById(R.id.vuewalk);
String fond=((TextView) rootview.findViewById(R.id.editbackground)).getText().toString();
File bitmap=null;
if (!fond.isEmpty())
   {
   bitmap=MainActivity.gpx.GPXfindfile(fond);
   // A background name that cannot be found is treated as empty, so the preview is cleared instead
   // of loading a null file.
   if (bitmap==null) fond="";
   }
if (!fond.isEmpty()) view1.setImageBitmap(Misc.loadbitmap(bitmap));
       else view1.setImageBitmap(null);
ImageView view2=(ImageView) rootview.findViewById(R.id.vuelogo);
String logo=((TextView) rootview.findViewById(R.id.editlogo)).getText().toString();
if (!logo.isEmpty())
   {
   bitmap=MainActivity.gpx.GPXfindfile(logo);
   // Same rule for the logo: an unresolved name clears the image.
   if (bitmap==null) logo="";
   }
if (!logo.isEmpty()) view2.setImageBitmap(Misc.loadbitmap(bitmap));
       else view2.setImageBitmap(null);
TextView brandview=(TextView) rootview.findViewById(R.id.brand);
// Color.parseColor throws IllegalArgumentException if textcolor is not a colour string it
// recognises.
brandview.setTextColor(Color.parseColor(MainActivity.gpx.pref.textcolor));
CharSequence sbrand=((EditText) rootview.findViewById(R.id.editbrand)).getText();
brandview.setText(sbrand);
brandview.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/Montserrat-Bold.otf"));
TextView slogview=(TextView) rootview.findViewById(R.id.slogan);
slogview.setTextColor(Color.parseColor(MainActivity.gpx.pref.textcolor));
CharSequence slogan=((EditText) rootview.findViewById(R.id.editaccroche)).getText();
slogview.setText(slogan);
slogview.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/Montserrat-SemiBold.otf"));
} // displaypreview

}
