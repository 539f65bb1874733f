package com.brirolio.gpx;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import com.brirolio.maplib.GPX;
import com.brirolio.maplib.PointSAV;
import com.brirolio.misclib.Misc;
import com.brirolio.misclib.Popup;

/**
 * Builds the edit form for one point (currentpointsav) inside the shared rootview. The form's
 * rows, lists and type buttons depend on the point's type, from 0 to 3.
 */
public class DivPro {
    public PointSAV currentpointsav;
    private static MainActivity activity;
    private static View rootview;

    /**
     * Fallback trail-marker value. Type 2 writes it into the point when the point has no jalon of
     * its own.
     */
    private String memojalon=null;

    /**
     * Rebuilds the whole form from currentpointsav.type. When bInitButtons is true, every
     * type-dependent attribute is cleared first, so values from the previous type's lists are not
     * carried over. The type buttons call this again with true, so each type switch runs a full
     * rebuild.
     */
    private void initbuttons2 (boolean bInitButtons, final GPX gpx) {
        ((Button)rootview.findViewById(R.id.jsontrace)).setBackgroundColor(Popup.activity.getResources().getColor(R.color.blanc));
        ((Button)rootview.findViewById(R.id.jsonrisk)).setBackgroundColor(Popup.activity.getResources().getColor(R.color.blanc));
        ((Button)rootview.findViewById(R.id.jsonsignal)).setBackgroundColor(Popup.activity.getResources().getColor(R.color.blanc));
        ((Button)rootview.findViewById(R.id.jsonouvrage)).setBackgroundColor(Popup.activity.getResources().getColor(R.color.blanc));

        // Every type button gets a 32-sized icon above its text. These buttons were all reset to
        // white just above, so only the case below marks the active one.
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

        // The follow-up list is the same for every type. Neither suivi nor gironde2 is cleared on
        // a type switch, so both survive it.
        Spinner spinner = (Spinner) rootview.findViewById(R.id.spinnersuivi);
        String[] s= new String[4];
        s[0] = "Nouveau";
        s[1] = "Inchang\u00E9";
        s[2] = "Modifi\u00E9";
        s[3] = "R\u00E9solu";
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,  R.layout.spinner_list_item, s);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        spinner.setAdapter(adapter);

        // Stored values are matched by their exact text through getPosition, so a saved suivi must
        // equal one of these four labels, accents included.
        if (currentpointsav.suivi!=null) spinner.setSelection(adapter.getPosition(currentpointsav.suivi));

        ((LinearLayout)rootview.findViewById(R.id.lltypo)).setVisibility(View.VISIBLE);
        ((LinearLayout)rootview.findViewById(R.id.llnature)).setVisibility(View.VISIBLE);
        ((LinearLayout)rootview.findViewById(R.id.lljalon)).setVisibility(View.VISIBLE);
        ((LinearLayout)rootview.findViewById(R.id.llimplant)).setVisibility(View.VISIBLE);
        ((LinearLayout)rootview.findViewById(R.id.lldirection)).setVisibility(View.VISIBLE);
        ((LinearLayout)rootview.findViewById(R.id.lletat)).setVisibility(View.VISIBLE);
        ((LinearLayout)rootview.findViewById(R.id.llcondimplant)).setVisibility(View.VISIBLE);
        ((LinearLayout)rootview.findViewById(R.id.lldimension)).setVisibility(View.VISIBLE);

        // Runs after all rows were made visible and before the switch. Clearing here means a type
        // switch starts with empty attributes, except jalon for type 2, which is refilled from
        // memojalon.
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

        // Each case marks its own button and hides the rows its type does not use. With any type
        // outside 0 to 3, no button is marked, all rows stay visible and the spinners keep their
        // previous adapters.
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
                // spinnertypo is shared by all four types, so its adapter is replaced on every
                // rebuild. A typologie saved under one type is looked up in this type's list.
                spinner = (Spinner) rootview.findViewById(R.id.spinnertypo);
                String[] tabstypo = new String[3];
                tabstypo[0] = "Goudron";
                tabstypo[1] = "Chemin";
                tabstypo[2] = "Sentier";
                adapter = new ArrayAdapter<String>(activity, R.layout.spinner_list_item, tabstypo);
                adapter.setDropDownViewResource(R.layout.spinner_item);
                spinner.setAdapter(adapter);

                // Only reached with a non-null typologie, so a cleared point shows the spinner's
                // default first entry.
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
                // The risk categories reuse the typology spinner. The same three labels also
                // appear in the type 3 state list, but they are stored in a different field there.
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
                // The signage type shows every row except dimension.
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

                // A new typology choice for signage calls findname2. Types 0 and 1 do not set a
                // listener, so one installed here or in type 3 stays on the shared spinner after
                // switching to them.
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

                // These six labels are the only values jalon can be matched against for this type.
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

                // The fallback writes into the point itself, not just the spinner, so a point left
                // blank takes memojalon when it is saved.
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

                // The state list for signage has ten entries. Type 3 puts a different five-entry
                // list on the same spinner, so a state saved under one type is looked up in the
                // other type's list.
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

                // The condition list is shown only for type 2. The row is hidden for every other
                // type.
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
                // The structure type hides the trail-marker, implantation, direction and condition
                // rows, and keeps nature, state and dimension.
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

                // As with signage, a typology change calls findname2.
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        findname2(gpx);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

                // This nature list shares its first three labels with the signage list. Its last
                // three are only valid here.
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

                // Dimension is free text shown only for type 3. A null value is shown as an empty
                // field, so the previous point's text does not remain.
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

        // All twenty boxes were unchecked just above, so only codes present in gironde2 end up
        // checked. The codes are joined with '#'. Example: "A11#c4bis" checks cA11 and cC4bis.
        if (currentpointsav.gironde2!=null) {
            // Empty segments and unknown codes match no branch and are skipped. Each code is
            // compared as a whole string, so "C4" never checks cC4bis.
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

        // The active type's button gets no listener, so tapping it does not clear the point's
        // attributes. Any other button switches the type and rebuilds with clearing.
        b = (Button)rootview.findViewById(R.id.jsontrace);
        if (currentpointsav.type ==0) b.setOnClickListener(null);
        else b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The type is set before the rebuild because initbuttons2 reads it to choose the
                // case.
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

        // findname2 is called only when the current waypoint has no name or an empty one, so an
        // existing name is left as is on rebuild.
        if (MainActivity.currentwpt.name==null || MainActivity.currentwpt.name.isEmpty()) findname2(gpx);
    }
}
