package com.brirolio.gpx;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brirolio.gamelib.Game;
import com.brirolio.maplib.GPX;
import com.brirolio.maplib.PointSAV;
import com.brirolio.maplib.PointSAVpatrimoine;
import com.brirolio.maplib.PointSAVseine;
import com.brirolio.maplib.PointX;
import com.brirolio.maplib.Waypoint;
import com.brirolio.misclib.Alert;
import com.brirolio.misclib.ChooseFile;
import com.brirolio.misclib.Misc;
import com.brirolio.misclib.ParamRunnable;
import com.brirolio.misclib.Popup;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the state of the waypoint edit form. The view, activity, filter spinners and loaded GPX
 * are static, so every instance shares them. Each call to initmodifywpt replaces rootview, and the
 * listeners read rootview only when they fire, so they act on the latest form.
 */
public class DivPro {
   private static View rootview;
   private static MainActivity activity;
   private static List<Spinner> spinners;
   private static GPX gpxpoi;
   public PointSAV currentpointsav;
   public PointSAVseine currentpointsavseine;
   public PointSAVpatrimoine currentpointsavpatrimoine;
   private PointX currentpointx;
   private static boolean isadmin;
   private static int visutype;

   /**
    * True when the point is edited as one of the three SAV kinds. initmodifywpt clears all three
    * first and then sets at most one of them.
    */
   public boolean pointsav() {
      if (currentpointsav != null)
         return true;
      if (currentpointsavseine != null)
         return true;
      return currentpointsavpatrimoine != null;

   }

   /**
    * With input null, the point comes from gpx: memoj < 0 selects poi[memoi], otherwise the track
    * point trk[memoi].seg[memoj].wpt[memok]. The holders are reset before parsing so that a
    * previous point's data cannot leak into this one.
    */
   public void initmodifywpt(Waypoint input,View view,final GPX gpx, final Game game, final Admin admin,final int screenid) {
      // affiche le point.
      rootview = view;
      String tt = "";
      if (input==null) {
         if (gpx.memoj < 0) {
            MainActivity.currentwpt = gpx.poi[gpx.memoi];
            if (MainActivity.currentwpt.name != null)
               tt = MainActivity.currentwpt.name;
         }
         else {
            MainActivity.currentwpt = gpx.trk[gpx.memoi].seg[gpx.memoj].wpt[gpx.memok];
            if (MainActivity.currentwpt.name != null)
               tt = MainActivity.currentwpt.name;
            else {
               // For an unnamed track point, the first point gets "depart" and the last gets
               // "arrivee". In a one-point segment index 0 is both, and "arrivee" wins because it
               // is tested second.
               if (gpx.memok == 0)
                  tt = activity.getResources().getString(R.string.depart);
               if (gpx.memok ==  gpx.trk[gpx.memoi].seg[gpx.memoj].wpt.length-1)
                  tt = activity.getResources().getString(R.string.arrivee);
            }
         }
      } else {
         MainActivity.currentwpt = input;
         if (MainActivity.currentwpt.name != null) tt = MainActivity.currentwpt.name;
      }
      currentpointx = null;
      currentpointsav = null;
      currentpointsavseine = null;
      currentpointsavpatrimoine = null;
      MainActivity.currentwpt.index = 0;
      if (MainActivity.currentwpt.isjsonsav()) {
         String type = MainActivity.currentwpt.jsonsavtype();
         // A SAV type other than these three sets no holder, so the point falls through to the
         // generic form.
         if (type.equalsIgnoreCase("Gironde"))
            currentpointsav = new PointSAV(MainActivity.currentwpt.givejson());
         else if (type.equalsIgnoreCase("Seine"))
            currentpointsavseine = new PointSAVseine(MainActivity.currentwpt.givejson());
         else if (type.equalsIgnoreCase("Patrimoine"))
            currentpointsavpatrimoine = new PointSAVpatrimoine(MainActivity.currentwpt.givejson());
      } else if (MainActivity.currentwpt.isjsonx()) {
         currentpointx = new PointX(MainActivity.currentwpt.givejson());
      } else if (admin.prop.equalsIgnoreCase("Gironde-2")) {
         currentpointsav = new PointSAV();
         initmodifywptsuite(gpx,game,admin);
      } else {
         // The choice popup appears only for a point without a comment, when a SAV admin is on
         // screen 9, or when a SAV admin without game rights is on screen 14 or 8.
         if ((!MainActivity.currentwpt.hascomment())
                 &&(((screenid==9)&&(admin.issav()))||((admin.issav())&&(!admin.isgameok())&&((screenid==14)||(screenid==8))))) {
            MainActivity.popup = new Popup();
            MainActivity.popup.init(1, new Runnable() {
               public void run() {
                  // Button 4 and any other value set no holder, which leads to the generic form.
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
            // The form is finished by the popup callback. Returning here keeps initmodifywptsuite
            // from running twice.
            return;
         }
      }
      initmodifywptsuite(gpx,game,admin);
   }

   /**
    * Fills the edit form for MainActivity.currentwpt. Each SAV kind shows its own panel and
    * returns early, so the link, picto, radio and filter handlers below are only attached for the
    * generic form.
    */
   public void initmodifywptsuite(final GPX gpx, final Game game, final Admin admin) {
      ((FrameLayout) rootview.findViewById(R.id.framerun)).setVisibility(View.GONE);
      ((FrameLayout) rootview.findViewById(R.id.framerun)).removeAllViews();
      ((ScrollView) rootview.findViewById(R.id.scrollpost)).setVisibility(View.VISIBLE);
      ((RelativeLayout) rootview.findViewById(R.id.rlpost)).setVisibility(View.VISIBLE);
      ((LinearLayout) rootview.findViewById(R.id.llcomment)).setVisibility(View.VISIBLE);

      // INVISIBLE rather than GONE keeps the checkbox's space in the layout.
      if (admin.isadmin()) ((CheckBox) rootview.findViewById(R.id.cbpreload)).setVisibility(View.VISIBLE);
      else ((CheckBox) rootview.findViewById(R.id.cbpreload)).setVisibility(View.INVISIBLE);

      EditText edit1 = (EditText) rootview.findViewById(R.id.edittitre);
      edit1.setEnabled(true);
      edit1.setText(MainActivity.currentwpt.name != null ? MainActivity.currentwpt.name : "");
      // For non-SAV points, a link ending in ".pdf" or starting with "http" is moved into the
      // PointX photo and removed from the waypoint. This happens before displaypictures so the
      // picture shows at once. createpointx is called while the link is still set.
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
            ChooseFile.init(".gpx", "*/*", activity.getResources().getString(R.string.choose_1), activity.getResources().getString(R.string.choose_1));
            ChooseFile.run(new Runnable() {
                              public void run() {
                                 String value = ChooseFile.getresult();
                                 ((TextView) rootview.findViewById(R.id.editlien)).setText(ChooseFile.getresult());
                                 ((CheckBox) rootview.findViewById(R.id.cbpreload)).setChecked(false);
                                 // The chosen path is carried in the ParamRunnable. If the file
                                 // cannot be read, nothing changes and no progress dialog opens.
                                 Alert.alerte(activity.getResources().getString(R.string.txt_avis3), "Utiliser les donn\u00e9es du fichier GPX ?", 2, new ParamRunnable(value) {
                                    public void run() {
                                       String filename = (String) param;
                                       gpxpoi = new GPX(activity);
                                       String data = Misc.lirefichierexterne(Misc.givefile(filename));
                                       if (data == null)
                                          return;
                                       gpxpoi.datagpx = data;

                                       Misc.openprogressdialog(activity.getResources().getString(R.string.txt_avis17));
                                       gpxpoi.filename = filename;
                                       // Parsing runs off the UI thread. All view and waypoint
                                       // updates are posted back with runOnUiThread.
                                       gpxpoi.thread = new Thread(new Runnable() {
                                          public void run() {
                                             gpxpoi.GPXload(null);
                                             activity.runOnUiThread(new Runnable() {
                                                public void run() {
                                                    Misc.closeprogressdialog();
                                                    if (gpxpoi.pref!=null) {
                                                       if (currentpointx==null) createpointx();
                                                       String description = null;
                                                       if (gpxpoi.pref.parcours!=null) description = gpxpoi.pref.parcours.getdesc();
                                                       if (description == null) description = "";
                                                       description = description + "\n";
                                                       // Distance is stored in metres and shown in km with
                                                       // two decimals, for example 12345 m gives "12.35
                                                       // km". String.format uses the default locale, so the
                                                       // separator may be a comma. Elevation gain is
                                                       // rounded to whole metres.
                                                       if (gpxpoi.hastrack()) description = description + "Distance : " + String.format("%.2f",gpxpoi.trk[0].seg[0].distancetotale/1000.0)+ " km\n";
                                                       if (gpxpoi.hastrack()) description = description + "D\u00e9nivel\u00e9e : " + String.format("%.0f",gpxpoi.trk[0].seg[0].deniveleetotale)+ " m\n";
                                                       ((EditText) rootview.findViewById(R.id.editcomment)).setText(description);
                                                       // The GPX background image replaces the main
                                                       // picture, and the other two pictures are dropped.
                                                       currentpointx.photo = gpxpoi.pref.visuelfond;
                                                       currentpointx.photo2 = null;
                                                       currentpointx.photo3 = null;
                                                       displaypictures(rootview);
                                                    }
                                                    // The point is moved to the track start when there
                                                    // is one, otherwise to the first POI.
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
      int query2=MainActivity.currentwpt.typeinfo;
      // typeinfo selects the radio buttons. Types 1, 7 and 8 are route subtypes radio21, radio22
      // and radio23. Type 6 is radio4. Type 9 is radio5, and only it enables the sequence. Any
      // other value is radio1.
      switch(query2) {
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
      Bitmap aa1bm = MainActivity.currentwpt.displaypicto(gpx);
      im1.setImageBitmap(aa1bm);
      im1.setScaleType(ImageView.ScaleType.FIT_CENTER);
      im1.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            ChooseFile.init("mk*.png","image/png",activity.getResources().getString(R.string.choose_11),activity.getResources().getString(R.string.choose_11));
            ChooseFile.run(new Runnable() {
                              public void run() {
                                 MainActivity.currentwpt.picto = ChooseFile.getresult();
                                 ImageView im1 = (ImageView) rootview.findViewById(R.id.ipicto);
                                 Bitmap aa1bm = MainActivity.currentwpt.displaypicto(gpx);
                                 im1.setImageBitmap(aa1bm);
                              }
                           }
                    ,null,null);
         }
      });
      // Returning true consumes the long press, so clearing the picto does not also open the file
      // chooser.
      im1.setOnLongClickListener(new View.OnLongClickListener() {
         public boolean onLongClick(View v) {
            MainActivity.currentwpt.picto = null;
            ImageView im1 = (ImageView) rootview.findViewById(R.id.ipicto);
            Bitmap aa1bm = MainActivity.currentwpt.displaypicto(gpx);
            im1.setImageBitmap(aa1bm);
            return true;
         }
      });

      // For type 9 the link holds a game label, which is shown preselected in the label spinner.
      if (MainActivity.currentwpt.typeinfo==9) {
         game.init_etiqonlylist(); // liste des etiquettes de jeux
         Spinner ss = (Spinner)rootview.findViewById(R.id.spinnerseq);
         ArrayAdapter<String> aa = new ArrayAdapter<String>(Game.activity,R.layout.spinner_list_item, game.etiqlist);
         aa.setDropDownViewResource(R.layout.spinner_item);
         ss.setAdapter(aa);
         if (MainActivity.currentwpt.link!=null)
            ss.setSelection(aa.getPosition(MainActivity.currentwpt.link));
      } else if (MainActivity.currentwpt.link!=null) {
         String mylink = MainActivity.currentwpt.link;
         // A leading '#' marks a preloaded link. It is stripped for display and shown as the
         // checked preload box.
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
         // Choosing route always resets the subtype to radio21.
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

      // Without game rights the sequence type is both disabled and removed from the layout.
      if ((!admin.isgameok())) {
         ((RadioButton)rootview.findViewById(R.id.radio5)).setEnabled(false);
         ((RadioButton)rootview.findViewById(R.id.radio5)).setVisibility(View.GONE);
      }
      // The link and filter sections need extended rights. Filters are shown only when the GPX
      // defines some.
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
    * Builds one titled spinner per filter, in filter order. spinners keeps that same order, and
    * each spinner's tag is its filter object.
    */
   private void drawfilters(GPX gpx) {
      spinners = new ArrayList<Spinner>();
      ((FrameLayout) rootview.findViewById(R.id.flfiltre)).removeAllViews();
      LinearLayout linit = new LinearLayout(activity);
      linit.setOrientation(LinearLayout.HORIZONTAL);
      ((FrameLayout) rootview.findViewById(R.id.flfiltre)).addView(linit);
      for (int i=0;i<gpx.pref.filtres.size();i++) {
         LinearLayout linearleft = new LinearLayout(activity);
         TextView aa = new TextView(activity);
         aa.setText(gpx.pref.filtres.get(i).title);
         aa.setTextColor(activity.getResources().getColor(R.color.gris_sombre));
         aa.setTextSize(15.0f);
         Spinner ss = new Spinner(activity);
         ArrayAdapter<String> aaa = new ArrayAdapter<String>(activity,R.layout.spinner_list_item,gpx.pref.filtres.get(i).items);
         aaa.setDropDownViewResource(R.layout.spinner_item);
         ss.setAdapter(aaa);
         ss.setSelection(0);
         // preselection lors de la modification d'un point
         if (currentpointx!=null)
            if (currentpointx.filters!=null) {
               // The saved value for filter i is at odd index 2*i+1 of the '#'-split string. For
               // example, "a#red#b#big" gives "red" for filter 0 and "big" for filter 1. A missing
               // index or an unmatched value leaves item 0 selected. Matching ignores case.
               String [] traits = currentpointx.filters.split("#");
               if (2*i+1<traits.length) {
                  for (int j=0;j<gpx.pref.filtres.get(i).items.size();j++)
                     if (gpx.pref.filtres.get(i).items.get(j).equalsIgnoreCase(traits[2*i+1])) {
                        ss.setSelection(j);
                        break;
                     }
               }
            }
         ss.setBackgroundColor(activity.getResources().getColor(R.color.gris_clair));
         ss.setTag(gpx.pref.filtres.get(i));
         ss.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

            }

            public void onNothingSelected(AdapterView<?> arg0) {

            }
         });
         LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Misc.givesize(250),LinearLayout.LayoutParams.WRAP_CONTENT);
         lp.setMargins(8,5,8,5);
         ss.setLayoutParams(lp);
         spinners.add(ss);
         linearleft.setOrientation(LinearLayout.VERTICAL);
         linearleft.addView(aa);
         linearleft.addView(ss);
         linit.addView(linearleft);
      }
   }

   /**
    * Picks the display mode by priority: single picture 0, video 2, slideshow 1, http 4, pdf 3.
    * With no PointX, or when none of these matches, the mode stays 0.
    */
   private void setvisutype() {
      visutype = 0;
      if (currentpointx != null) {
         if (currentpointx.isonlyonepicture()) visutype = 0;
         else if (currentpointx.isvideo()) visutype = 2;
         else if (currentpointx.isdiaporama()) visutype = 1;
         else if (currentpointx.ishttp()) visutype = 4;
         else if (currentpointx.ispdf()) visutype = 3;
      }
   }


}
