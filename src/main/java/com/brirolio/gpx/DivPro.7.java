package com.brirolio.gpx;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import com.brirolio.maplib.GPX;
import com.brirolio.maplib.PointSAV;
import com.brirolio.maplib.PointSAVpatrimoine;
import com.brirolio.maplib.PointSAVseine;
import com.brirolio.maplib.PointX;
import org.json.JSONObject;

public class DivPro
{
/**
 * Static, so the activity and root view are shared by every DivPro instance and must be set before
 * any init method runs.
 */
private static MainActivity activity;
private static View rootview;
private PointX currentpointx;
public PointSAV currentpointsav;
public PointSAVseine currentpointsavseine;
public PointSAVpatrimoine currentpointsavpatrimoine;






/**
 * Fills the form for a PointSAVseine point. With defaultd false it loads every list and the stored
 * values. With true, used after a type change, it refreshes only the spinners that depend on the
 * type.
 */
private void initbuttons3(final boolean defaultd, final GPX gpx)
	{
	boolean defaut=defaultd;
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
		String[] addresses = "Existant#Projet".split("#");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,R.layout.spinner_list_item,addresses);
		adapter.setDropDownViewResource(R.layout.spinner_item);
		sp3.setAdapter(adapter);
		if(currentpointsavseine.STATUT!=null) sp3.setSelection(adapter.getPosition(currentpointsavseine.STATUT));
		sp3 = (Spinner) rootview.findViewById(R.id.spinnertype);
		String[] addresses2 = "Aire#Mobilier#Stationnement courte durée#Stationnement longue durée#Relais information service#Poubelle#Point d'eau#Point recharge#Sanitaires#Borne Wifi#Atelier réparation".split("#");
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(activity,R.layout.spinner_list_item,addresses2);
		adapter2.setDropDownViewResource(R.layout.spinner_item);
		sp3.setAdapter(adapter2);
		if(currentpointsavseine.TYPE!=null) sp3.setSelection(adapter2.getPosition(currentpointsavseine.TYPE));
		// Changing the type rebuilds only the dependent sub-type and material spinners. The
		// listener passes true so fixed lists, stored values and this listener are not set again.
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
	int pos = ((Spinner)rootview.findViewById(R.id.spinnertype)).getSelectedItemPosition();
	// getSelectedItemPosition gives a negative value when nothing is selected. Group 0 is used
	// then.
	if(pos<0) pos=0;
	// One '|' group per entry of the type spinner, in the same order: selecting type i shows group
	// i as sub-types. Both tables here must keep 11 groups matching the 11 types, or a type
	// position can index past the array.
	String[] addresses3 = "Aire principale#Aire secondaire#Halte repos#Abri#Parking#Aire de jeux|Banc#Banc & Table|Arceau#Pince-roue|Box vélo#Consigne sécurisée|Avec cartographie parcours#Thématique#Interprétation paysage|Tout venant#Tri sélectif#Duo|Accès bouteille#Pas accès bouteille|Téléphone#VAE#Téléphone & VAE|Douche#Toilettes#Toilettes sèches#Toilettes nettoyage auto|Hot spot#Antenne relais|Station lavage#Station réparation#Station gonflage".split("\\|");
	sp3 = (Spinner) rootview.findViewById(R.id.spinnersoustype);
	ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(activity,R.layout.spinner_list_item,addresses3[pos].split("#"));
	adapter2.setDropDownViewResource(R.layout.spinner_item);
	if(addresses3.length<2) sp3.setEnabled(false);
	else sp3.setEnabled(true);
	sp3.setAdapter(adapter2);
	if(addresses3.length>1)	if(currentpointsavseine.SOUS_TYPE!=null) sp3.setSelection(adapter2.getPosition(currentpointsavseine.SOUS_TYPE));
	// Materials by type position, with the same order and count as the sub-type table. "<None>" is
	// a real one-item choice, not an empty list.
	String[] addresses4 = "<None>|Bois#Métal#Recyclé|Acier#Alu#Bois#Inox#Recyclé|Individuel#Collectif#Vélostation|Bois#Métal#Recyclé|Bois#Métal#Recyclé|Robinet#Fontaine#Source|<None>|Assise#Urinoir#Assise & Urinoir#Turc#PapierWC|<None>|Bois#Métal#Recyclé".split("\\|");
	sp3 = (Spinner) rootview.findViewById(R.id.spinnermatiere);
	ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(activity,R.layout.spinner_list_item,addresses4[pos].split("#"));
	adapter3.setDropDownViewResource(R.layout.spinner_item);
	if(addresses4.length<2) sp3.setEnabled(false);
	else sp3.setEnabled(true);
	sp3.setAdapter(adapter3);
	if(addresses4.length>1)	if(currentpointsavseine.MATIERE!=null) sp3.setSelection(adapter3.getPosition(currentpointsavseine.MATIERE));
	if(!defaut)
		{
		sp3 = (Spinner) rootview.findViewById(R.id.spinneretatseine);
		String[] addresses5 = "Bon#Moyen#Dégradé#Hors service#En projet".split("#");
		ArrayAdapter<String> adapter4 = new ArrayAdapter<String>(activity,R.layout.spinner_list_item,addresses5);
		adapter4.setDropDownViewResource(R.layout.spinner_item);
		sp3.setAdapter(adapter4);
		if(currentpointsavseine.ETAT!=null) sp3.setSelection(adapter4.getPosition(currentpointsavseine.ETAT));
		sp3 = (Spinner) rootview.findViewById(R.id.spinnerproprietaire);
		String[] addresses6 = "Commune#EPCI#Département#Région#Privé".split("#");
		ArrayAdapter<String> adapter5 = new ArrayAdapter<String>(activity,R.layout.spinner_list_item,addresses6);
		adapter5.setDropDownViewResource(R.layout.spinner_item);
		sp3.setAdapter(adapter5);
		if(currentpointsavseine.PROPRIETAIRE!=null) sp3.setSelection(adapter5.getPosition(currentpointsavseine.PROPRIETAIRE));
		sp3 = (Spinner) rootview.findViewById(R.id.spinnergestionnaire);
		String[] addresses7 = "Commune#EPCI#Département#Région#Privé".split("#");
		ArrayAdapter<String> adapter6 = new ArrayAdapter<String>(activity,R.layout.spinner_list_item,addresses7);
		adapter6.setDropDownViewResource(R.layout.spinner_item);
		sp3.setAdapter(adapter6);
		if(currentpointsavseine.GESTIONNAIRE!=null) sp3.setSelection(adapter6.getPosition(currentpointsavseine.GESTIONNAIRE));
		sp3 = (Spinner) rootview.findViewById(R.id.spinnercouvert);
		String[] addresses8 = "Non#Oui".split("#");
		ArrayAdapter<String> adapter7 = new ArrayAdapter<String>(activity,R.layout.spinner_list_item,addresses8);
		adapter7.setDropDownViewResource(R.layout.spinner_item);
		sp3.setAdapter(adapter7);
		if(currentpointsavseine.COUVERT!=null) sp3.setSelection(adapter7.getPosition(currentpointsavseine.COUVERT));
		sp3 = (Spinner) rootview.findViewById(R.id.spinneraccespmr);
		String[] addresses10 = "Non#Oui".split("#");
		ArrayAdapter<String> adapter9 = new ArrayAdapter<String>(activity,R.layout.spinner_list_item,addresses10);
		adapter9.setDropDownViewResource(R.layout.spinner_item);
		sp3.setAdapter(adapter9);
		if(currentpointsavseine.ACCES_PMR!=null) sp3.setSelection(adapter9.getPosition(currentpointsavseine.ACCES_PMR));
		sp3 = (Spinner) rootview.findViewById(R.id.spinnergratuit);
		String[] addresses9 = "Oui#Non".split("#");
		ArrayAdapter<String> adapter8 = new ArrayAdapter<String>(activity,R.layout.spinner_list_item,addresses9);
		adapter8.setDropDownViewResource(R.layout.spinner_item);
		sp3.setAdapter(adapter8);
		if(currentpointsavseine.GRATUIT!=null) sp3.setSelection(adapter8.getPosition(currentpointsavseine.GRATUIT));
		((EditText) rootview.findViewById(R.id.editcapacite)).setText(currentpointsavseine.CAPACITE+"");
		((EditText) rootview.findViewById(R.id.editnombre)).setText(currentpointsavseine.NOMBRE+"");
		}
	}
/**
 * Same pattern for PointSAVpatrimoine: the type spinner drives sub-type, classement and label.
 * Names and commune are filled only on the first pass.
 */
private void initbuttons4(final boolean defaultd, final GPX gpx)
	{
	boolean defaut=defaultd;
	Spinner sp3;
	// TYPO
	sp3 = (Spinner) rootview.findViewById(R.id.spinnertypepat);
	if(!defaut)
		{
		String[] addresses = "Activité touristique#Commerce#Patrimoine culturel#Patrimoine naturel#Hébergement#Restauration#Service transports".split("#");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,R.layout.spinner_list_item,addresses);
		adapter.setDropDownViewResource(R.layout.spinner_item);
		sp3.setAdapter(adapter);
		if(currentpointsavpatrimoine.TYPE!=null) sp3.setSelection(adapter.getPosition(currentpointsavpatrimoine.TYPE));
		// Re-entry with true keeps the chosen type and recomputes only the dependent spinners.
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
	// Seven groups, one per entry of the patrimoine type list and in the same order. Each group
	// starts with "Autres", so position 0 is always that choice.
	String[] addresses2 = ("Autres#Art/artisanat#Croisières#Equitation#Golf#Location vélo#Musée#Piscine"+
		"|Autres#Alimentation#Bar#Boucherie#Boulangerie#Office de Tourisme#Supérette#DAB (distributeur de billets)#Pharmacie"+
		"|Autres#Architectural#Châteaux#Religieux#Parc & jardin"+
		"|Autres#Panorama#ENS (Espace Naturel Sensible)#Arbre"+
		"|Autres#Camping#Chambre d'hôtes#Gîte#Hôtel#Hôtel Restaurant#Meublés"+
		"|Autres#Brasserie#Gastronomique#Pizzeria#Traditionnel"+
		"|Autres#Arrêt bus#Gare#Location voiture#Taxi").split("\\|");
	sp3 = (Spinner) rootview.findViewById(R.id.spinnersoustypepat);
	ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(activity,R.layout.spinner_list_item,addresses2[pos].split("#"));
	adapter2.setDropDownViewResource(R.layout.spinner_item);
	if(addresses2.length<2) sp3.setEnabled(false);
	else sp3.setEnabled(true);
	sp3.setAdapter(adapter2);
	if(addresses2.length>1)	if(currentpointsavpatrimoine.SOUS_TYPE!=null) sp3.setSelection(adapter2.getPosition(currentpointsavpatrimoine.SOUS_TYPE));
	// Only type position 4 (Hébergement) has classement and label choices. Every other type gets
	// the single "<None>" item. Both tables need seven groups.
	String[] addresses3 = "<None>|<None>|<None>|<None>|Non#1 étoile#2 étoiles#3 étoiles#4 étoiles#5 étoiles|<None>|<None>".split("\\|");
	sp3 = (Spinner) rootview.findViewById(R.id.spinnerclassement);
	ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(activity,R.layout.spinner_list_item,addresses3[pos].split("#"));
	adapter3.setDropDownViewResource(R.layout.spinner_item);
	if(addresses3.length<2) sp3.setEnabled(false);
	else sp3.setEnabled(true);
	sp3.setAdapter(adapter3);
	if(addresses3.length>1)	if(currentpointsavpatrimoine.CLASSEMENT!=null) sp3.setSelection(adapter3.getPosition(currentpointsavpatrimoine.CLASSEMENT));
	String[] addresses4 = "<None>|<None>|<None>|<None>|Logis#Gîtes de France#Clé-vacances#Autre|<None>|<None>".split("\\|");
	sp3 = (Spinner) rootview.findViewById(R.id.spinnerlabel);
	ArrayAdapter<String> adapter4 = new ArrayAdapter<String>(activity,R.layout.spinner_list_item,addresses4[pos].split("#"));
	adapter4.setDropDownViewResource(R.layout.spinner_item);
	if(addresses4.length<2) sp3.setEnabled(false);
	else sp3.setEnabled(true);
	sp3.setAdapter(adapter4);
	if(addresses4.length>1)	if(currentpointsavpatrimoine.LABEL!=null) sp3.setSelection(adapter4.getPosition(currentpointsavpatrimoine.LABEL));
	if(!defaut)
		{
		((EditText) rootview.findViewById(R.id.editnompat)).setText(currentpointsavpatrimoine.NOM+"");
		((EditText) rootview.findViewById(R.id.editcommune)).setText(currentpointsavpatrimoine.COMMUNE+"");
		}
	}


/**
 * Builds the next three-digit number for a waypoint name that starts with suffix, scanning only
 * the first track. The result follows the last matching name in track order, not the highest: with
 * TRA004 then TRA002, it returns "003". With no match, or no track or segments, it is "001".
 */
private String findnumber2(String suffix, GPX gpx)
	{
	if(gpx.trk==null) return "001";
	if(gpx.trk[0].seg == null) return "001";
	String result = "001";
	for(int itrkseg=0;itrkseg<gpx.trk[0].seg.length;itrkseg++)
		{
		if(gpx.trk[0].seg[itrkseg].wpt==null) continue;
		// Segments with fewer than two waypoints are never searched for existing names.
		if(gpx.trk[0].seg[itrkseg].wpt.length<2) continue;
		for(int ibrowse=0;ibrowse<gpx.trk[0].seg[itrkseg].wpt.length;ibrowse++)
			{
			JSONObject json = gpx.trk[0].seg[itrkseg].wpt[ibrowse].givejson();
			if(json!=null)
				{
				PointSAV testtest = new PointSAV(json); // Pour vérifier que c'est du pointsav
				if(gpx.trk[0].seg[itrkseg].wpt[ibrowse].name!=null)
					if(gpx.trk[0].seg[itrkseg].wpt[ibrowse].name.startsWith(suffix))
						{
						// The remainder after the prefix must parse as an integer, or this throws
						// NumberFormatException. "TRA041" gives 41, so the next is 42 and formats
						// as "042". %03d only sets a minimum width, so 999 leads to "1000".
						int d = Integer.valueOf(gpx.trk[0].seg[itrkseg].wpt[ibrowse].name.substring(suffix.length()));
						d++;
						result = String.format("%03d",d);
						}
				}
			}
		}
	return result;
	}

/**
 * Sets the current waypoint name from the point type: a fixed prefix plus the next free number
 * among existing names. For type 0, with TRA005 already present, the name becomes TRA006.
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
		String tmp="";
		// Prefix order must match the typo spinner entries. An unlisted position leaves tmp empty
		// and the name unchanged.
		switch(((Spinner)rootview.findViewById(R.id.spinnertypo)).getSelectedItemPosition())
			{
			case 0:tmp="POL";break;
			case 1:tmp="BAL";break;
			case 2:tmp="PFL";break;
			case 3:tmp="BAG";break;
			case 4:tmp="LAM";break;
			case 5:tmp="PL";break;
			case 6:tmp="FL";break;
			}
		if(!tmp.isEmpty()) MainActivity.currentwpt.name = tmp+findnumber2(tmp,gpx);
		break;
		case 3:
		// OUV, MOB, TO, TIP
		String tmp2="";
		// This mapping is keyed by position, so reordering the typo spinner changes which prefix
		// is used.
		switch(((Spinner)rootview.findViewById(R.id.spinnertypo)).getSelectedItemPosition())
			{
			case 3:tmp2="TIP";break;
			case 2:tmp2="TO";break;
			case 1:tmp2="MOB";break;
			case 0:tmp2="OUV";break;
			}
		if(!tmp2.isEmpty()) MainActivity.currentwpt.name = tmp2+findnumber2(tmp2,gpx);
		break;
		}
	((EditText) rootview.findViewById(R.id.edittitre)).setText(MainActivity.currentwpt.name);
	}
/**
 * In modify mode the title is locked so the existing waypoint name is kept.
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
 * Counts photos on the first non-null point object, checked in this order: PointSAV, seine,
 * patrimoine, then PointX. As a side effect, if slot 1 is empty and slot 2 is filled, slot 2 moves
 * into slot 1. The count stops at the first empty slot.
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
	// Used only when no point object is set. Here cmt must be non-empty, since charAt(0) on an
	// empty string throws. A comment not starting with '#', or a photo name at index 0, counts as
	// one photo.
	if(MainActivity.currentwpt.cmt!=null)
		{
		if(MainActivity.currentwpt.cmt.charAt(0)!='#') return 1;
		if((MainActivity.currentwpt.hasphotoname(0)!=null)&&(!MainActivity.currentwpt.hasphotoname(0).isEmpty())) return 1;
		}
	return 0;
	}
}
