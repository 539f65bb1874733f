package com.brirolio.gpx;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.brirolio.gamelib.Game;
import com.brirolio.maplib.Carte;
import com.brirolio.maplib.GPX;
import com.brirolio.maplib.Tuile;
import com.brirolio.maplib.Tuiles;
import com.brirolio.misclib.Alert;
import com.brirolio.misclib.Fichier;
import com.brirolio.misclib.FileToZip;
import com.brirolio.misclib.GCSTask;
import com.brirolio.misclib.HTTPCommand;
import com.brirolio.misclib.HTTPManager;
import com.brirolio.misclib.Liste;
import com.brirolio.misclib.Misc;
import com.brirolio.misclib.ParamRunnable;
import com.brirolio.misclib.Popup;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * All state except nameuploadzip is static, so every instance shares it. Upload and list callbacks
 * read DivPro.end and DivPro.exit when they fire, so the latest call's runnables are the ones that
 * run.
 */
public class DivPro
{
    private static MainActivity activity;
    private static View rootview;
    private static String admindir;
    private static Runnable end=null;

    public void validepreparegpx(View v,final GPX gpx, final Game game, Admin admin, final Runnable end)
    {
        rootview=v;
        admindir=admin.dir;
        this.end=end;

        gpx.pref.parcours.code=((EditText)rootview.findViewById(R.id.edittitre)).getText().toString();

        if (!gpx.pref.parcours.code.isEmpty())
        {
            String code=gpx.pref.parcours.code;
            int i=0;
            while (i<code.length())
            {
                // Codes may contain only letters, digits and _ - + # . characters. Any other
                // character stops the scan early and is rejected below.
                if (!Character.isLetterOrDigit(code.charAt(i)) && code.charAt(i)!='_' && code.charAt(i)!='-' && code.charAt(i)!='+' && code.charAt(i)!='#' && code.charAt(i)!='.') break;
                i++;
            }
            if (i<code.length())
            {
                Alert.alertesimple("Attention",activity.getResources().getString(R.string.code_2));
                return;
            }
        }

        String nom="";
        nom=gpx.filename;
        if (nom.endsWith(".gpx")) nom=nom.substring(0,nom.length()-4);

        gpx.pref.parcours.name=nom;
        gpx.pref.parcours.desc=((EditText)rootview.findViewById(R.id.editcomment)).getText().toString();

        // A code requires a description. This is checked before the brand prefix is added, so a
        // brand alone does not satisfy it.
        if (!gpx.pref.parcours.code.isEmpty()&&gpx.pref.parcours.desc.isEmpty())
        {
            Alert.alertesimple(activity.getResources().getString(R.string.txt_avis3),activity.getResources().getString(R.string.code_4));
            return;
        }
        gpx.pref.accroche=((EditText)rootview.findViewById(R.id.editaccroche)).getText().toString();

        gpx.pref.brand=((EditText)rootview.findViewById(R.id.editbrand)).getText().toString();

        // Example: brand "abc" and description "walk" give "#abc#walk".
        if (!gpx.pref.brand.isEmpty()) gpx.pref.parcours.desc="#"+gpx.pref.brand+"#"+gpx.pref.parcours.desc;

        gpx.pref.parcours.desclong="";
        if (((RadioButton)rootview.findViewById(R.id.radioduree)).isChecked())
        {
            String duree=((TextView)rootview.findViewById(R.id.editduree)).getText().toString();
            // The duration must be between 0 and 100 inclusive. It is stored as "D" plus the
            // number, for example "D12".
            if (Integer.valueOf(duree)<0||Integer.valueOf(duree)>100)
            {
                Alert.alertesimple(activity.getResources().getString(R.string.txt_avis3),activity.getResources().getString(R.string.code_5));
                return;
            }
            gpx.pref.parcours.desclong="D"+duree;
        }
        // Stored as "V<start>#<end>". If both radio buttons are checked, this overwrites the
        // duration form.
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
        gpx.pref.parcours.link="https://storage.googleapis.com/example-bucket/"+admin.dir+"/"+gpx.pref.parcours.name+".zip";
        gpx.pref.parcours.prop=admin.dir;

        Misc.openprogressdialog(activity.getResources().getString(R.string.texte_encours));

        // The server's answer for this code is written to #temp.txt. It is read and deleted on the
        // UI thread below.
        HTTPManager.newcommand(false, "https://www.gpxserver.example/exist.php?code="+gpx.pref.parcours.code,"#temp.txt", "GET", null, false, 0,new ParamRunnable(null) {
            @Override
            public void run()
            {
                if (param!=null) ((HTTPCommand)param).set_free();

                // Switch to the UI thread because the rest reads views and opens dialogs.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {
                        JSONArray jsonArray;
                        jsonArray=Misc.lirejsontab("#temp.txt");
                        Misc.givefile("#temp.txt").delete();

                        Misc.closeprogressdialog();

                        // A code already on the server is accepted only when it belongs to the
                        // same owner directory and the same route name, which is a re-upload of
                        // the same route. An empty code skips this check.
                        if (jsonArray!=null&&jsonArray.length()>0&&!gpx.pref.parcours.code.isEmpty())
                        {
                            String prop=""; String name="";
                            try{ prop=jsonArray.getJSONObject(0).getString("Prop");
                                name=jsonArray.getJSONObject(0).getString("Name");
                            }catch (JSONException e){}

                            if (!(prop.compareTo(MainActivity.admin.dir)==0&&gpx.pref.parcours.name.compareTo(name)==0))
                            {
                                Alert.alertesimple(activity.getResources().getString(R.string.txt_avis3),activity.getResources().getString(R.string.code_8));
                                return;
                            }
                        }

                        Misc.openprogressdialog("Working...");

                        gpx.pref.visuelfond=((TextView)rootview.findViewById(R.id.editbackground)).getText().toString();
                        gpx.pref.logo=((TextView)rootview.findViewById(R.id.editlogo)).getText().toString();
                        // The first spinner entry maps to -1 and the rest to their index minus
                        // one.
                        gpx.pref.modecarte=((Spinner)rootview.findViewById(R.id.spinnerfondcarte)).getSelectedItemPosition()-1;
                        gpx.setwithsav(false);
                        ArrayList<FileToZip> extern_files=new ArrayList<>();
                        ArrayList<FileToZip> resezip=null;
                        if (!game.isempty())
                        {
                            gpx.setwithgame(true);
                            game.save(gpx.filename,admin.isgameok());
                            if (!game.isphoneformat()) resezip=new ArrayList<>();
                            game.extern_files(extern_files,resezip);
                        }
                        else gpx.setwithgame(false);

                        // Removes the companion "x" archive left by the previous preparation, so
                        // its presence afterwards means this run produced one.
                        Misc.givefile(nameuploadzip+"x").delete();
                        // The callback reads nameuploadzip, which is set from this return value.
                        // Any use before GPXprepare returns would see the previous name.
                        nameuploadzip=gpx.GPXprepare(tuiles,extern_files,resezip,new ParamRunnable(null) {
                            @Override
                            public void run()
                            {
                                File file=Misc.givefile(nameuploadzip);
                                // The archive size is kept as an int.
                                gpx.pref.parcours.size=(int)file.length();
                                // Without a code the archive is only built locally and nothing is
                                // uploaded.
                                if (gpx.pref.parcours.code.isEmpty())
                                {
                                    if (DivPro.end!=null) DivPro.end.run();
                                    return;
                                }

                                if (!Misc.testconnexion())
                                {
                                    Alert.alertesimple(activity.getResources().getString(R.string.txt_avis3),activity.getResources().getString(R.string.txt_avis21));
                                    if (DivPro.end!=null) DivPro.end.run();
                                    return;
                                }

                                // With a companion archive, the user chooses between uploading
                                // both the zip and then the zipx, or the zip alone. creecode runs
                                // only after the last upload finishes.
                                if (Misc.givefile(nameuploadzip+"x").exists())
                                {
                                    Alert.initboutons(activity.getResources().getString(R.string.txt_gene2),activity.getResources().getString(R.string.txt_gene3), null);
                                    Alert.alerte(activity.getResources().getString(R.string.txt_avis3), "Uploader le ZIP media de nouveau ?", 2, new ParamRunnable(null) {
                                        @Override
                                        public void run() {
                                            final File file=Misc.givefile(nameuploadzip);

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
     * Save variant. It builds the archive with saved data and without the game, uploads only the
     * zip, then runs end.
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

    private static boolean isadmin;

    public static Fichier[] fichier=null;
    private static Liste[] liste;

    private static Runnable exit=null;

    static private Tuiles tuiles;

    private String nameuploadzip;

    /**
     * Tile zips are named with one of six three-letter source prefixes and end in .zip.
     */
    private boolean istuilesname(String nom)
    {
        if (nom.endsWith(".zip")&&(nom.startsWith("otm")||nom.startsWith("osm")||nom.startsWith("ocm")||nom.startsWith("gnm")||nom.startsWith("grm")||nom.startsWith("gpm"))) return true;
        return false;
    }

    /**
     * Listing entries look like "path/name#size". Example: "dir/a.zip#2048" gives name "a.zip" and
     * size 2048. The method returns the summed size of .zip and .zipx entries only, -1 for a null
     * list, and leaves fichier null when nothing matches.
     */
    private long initlistzipGCS(List<String> list1)
    {
        fichier=null;

        if (list1==null) return -1;

        long total=0;

        int tailleres=0;
        // The first pass only sizes the array. The second pass below must apply the same suffix
        // tests, or cpt will overrun or underfill fichier.
        for (int i=0;i<list1.size();i++)
        {
            int taille=0;
            String nom="";
            // lastIndexOf keeps any '#' inside the file name, as in tile names, and splits off
            // only the trailing size.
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
                tailleres++;
                total+=taille;
            }
            if (nom.endsWith(".apk")||nom.endsWith(".mp4")||nom.endsWith(".mp3")) tailleres++;
        }
        if (tailleres<1) return total;

        fichier = new Fichier[tailleres];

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

            // Only .zip and .zipx entries get a delete action and are written to @listzip.txt.
            // Media files are listed without one.
            if (nom.endsWith(".zip")||nom.endsWith(".zipx"))
            {
                Misc.ecrirefichierexterne(listfile,nom);

                fichier[cpt] = new Fichier();
                fichier[cpt].text=nom;
                DecimalFormat dec=new DecimalFormat("###,###,###,###.##");
                fichier[cpt].text2=dec.format(taille)+" bytes";
                fichier[cpt].coul=Color.LTGRAY;
                fichier[cpt].nameimg="btn_download.png";
                fichier[cpt].obj=list1.get(i);
                fichier[cpt].size=taille;
                fichier[cpt].nameimg2="btn_effacer.png";

                fichier[cpt].call=new ParamRunnable(null) {
                    @Override
                    public void run() {
                        Fichier buf=(Fichier)param;
                        Alert.alerte(activity.getResources().getString(R.string.txt_avis3),activity.getResources().getString(R.string.txt_delgpxi)+"\n"+buf.text, 2, new ParamRunnable(buf) {
                            @Override
                            public void run() {
                                Fichier buf=(Fichier)param;
                                MainActivity.popup.close();
                                // When this task ends, the listing is rebuilt from the server so
                                // the popup reflects the change.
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

    public void gestionzipGCS(String admindir, final Runnable end, Runnable exit)
    {
        this.admindir=admindir;
        this.end=end;
        this.exit=exit;

        if (!Misc.testconnexion())
        {
            Alert.alertesimple(activity.getResources().getString(R.string.txt_avis3),activity.getResources().getString(R.string.txt_avis21));
            if (exit!=null) exit.run();
            return;
        }

        GCSTask gt=new GCSTask(activity,admindir+"/",null, null,2,0,new ParamRunnable(null) {
            @Override
            public void run()
            {
                // The list task hands its result over in param as a List of name#size strings.
                long taille=0; List<String> list1=(List<String>)param;

                taille=initlistzipGCS(list1);

                if (fichier==null)
                {
                    Alert.alertesimple(activity.getResources().getString(R.string.txt_avis3),activity.getResources().getString(R.string.txt_avis14));
                    if (DivPro.exit!=null) DivPro.exit.run();
                    return;
                }

                MainActivity.popup=new Popup();
                MainActivity.popup.liste=fichier;
                MainActivity.popup.init(2,DivPro.end, true, 0, R.drawable.dialog_bg, 0);
                // Integer division by 1,048,576. For example 5,242,880 bytes shows "5 Mb", and
                // anything under 1 MB shows 0.
                MainActivity.popup.titre(activity.getResources().getString(R.string.choose_2)+" ("+taille/(1024*1024)+" Mb)");
                MainActivity.popup.execute();
            }
        });
        gt.execute();
    }

    /**
     * Parses a listing entry like "osm12#2100#1400.zip#51200" into level 12, tile x 2100, tile y
     * 1400 and size 51200. It returns false for non-tile names, for names with fewer than two '#'
     * after the size is removed, and, for non-admins, for tiles whose local PNG already exists.
     * With fichtile null it only tests; otherwise it fills fichtile's display fields.
     */
    private boolean istuilesfile(String nom, Fichier fichtile)
    {
        int taille=0;
        int indice=nom.lastIndexOf("#");
        if (indice>=0)
        {
            taille=Integer.valueOf(nom.substring(indice+1));
            nom=nom.substring(0,indice);
        }
        indice=nom.lastIndexOf("/");
        if (indice>=0) nom=nom.substring(indice+1); // nom du zip

        if (istuilesname(nom)) {}//OK
        else return false;

        indice=nom.indexOf("#");
        if (indice<0) return false;
        int indice2=nom.indexOf("#",indice+1);
        if (indice2<0) return false;

        // The level sits between the three-letter prefix and the first '#'.
        int level=Integer.valueOf(nom.substring(3,indice));
        int xtuile=Integer.valueOf(nom.substring(indice+1,indice2));
        int ytuile=Integer.valueOf(nom.substring(indice2+1,nom.length()-4));

        // Local path of the tile image. For "osm12#2100#1400.zip" this gives
        // "tilesosm/tiles12#2100#1400.png", because the second letter of the prefix follows
        // "tile".
        String nomfichier="tiles"+nom.substring(0,3)+"/tile"+nom.substring(1,2)+level+"#"+xtuile+"#"+ytuile+".png";

        File f=Misc.givefile(nomfichier);

        if (!isadmin&&f.exists()) return false;

        if (fichtile!=null)
        {
            Tuiles.latlngtuiles(level,xtuile,ytuile);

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
            // The display name drops the size suffix. displaytuilefile parses this exact
            // "<prefix><level>#<x>#<y>.zip" form back.
            fichtile.text=nom.substring(0,3)+level+"#"+xtuile+"#"+ytuile+".zip";
        }
        return true;
    }

    /**
     * Three passes over the listing. The first counts the accepted tile zips, the second gives
     * each one its own Fichier with the raw listing entry in obj, and the third fills in the
     * display text. All three must accept the same entries in the same order, or the third pass
     * writes into the wrong slot.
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
        // A new Fichier is created only after the break check, so none is left unused after the
        // last slot.
        Fichier fichtile=new Fichier();

        int cpt=0;
        for (int i=0;i<list1.size();i++)
        {
            if (istuilesfile(list1.get(i),null))
            {
                fichier[cpt]=fichtile;
                fichier[cpt].coul=Color.LTGRAY;
                fichier[cpt].nameimg="btn_download.png";
                fichier[cpt].obj=list1.get(i); // nom du zip
                cpt++;
                if (cpt>=fichier.length) break;
                fichtile=new Fichier();
            }
        }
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
     * end runs only when at least one tile zip is found. Otherwise the user is told the list is
     * empty.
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
     * Centers the map, then places one marker per listed tile, tagged with its Fichier. A name
     * without two '#' stops the loop and leaves later marker slots null.
     */
    public void displaytuilefile(double latitude, double longitude)
    {
        Carte.gotopoint(latitude,longitude,4,0,3);

        if (fichier==null) return;
        Carte.mapmarker=new Marker[fichier.length];

        for (int i=0;i<fichier.length;i++)
        {
            String nom=fichier[i].text;
            int indice=nom.indexOf("#");
            if (indice<0) return;
            int indice2=nom.indexOf("#",indice+1);
            if (indice2<0) return;

            int level=Integer.valueOf(nom.substring(3,indice));
            int xtuile=Integer.valueOf(nom.substring(indice+1,indice2));
            int ytuile=Integer.valueOf(nom.substring(indice2+1,nom.length()-4));

            String nomfichier="tiles"+nom.substring(0,3)+"/tile"+nom.substring(1,2)+level+"#"+xtuile+"#"+ytuile+".png";

            File f=Misc.givefile(nomfichier);

            LatLng latlng=Tuiles.latlngtuiles(level,xtuile,ytuile);

            Carte.mapmarker[i] = Carte.gmap.addMarker(new MarkerOptions()
                    .title(fichier[i].text).snippet(fichier[i].text2).position(latlng));
            Carte.mapmarker[i].setTag(fichier[i]);
            Carte.mapmarker[i].setDraggable(false);
            if (f.exists())
            {
                // A size of 0 marks a tile already on the device. Those tiles are drawn blue, and
                // the others red.
                fichier[i].size=0;  //indique que le fichier existe
                Carte.markeronmap(Carte.mapmarker[i], 0.5f, null, Color.BLUE);
            }
            else Carte.markeronmap(Carte.mapmarker[i], 0.5f, null, Color.RED);
        }
    }

}
