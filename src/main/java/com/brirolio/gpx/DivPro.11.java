package com.brirolio.gpx;
import android.content.Context;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.brirolio.gamelib.Game;
import com.brirolio.gamelib.Prog;
import com.brirolio.maplib.GPX;
import com.brirolio.maplib.PointSAV;
import com.brirolio.maplib.PointSAVpatrimoine;
import com.brirolio.maplib.PointSAVseine;
import com.brirolio.maplib.PointX;
import com.brirolio.maplib.Waypoint;
import com.brirolio.misclib.Alert;
import com.brirolio.misclib.Misc;
import com.brirolio.misclib.PDF;
import java.util.List;

public class DivPro {

    private static MainActivity activity;
    private static View rootview;
    private static List<Spinner> spinners;
    private PointX currentpointx;
    public  PointSAV currentpointsav;
    public  PointSAVseine currentpointsavseine;
    public  PointSAVpatrimoine currentpointsavpatrimoine;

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
        RadioButton radioeeg = (RadioButton)rootview.findViewById(R.id.radio5);
        // The name-syntax check applies only in game mode, on a regular point whose link radio is
        // checked and whose comment field is empty; in every other case any title passes this
        // step.
        if (adm.isgameok() && gpx.poi != null  && !pointsav() &&
                radioeeg.isChecked() && ((EditText)rootview.findViewById(R.id.editcomment)).getText().toString().isEmpty()) {
            if (!Prog.nameok(s1)) {
                Alert.alertesimple(activity.getResources().getString(R.string.txt_avis3),
                        "Nom incorrect : utiliser seulement lettres, chiffres et _. Pas de chiffre en premier.");
                return false;
            }
        }

        // contrôle unicité nom du lieu
        if (adm.isgameok() && gpx.poi != null && !pointsav() && radioeeg.isChecked()) {
            for (int i=0;i<gpx.poi.length;i++) {
                // Comparison by reference skips the waypoint being edited, so re-saving a point
                // under its own name is not a duplicate; names are compared ignoring case.
                if (gpx.poi[i] != MainActivity.currentwpt && gpx.poi[i].name != null && gpx.poi[i].name.equalsIgnoreCase(s1)) {
                    Alert.alertesimple(activity.getResources().getString(R.string.txt_avis3),"Un point avec ce nom existe déjà!");
                    return false;
                }
            }
        }
        // An empty title is accepted only while a Seine or Patrimoine form is in progress.
        if (s1.isEmpty() && currentpointsavseine == null && currentpointsavpatrimoine==null) {
            Alert.alertesimple(activity.getResources().getString(R.string.txt_avis3),"Titre absent!");
            return false;
        }
        // The keyboard is hidden only after the title checks pass, so it stays open when the user
        // has to correct the title.
        imm.hideSoftInputFromWindow(ediTitre.getWindowToken(), 0);
        // An empty title is stored as null so that the defaults near the end of this method can
        // fill it for types 1, 7 and 8.
        if (s1.equals("")) MainActivity.currentwpt.name = null;
        else MainActivity.currentwpt.name = s1;

        EditText edit = (EditText) rootview.findViewById(R.id.editcomment);
        imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
        s2 =  ""+ edit.getText();
        if (s2.equals("")) MainActivity.currentwpt.desc = null;
        else MainActivity.currentwpt.desc = s2;

        // traiter les filtres
        if (adm.isextended() && gpx.hasfilters()) {
            // The point is created on demand so that filters can be stored even when no photo was
            // entered.
            if (currentpointx == null) createpointx();
            currentpointx.filters = getfilters(gpx);
        }

        // At most one of the three form branches runs; each returns early with typeinfo 0, which
        // skips the type radios and link handling. Clearing the field stops the next call from
        // reusing the form.
        if (currentpointsav != null) {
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
            MainActivity.currentwpt.picto = null;
            return true;
        }

        // contrôler et préparer la liste des photos et les commentaires
        if (currentpointx != null) {
            if (!currentpointx.isempty()) {
                // The prefix marks the payload: "#*" holds one photo name in Base64, "##" holds
                // the JSON list of photos in Base64.
                if (currentpointx.isonlyonepicture()) MainActivity.currentwpt.cmt = "#*" +
                        Base64.encodeToString(currentpointx.photo.getBytes(),Base64.NO_WRAP);
                    else
                   // attacher les photos au commentaire
                    MainActivity.currentwpt.cmt = "##" +
                        Base64.encodeToString(currentpointx.createjson().toString().getBytes(),Base64.NO_WRAP);
            }
            else {
                // Leaves cmt unchanged when no extended point exists; empties it only when that
                // point holds nothing.
                MainActivity.currentwpt.cmt=null;
            }
        }

        // Types 3 and 4 are kept as they are; any other type is rebuilt from the radios, and later
        // checks override earlier ones.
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
        if (radioeeg.isChecked()) {
            Spinner spinner = (Spinner)rootview.findViewById(R.id.spinnerseq);
            // Position 0 of the sequence spinner means no link.
            if (spinner.getSelectedItemPosition() == 0) MainActivity.currentwpt.link = null;
            else MainActivity.currentwpt.link = spinner.getItemAtPosition(spinner.getSelectedItemPosition()).toString();
        }
        else {
           String s = ((TextView)rootview.findViewById(R.id.editlien)).getText().toString();
            if (s.equals("")) MainActivity.currentwpt.link = null;
            else {
                // A checked preload box is recorded by a leading "#" on the link.
                if (((CheckBox)rootview.findViewById(R.id.cbpreload)).isChecked()) s = "#"+s;
                MainActivity.currentwpt.link = s;
            }
        }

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
        int i;
        // Returns null while the filter spinners do not exist. Spinner i must match filter i.
        // Example: filter "A" set to "x" and filter "B" set to "y" give "A#x#B#y#".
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
        // Video, PDF, sound and speech are stopped before the form is read.
        stopvideo(rootview);
        // Arrêt des fonctionnalités de lecture audio
        PDF.close();
        Misc.stopson();
        Misc.stopTTS();
        if (! getdataofpoi(DivPro.rootview,gpx,an,adm)) return false;
        // mémoriser le nouveau POI
        currentpointx = null;
        // Mode 14 adds the point to the circuit and mode 9 records it; any other mode only
        // validates.
        if (mode == 14) gpx.ajoutpoi(wpt,true,true);
        if (mode == 9) Record.recordingPOI(MainActivity.currentwpt) ;
        return true;
    }
}
