package com.brirolio.gpx;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import com.brirolio.maplib.Carte;
import com.brirolio.maplib.GPX;
import com.brirolio.maplib.GPXpref;
import com.brirolio.maplib.Parcours;
import com.brirolio.misclib.Alert;
import com.brirolio.misclib.ChooseFile;
import com.brirolio.misclib.HTTPCommand;
import com.brirolio.misclib.HTTPManager;
import com.brirolio.misclib.Misc;
import com.brirolio.misclib.ParamRunnable;
import com.brirolio.misclib.Popup;

import org.json.JSONArray;
import org.json.JSONException;

//****************************************************************************************************
//* Gestion preparation gpx
//****************************************************************************************************
public class DivPro
{
    private static MainActivity activity;

    private static View rootview;
    private static boolean isadmin;
    private static Runnable end;

    //****************************************************************************************************
    //* Menu de préparation d'un fichier gpx
    //****************************************************************************************************
    public void  initpreparegpx(View view, GPX gpx)
    {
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
                ChooseFile.init(".jpg","image/jpeg",activity.getResources().getString(R.string.choose_4),activity.getResources().getString(R.string.choose_6));
                ChooseFile.run(new Runnable() {public void run() { ((TextView)rootview.findViewById(R.id.editbackground)).setText(ChooseFile.getresult()); displaypreview(); }}, null, null);
            }
        });
        ((TextView)rootview.findViewById(R.id.editbackground)).setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View view)
            {
                ((TextView)rootview.findViewById(R.id.editbackground)).setText("");
                displaypreview();
                return false;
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
                ChooseFile.init(".png","image/png",activity.getResources().getString(R.string.choose_5),activity.getResources().getString(R.string.choose_7));
                ChooseFile.run(new Runnable() {public void run() { ((TextView)rootview.findViewById(R.id.editlogo)).setText(ChooseFile.getresult()); displaypreview(); }}, null, null);
            }
        });
        ((TextView)rootview.findViewById(R.id.editlogo)).setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View view)
            {
                ((TextView)rootview.findViewById(R.id.editlogo)).setText("");
                displaypreview();
                return false;
            }
        });

        //==================================================
        // Couleur de la barre de navigation
        //==================================================
        FrameLayout navcolor=(FrameLayout)rootview.findViewById(R.id.navcolor);
        navcolor.setBackgroundColor(Color.parseColor(gpx.pref.navcolor));
        navcolor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Alert.initboutons(null, null, "Colors");
                Alert.alertesaisie("", "Navigation bar color :", 3, gpx.pref.navcolor, "", new ParamRunnable(null) {
                    @Override
                    public void run() {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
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
                                pp.init(5, new Runnable() { public void run() { ((FrameLayout)rootview.findViewById(R.id.navcolor)).setBackgroundColor(pp.itemchoisi); gpx.pref.navcolor=String.format("#%08X", Integer.valueOf(pp.itemchoisi & ~0x00000000)); } },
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
                                pp.init(5, new Runnable() { public void run() { ((FrameLayout)rootview.findViewById(R.id.menucolor)).setBackgroundColor(pp.itemchoisi); gpx.pref.menucolor=String.format("#%08X", Integer.valueOf(pp.itemchoisi & ~0x00000000)); } },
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
                                pp.init(5, new Runnable() { public void run() { ((FrameLayout)rootview.findViewById(R.id.textcolor)).setBackgroundColor(pp.itemchoisi); gpx.pref.textcolor=String.format("#%08X", Integer.valueOf(pp.itemchoisi & ~0x00000000)); displaypreview(); } },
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
        ArrayAdapter adapter = new ArrayAdapter(activity, R.layout.spinner_list_item, Carte.fondcarte);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        spinnerfondcarte.setAdapter(adapter);
        spinnerfondcarte.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int pos, long id)
            {
                if(((Spinner)rootview.findViewById(R.id.spinnerfondcarte)).getSelectedItemPosition()>0)
                    { ((LinearLayout)rootview.findViewById(R.id.ftile)).setVisibility(View.VISIBLE); dispzoom(gpx); }
                else
                    { ((LinearLayout)rootview.findViewById(R.id.ftile)).setVisibility(View.GONE); ((TextView)rootview.findViewById(R.id.tile)).setText(""); }
            }
            @Override
            public void onNothingSelected(AdapterView<?> arg0) {}
        });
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
                gpx.pref.nblevels++;
                gpx.pref.nblevels=gpx.nbtiles(gpx.pref.nblevels);
                dispzoom(gpx);
            }
        });
        ((Button)rootview.findViewById(R.id.buttonmoins)).setOnClickListener(new View.OnClickListener()
        {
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
        Misc.openprogressdialog(activity.getResources().getString(R.string.texte_encours));
        HTTPManager.newcommand(false, "https://www.parcours-server.example/exist.php?code="+gpx.pref.parcours.code,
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
                                                      try { prop=ja.getJSONObject(0).getString("Prop"); s=ja.getJSONObject(0).getString("Name"); } catch (JSONException e) { }
                                                      if ((prop.compareTo(MainActivity.admin.dir)==0)&&(gpx.pref.parcours.name.compareTo(s)==0))
                                                      {
                                                          Misc.openprogressdialog(activity.getResources().getString(R.string.texte_encours));
                                                          HTTPManager.newcommand(false,"https://www.parcours-server.example/delete.php?code="+gpx.pref.parcours.code,"#temp.txt", "GET", null,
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
}
