package com.brirolio.gpx;
import android.net.Uri;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;
import com.brirolio.maplib.PointSAV;
import com.brirolio.maplib.PointSAVpatrimoine;
import com.brirolio.maplib.PointSAVseine;
import com.brirolio.maplib.PointX;
import com.brirolio.misclib.ChooseFile;
import com.brirolio.misclib.Misc;
import com.brirolio.misclib.MiscWebView;
import com.brirolio.misclib.PDF;
import com.brirolio.misclib.Popup;

import java.io.File;
import java.util.Date;

/**
 * Media panel of the POI console. It shows, adds and removes up to three media slots (photo,
 * photo2, photo3) on whichever point object is set. The selected slot is kept in
 * MainActivity.currentwpt.index, from 0 to 2.
 */
public class DivPro
{
   ///////////////////////////////////////////////////////// POINTS
   private PointX currentpointx=null;             // Point encours de visualisation dans la console POI

   public PointSAV currentpointsav=null;
   /**
    * Created on the first video and reused after that. stopvideo only hides, disables and detaches
    * it.
    */
   private static MediaController mc;

   public PointSAVseine currentpointsavseine=null;
   public PointSAVpatrimoine currentpointsavpatrimoine=null;

   private static int visutype;              // type de visualisation

   /**
    * These fields are static, so all instances share one root view. Listeners read
    * DivPro.rootview, which is the view from the latest displaypictures or stopvideo call.
    */
   private static  View rootview;
   private static MainActivity activity;
   private static VideoView vva;


   /*
   **--------------------------------------------------------------------
   ** @Description Supprime une photo au point
   **--------------------------------------------------------------------
   */
   private void delpicture()
   {
         // Point kinds are tried in order: sav, then seine, then patrimoine, then X. Only the
         // first one that is not null is edited.
         if (currentpointsav!=null)
         {
            // Deleting shifts the later slots down, so filled slots stay packed from photo.
            // Deleting slot 0 of (A,B,C) leaves (B,C,null). Any other index changes nothing.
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


   private void addvideofile(File tmp)
   {
      // Videos are never attached to sav points.
      if (currentpointsav!=null) return;
      if (currentpointx==null) {currentpointx=new PointX();}

      // A video takes slot 0 and the other two slots are cleared, so the point then holds only
      // that video.
      currentpointx.photo=tmp.getName();

      MainActivity.currentwpt.index=0;
      currentpointx.photo2=null;
      currentpointx.photo3=null;
      // The visualisation type is refreshed because slot 0 now ends in .mp4.
      setvisutype();
      displayvisutype();
      displaypictures(rootview);
   }

   // Créer un point X si nécessaire
   private void createpointx()
   {
      // Sav points keep their own slots, so no X point is built for them.
      if (currentpointsav!=null) return;
      currentpointx =new PointX();

      // A PDF or web link becomes the only slot, and the cmt field is not read.
      if ((MainActivity.currentwpt.link!=null)&&(MainActivity.currentwpt.link.endsWith(".pdf")||(MainActivity.currentwpt.link.startsWith("http"))))
      {
         currentpointx.photo= MainActivity.currentwpt.link;
         return;
      }


      if (MainActivity.currentwpt.cmt!=null)
      {
         // A cmt that does not start with '#' is decoded as Base64 and written to images/. From
         // then on it is handled like any other picture file.
         if (MainActivity.currentwpt.cmt.charAt(0)!='#')      // '#' indique un (debut d'une) photo dans le champ CMT
         {
            byte bindata[]=android.util.Base64.decode(MainActivity.currentwpt.cmt, Base64.DEFAULT);
            if (bindata!=null)
            {
               Misc.givedir("/images").mkdirs();
               // Colons are replaced by underscores across the whole name. The unique id keeps
               // apart two names built from the same date string.
               String filename = ("Rando" + Misc.datetostr(new Date(), 0) + "_" + Admin.getuniqueid() + ".jpg").replace(':', '_');
               Misc.ecrirefichierbinaire("images/" +filename,bindata);
               currentpointx.photo=filename;
            }
         }
         else currentpointx.photo=MainActivity.currentwpt.hasphotoname(0);
      }
   }

   /**
    * Fills the first slot whose name is null or empty, then selects it so the new picture is
    * shown. When all three slots are taken, photo3 is overwritten.
    */
   private void addpicturefile(File tmp)
   {
      if (currentpointsav!=null)
      {
         if ((currentpointsav.photo==null)||(currentpointsav.photo.isEmpty()))
         {
            currentpointsav.photo=tmp.getName();
            MainActivity.currentwpt.index=0;
         }
         else if ((currentpointsav.photo2==null)||(currentpointsav.photo2.isEmpty()))
         {
            currentpointsav.photo2 =tmp.getName();
            MainActivity.currentwpt.index=1;
         }
         else
         {
            currentpointsav.photo3 =tmp.getName();
            MainActivity.currentwpt.index=2;
         }

         displaypictures(rootview);
      }
      else if (currentpointsavseine!=null)
      {
         if ((currentpointsavseine.photo==null)||(currentpointsavseine.photo.isEmpty()))
         {
            currentpointsavseine.photo=tmp.getName();
            MainActivity.currentwpt.index=0;
         }
         else if ((currentpointsavseine.photo2==null)||(currentpointsavseine.photo2.isEmpty()))
         {
            currentpointsavseine.photo2 =tmp.getName();
            MainActivity.currentwpt.index=1;
         }
         else
         {
            currentpointsavseine.photo3 =tmp.getName();
            MainActivity.currentwpt.index=2;
         }

         displaypictures(rootview);
      }
      else if (currentpointsavpatrimoine!=null)
      {
         if ((currentpointsavpatrimoine.photo==null)||(currentpointsavpatrimoine.photo.isEmpty()))
         {
            currentpointsavpatrimoine.photo=tmp.getName();
            MainActivity.currentwpt.index=0;
         }
         else if ((currentpointsavpatrimoine.photo2==null)||(currentpointsavpatrimoine.photo2.isEmpty()))
         {
            currentpointsavpatrimoine.photo2 =tmp.getName();
            MainActivity.currentwpt.index=1;
         }
         else
         {
            currentpointsavpatrimoine.photo3 =tmp.getName();
            MainActivity.currentwpt.index=2;
         }

         displaypictures(rootview);
      }
      else
      {
         // createpointx may already have put a link or the cmt picture in photo. In that case the
         // file goes to the next free slot.
         if (currentpointx ==null)
         {
            this.createpointx();
         }

         if ((currentpointx.photo==null)||(currentpointx.photo.isEmpty()))        // Ajoute le fichier dans le premier emplacement libre
         {
            currentpointx.photo=tmp.getName();
            MainActivity.currentwpt.index=0;
         }
         else if ((currentpointx.photo2==null)||(currentpointx.photo2.isEmpty()))
         {
            currentpointx.photo2 =tmp.getName();
            MainActivity.currentwpt.index=1;
         }
         else
         {
            currentpointx.photo3 =tmp.getName();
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
      // In status 9 the camera opens directly, without the choice popup.
      if (MainActivity.status == 9)
      {
         takepicture(rootview);
         return;
      }

      MainActivity.popup = new Popup();
      MainActivity.popup.init(1, new Runnable(){public void run(){
            switch(MainActivity.popup.itemchoisi)
            {
               // These item numbers match the ids passed to ajoutbouton below.
               case 4:  takepicture(rootview); break;       // prendre une photo
               case 5:                                                     // photo depuis la galerie
                  ChooseFile.init(".jpg",
                                  "image/jpeg",
                                   activity.getResources().getString(R.string.choose_4),
                                   activity.getResources().getString(R.string.choose_6)
                   );


                  ChooseFile.run(
                                 new Runnable(){public void run(){
                                    // The gallery result is looked up under images/, while the
                                    // video result below is used as given.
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


   public void stopvideo(View rootview)
   {
      // Also stores the view in the static field that the listeners read.
      this.rootview=rootview;

      Misc.stopson();
      if (mc!=null)   {mc.setVisibility(View.GONE); mc.hide(); mc.setEnabled(false); mc.setAnchorView(null); }   // Nettoie la barre de navigation video en bas d'écran

      VideoView videoview=(VideoView)this.rootview.findViewById(R.id.videovue);
      if (videoview!=null)
      {
         if (videoview.isPlaying()) videoview.stopPlayback();
         videoview.pause();
         videoview.setDrawingCacheEnabled(true);
         videoview.setDrawingCacheBackgroundColor(0x00000000);
         videoview.setDrawingCacheEnabled(false);
         if (videoview.getVisibility()== View.VISIBLE) videoview.setVisibility(View.INVISIBLE);
         videoview.setMediaController(null);
      }

      // vva is only stopped and released here.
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
      this.rootview=rootview;
      final ImageView picview=(ImageView) rootview.findViewById(R.id.vue);
      final VideoView videoview=(VideoView)this.rootview.findViewById(R.id.videovue);
      final WebView web=(WebView) this.rootview.findViewById(R.id.webvue);

      // The display mode is refreshed, and any open PDF or playing video is released, before new
      // content is loaded.
      setvisutype();
      displayvisutype();
      PDF.close();
      stopvideo(this.rootview);

      if (MainActivity.currentwpt.index>=nbpictures())        // prevoir le cas où la 2e ou 3e photo à été supprimée alors qu'elle était encore affichée
      {
         MainActivity.currentwpt.index=nbpictures()-1;     // affiche la photo précédente
         // With no media, nbpictures()-1 is -1, so the index goes back to 0. With two pictures and
         // index 2, the index becomes 1.
         if (MainActivity.currentwpt.index<0) MainActivity.currentwpt.index=0;
      }

      // Bouton supprimer la photo courante
      this.rootview.findViewById(R.id.delphoto).setOnClickListener(new View.OnClickListener(){
         public void onClick(View v){
            // Ignored when the point has no media.
            if (nbpictures()>0) delpicture();
         }
      });

      // A web link returns early. The slot buttons and the add button stay hidden, and the picture
      // view gets no click handler.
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

               // Every path returns false, so the WebView still handles taps and scrolling itself.
               if (event.getAction()==android.view.MotionEvent.ACTION_UP)
               {
                  seepicture();
               }
               return false;
            }
         });
         return;
      }

      // The PDF page is drawn into the picture view, and a tap calls seepicture.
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


         // The shared controller is reused after being disabled by stopvideo.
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
                  // Hide requests are ignored while the bar is visible, so it stays up during
                  // playback. stopvideo sets it to GONE first, so its hide call goes through.
                  if (getVisibility()!=View.VISIBLE) super.hide();
               }

               @Override   // montre la barre de navigation
               public void show()
               {
                  // A timeout of 0 keeps the bar on screen until it is hidden.
                  super.show(0);
               }

               @Override
               public boolean dispatchKeyEvent(KeyEvent event)
               {
                  // Back calls super.hide(), which skips the override above. Every other key is
                  // reported as handled.
                  if (event.getKeyCode() == KeyEvent.KEYCODE_BACK){
                     super.hide();
                     return false;       // empeche de proprage l event vers les composants pere
                  }
                  else
                  return true;
               }
            };
         }

         // The controller is anchored and bound again each time, because stopvideo detaches it.
         mc.setAnchorView(videoview);
         mc.setMediaPlayer(videoview);
         videoview.setMediaController(mc);
         videoview.setVideoURI(Uri.parse(Misc.givefile(currentpointx.photo).toString()));
         // Playback always starts from the beginning.
         videoview.seekTo(0);
         videoview.resume();
         if (mc!=null) mc.show(0);

         videoview.setOnTouchListener(new View.OnTouchListener()
         {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {

               // Any touch on the video ends playback and calls seepicture.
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
         // Any video left from a previous slot is stopped before a photo is shown.
         videoview.setVisibility(View.GONE);
         stopvideo(rootview);


         web.setVisibility(View.GONE);
         picview.setVisibility(View.VISIBLE);
         ///////////////////////////////////////////////////////// photo courante du point
         if (currentpointsavpatrimoine!=null)
         {
            switch(MainActivity.currentwpt.index)
            {
               // Only slot 0 is given the poi_img width and height. Slots 1 and 2 pass 0,0.
               case 0: MainActivity.currentwpt.displayfilename(currentpointsavpatrimoine.photo, picview, 0xFFEDEBDF, activity.getResources().getDimensionPixelSize(R.dimen.poi_img_width), activity.getResources().getDimensionPixelSize(R.dimen.poi_img_heigth)); break;
               case 1: MainActivity.currentwpt.displayfilename(currentpointsavpatrimoine.photo2, picview, 0xFFEDEBDF,0,0); break;
               case 2:  MainActivity.currentwpt.displayfilename(currentpointsavpatrimoine.photo3, picview, 0xFFEDEBDF,0,0); break;        // pointeur 3= photo 3
            }
         }
         else if (currentpointsavseine!=null)
         {
            switch(MainActivity.currentwpt.index)
            {
               case 0: MainActivity.currentwpt.displayfilename(currentpointsavseine.photo, picview, 0xFFEDEBDF,activity.getResources().getDimensionPixelSize(R.dimen.poi_img_width),activity.getResources().getDimensionPixelSize(R.dimen.poi_img_heigth)); break;
               case 1: MainActivity.currentwpt.displayfilename(currentpointsavseine.photo2, picview, 0xFFEDEBDF,0,0); break;
               case 2:  MainActivity.currentwpt.displayfilename(currentpointsavseine.photo3, picview, 0xFFEDEBDF,0,0); break;        // pointeur 3= photo 3
            }
         }
         else if (currentpointsav!=null)
         {
            switch(MainActivity.currentwpt.index)
            {
               case 0: MainActivity.currentwpt.displayfilename(currentpointsav.photo, picview, 0xFFEDEBDF,activity.getResources().getDimensionPixelSize(R.dimen.poi_img_width),activity.getResources().getDimensionPixelSize(R.dimen.poi_img_heigth)); break;
               case 1: MainActivity.currentwpt.displayfilename(currentpointsav.photo2, picview, 0xFFEDEBDF,0,0); break;
               case 2:  MainActivity.currentwpt.displayfilename(currentpointsav.photo3, picview, 0xFFEDEBDF,0,0); break;        // pointeur 3= photo 3
            }
         }
         else if (currentpointx!=null)
         {
            switch(MainActivity.currentwpt.index)
            {
               case 0: MainActivity.currentwpt.displayfilename(currentpointx.photo, picview, 0xFFEDEBDF,activity.getResources().getDimensionPixelSize(R.dimen.poi_img_width),activity.getResources().getDimensionPixelSize(R.dimen.poi_img_heigth)); break;
               case 1: MainActivity.currentwpt.displayfilename(currentpointx.photo2, picview, 0xFFEDEBDF,0,0); break;
               case 2:  MainActivity.currentwpt.displayfilename(currentpointx.photo3, picview, 0xFFEDEBDF,0,0); break;        // pointeur 3= photo 3
            }
         }
         else MainActivity.currentwpt.displaypicture(picview, 0xFFEDEBDF,activity.getResources().getDimensionPixelSize(R.dimen.poi_img_width),activity.getResources().getDimensionPixelSize(R.dimen.poi_img_heigth));     // description en clair ou picture encodé en base64 dans le champs cmt


         picview.setOnClickListener(new View.OnClickListener(){
         public void onClick(View v)
         {
            // A tap on an empty view starts adding a picture. Otherwise it calls seepicture.
            if (nbpictures()==0) addpicture();
            else seepicture();
         }
      });

   /////////////////////////////////////////// Bouton de selection photo 1
   ImageView view_img=(ImageView) rootview.findViewById(R.id.poiboule1);
   view_img.setVisibility(View.VISIBLE);

   // Button 1 is always visible. It shows btn_free when the point has no media; otherwise it shows
   // btn_ at size 20 when selected and 10 when not.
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
   // Buttons 2 and 3 show only when that slot is filled. With two pictures, only buttons 1 and 2
   // appear.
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

   if ((visutype!=1)&&(currentpointsav==null)&&(currentpointsavseine==null)&&(currentpointsavpatrimoine==null)) btnaddphoto.setVisibility(View.GONE);     // pas de bouton ajouter photo si POI normal
   else
   {
      // Extended or sav admins can fill all three slots. Anyone else can add a picture only while
      // the point has none.
      if ((((MainActivity.admin.isextended()||(MainActivity.admin.issav()))&&(nbpictures()<3))||(nbpictures()<1))) btnaddphoto.setVisibility(View.VISIBLE);        // Le bouton ajouter photo si possible
      else                                                                       btnaddphoto.setVisibility(View.GONE);

      btnaddphoto.setOnClickListener(new View.OnClickListener(){
         public void onClick(View v){
            // The same rule is checked again with the count at the moment of the click.
            if (((MainActivity.admin.isextended()||(MainActivity.admin.issav()))&&(nbpictures()<3))||(nbpictures()<1))
               addpicture();
            }});
   }
      }
      return;
   }
}
