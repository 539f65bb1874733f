package com.brirolio.gpx;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import com.brirolio.maplib.PointSAV;
import com.brirolio.maplib.PointSAVpatrimoine;
import com.brirolio.maplib.PointSAVseine;
import com.brirolio.misclib.Misc;
import java.util.Date;

/**
 * Copies the values chosen on the input screen into the current point objects; each validewpt
 * method fills a different kind of point.
 */
public class DivPro {
	public PointSAV currentpointsav;
	public PointSAVseine currentpointsavseine;
	public PointSAVpatrimoine currentpointsavpatrimoine;
	/**
	 * Static, so every DivPro instance reads its widgets from the same view.
	 */
	private static View rootview;
	/**
	 * Holds the last jalon chosen. It is set only when a type 2 point is validated.
	 */
	private String memojalon=null;
	
	/**
	 * Fills currentpointsav from its spinners. Which fields are read depends on type; for a type
	 * outside 0 to 3, only suivi and gironde2 are written and the other fields keep their earlier
	 * values.
	 */
	private void validewpt2()
	{
		Spinner spinner1=(Spinner)rootview.findViewById(R.id.spinnersuivi);
		currentpointsav.suivi = spinner1.getItemAtPosition(spinner1.getSelectedItemPosition()).toString();
		
		// Types 0 and 1 read only typologie. Type 2 adds the siting fields, and type 3 adds
		// nature, etat and dimension.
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
			// Dimension is stored as typed, with no number check.
			currentpointsav.dimension=((EditText)rootview.findViewById(R.id.editdimension)).getText().toString();
			break;
		}
		
		//codes des cases cochées, séparés par #
		CheckBox check = (CheckBox)rootview.findViewById(R.id.cA11);
		// Cleared first so boxes from an earlier validation do not add up. Every code ends with
		// '#', the last one too. For example, A11 and C4bis checked give "A11#C4bis#"; nothing
		// checked gives "".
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
	
	/**
	 * Fills currentpointsavseine; DATE and SOURCE are set here rather than read from the screen.
	 */
	private void validewpt3()
	{
		//si type=seine
		Spinner spinner1=(Spinner)rootview.findViewById(R.id.spinnerstatut);
		currentpointsavseine.STATUT = spinner1.getItemAtPosition(spinner1.getSelectedItemPosition()).toString();
		spinner1=(Spinner)rootview.findViewById(R.id.spinnertype);
		currentpointsavseine.TYPE = spinner1.getItemAtPosition(spinner1.getSelectedItemPosition()).toString();
		spinner1=(Spinner)rootview.findViewById(R.id.spinnersoustype);
		currentpointsavseine.SOUS_TYPE = spinner1.getItemAtPosition(spinner1.getSelectedItemPosition()).toString();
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
		
		// Text that Misc.isinteger rejects, empty text included, is stored as 0, so 0 also stands
		// for "not given".
		String nombre=((EditText)rootview.findViewById(R.id.editcapacite)).getText().toString();
		if (Misc.isinteger(nombre)) currentpointsavseine.CAPACITE=Integer.valueOf(nombre);
		else currentpointsavseine.CAPACITE=0;
		nombre=((EditText)rootview.findViewById(R.id.editnombre)).getText().toString();
		if (Misc.isinteger(nombre)) currentpointsavseine.NOMBRE=Integer.valueOf(nombre);
		else currentpointsavseine.NOMBRE=0;
		
		// Stamped with the moment of validation, so validating the same point again updates the
		// date.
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
		
		// Name and commune are copied as typed, without trimming; an empty field stays "".
		currentpointsavpatrimoine.NOM=((EditText)rootview.findViewById(R.id.editnompat)).getText().toString();
		currentpointsavpatrimoine.COMMUNE=((EditText)rootview.findViewById(R.id.editcommune)).getText().toString();
		
	}

}
