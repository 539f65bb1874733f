package com.brirolio.gpx;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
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
import com.brirolio.misclib.Misc;
import com.brirolio.misclib.ParamRunnable;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DivPro {
	private static MainActivity activity;
	private static Tuiles tuiles;
	private static String admindir;
	private static View rootview;
	private static boolean isadmin;
	private String nameuploadzip;

	/**
	 * Builds a zip of one tile plus its sub-tiles on a worker thread, then uploads it. Dialog
	 * calls are posted to the UI thread.
	 */
	private void createtuilezip(final int x, final int y, final int zoom, final int nbtuiles) {
		Misc.openprogressdialog("En cours...");
		new Thread() {
			public void run() {
				List<FileToZip> fichiers = new ArrayList<FileToZip>();
				int tilesystem;
				String prefixe;
				File destination;
				// Any mode other than 0 to 4 falls to tile system 5 with prefix "otm".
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
					// Each deeper level n splits the tile into 2^n by 2^n sub-tiles, numbered from
					// x * 2^n. With nbtuiles 7 that is 1 + 4 + 16 + 64 + 256 + 1024 + 4096 = 5461
					// files.
					int puissance = (int) (Math.pow((double) 2, (double) n));
					for (int dx = 0; dx < puissance; dx++)
						for (int dy = 0; dy < puissance; dy++) {
							int xt = dx + x * puissance;
							int yt = dy + y * puissance;
							// Looks in the second external files directory first, then falls back
							// to the primary one when the file is not there.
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
				nameuploadzip = prefixe + zoom + "#" + x + "#" + y + ".zip";
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Misc.msgprogressdialog("Creating zip file...");
					}
				});
				Misc.zip(fichiers, "/", nameuploadzip);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Misc.closeprogressdialog();
						final File destination = Misc.givefile(nameuploadzip);
						// The zip is removed only by the upload callback, so it stays on disk when
						// there is no connection.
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
										// Callback handed to the upload task; it deletes the local
										// zip.
										Misc.givefile(nameuploadzip).delete();
									}
								});
						task.execute();
					}
				});
			}
		}.start();
	}

	public void onmapclicktuiles(final LatLng latlng, final String admindir) {
		final double latitude = latlng.latitude;
		final double longitude = latlng.longitude;
		// The camera zoom is truncated to a whole tile level.
		final int zoom = (int) Carte.campos.zoom;
		// Kept in a static field because createtuilezip reads it later from a callback.
		DivPro.admindir = admindir;
		// Tile coordinates of the clicked point at the current zoom
		int width = (int) Math.pow(2.0, zoom);
		final int x = (int) (((longitude + 180) / 360) * width);
		double latrad = latitude * Math.PI / 180;
		// Standard Web Mercator tile row. Example: zoom 1, latitude 0 gives tan 0 + 1/cos 0 = 1
		// and log 1 = 0, so y = 2 * (1 - 0) / 2 = 1; longitude 0 gives x = 0.5 * 2 = 1.
		final int y = (int) (width * (1 - (Math.log(Math.tan(latrad) + 1 / Math.cos(latrad)) / Math.PI)) / 2);
		final Tuile tuile = Tuiles.existjsontuiles(zoom, x, y);
		// Three cases: the tile is already on the cloud (offer deletion), the tile is known with
		// bad == 0 (offer upload), otherwise offer download.
		if (tuile != null && tuile.existfile == true) {
			String azone = "Zoom : " + zoom + "\nX : " + x + "\nY : " + y
					+ "\nFichier existant sur le cloud.\nSupprimer les tuiles ?";
			Alert.alerte(activity.getResources().getString(R.string.txt_avis3), azone, 2, new ParamRunnable(
					null) {
				@Override
				public void run() {
					Misc.openprogressdialog(activity.getResources().getString(R.string.texte_encours));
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
				String azone = "Zoom : " + zoom + "\nX : " + x + "\nY : " + y + "\nSauver et uploader des tuiles ?";
				Alert.alerte(activity.getResources().getString(R.string.txt_avis3), azone, 2,
						new ParamRunnable(null) {
							@Override
							public void run() {
								createtuilezip(x, y, zoom, 7);
							}
						}, null);
			} else {
				String azone;
				if (tuile == null) azone = "Zoom : " + zoom + "\nX : " + x + "\nY : " + y + "\nTélécharger des tuiles ?";
				else
					azone = "Zoom : " + zoom + "\nX : " + x + "\nY : " + y + "\nReste : " + tuile.bad
							+ "\nTélécharger des tuiles ?";
				Alert.alerte("", azone, 2, new ParamRunnable(null) {
					@Override
					public void run() {
						Misc.openprogressdialog(activity.getResources().getString(R.string.texte_encours));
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
						String azone = "Zoom : " + zoom + "\nX : " + x + "\nY : " + y + "\nSauver et uploader des tuiles ?";
						Alert.alerte("", azone, 2, new ParamRunnable(null) {
							@Override
							public void run() {
								createtuilezip(x, y, zoom, 7);
							}
						}, new ParamRunnable(null) {
							@Override
							public void run() {
								String azone = "Zoom : " + zoom + "\nX : " + x + "\nY : " + y + "\nCréer un fond de carte ?";
								Alert.alerte("", azone, 2, new ParamRunnable(null) {
									@Override
									public void run() {
										final String azone = "Nombre de tuiles en largeur :";
										Alert.alertesaisie("", azone, 2, "", "", new ParamRunnable(null) {
											@Override
											public void run() {
												// The input arrives in a callback, so the next
												// dialog is shown on the UI thread.
												activity.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														final String saisie = (String) param;
														if (!Misc.isinteger(saisie)) return;
														final int nbtuilew = Integer.parseInt(saisie);
														// Non-numeric input or a value outside 1..20
														// silently abandons the base map creation.
														if (nbtuilew < 1 || nbtuilew > 20) return;
														String azone = "Nombre de tuiles en hauteur :";
														Alert.alertesaisie("", azone, 2, "", "", new ParamRunnable(null) {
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

	public void onmarkerclicktuiles(final Marker marker, final String admindir, final boolean isadmin) {
		// The marker tag must be a Fichier.
		Fichier fichier = ((Fichier) marker.getTag());
		DivPro.admindir = admindir;
		DivPro.isadmin = isadmin;
		// Size 0 marks a base map that is already present locally; otherwise it is downloaded with
		// the stored size.
		if (fichier.size == 0) {
			String azone = "Le fond de carte est déjà présent, voulez-vous supprimer les tuiles?";
			Alert.alerte("", azone, 2, new ParamRunnable(fichier) {
				@Override
				public void run() {
					// File name: 3-letter prefix followed by zoom#x#y.zip
					String text = ((Fichier) param).text;
					int indexg = text.indexOf("#");
					if (indexg < 0) return;
					int indexg2 = text.indexOf("#", indexg + 1);
					if (indexg2 < 0) return;
					// The prefix is always 3 letters and ".zip" is 4 characters. Example:
					// "osm12#2100#1400.zip" gives zoom 12, x 2100, y 1400. Non-numeric parts make
					// valueOf throw.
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
				// Creates the empty destination before the transfer. A failure here is ignored.
				destfile.createNewFile();
			} catch (IOException e) {
			}
			String adminpath = admindir + "/" + filedest;
			GCSTask task = new GCSTask(activity, "", adminpath, destfile, 1, size, rgcsloadtuiles);
			task.execute();
		}
	}

	public void initsavedialog(final View root, final GPX gpx, boolean enbase) {
		rootview = root;
		String name = gpx.filename;
		// Shown without the extension; validersave appends it again.
		if (name.endsWith(".gpx")) name = name.substring(0, name.length() - 4);
		EditText edittext = (EditText) rootview.findViewById(R.id.editname);
		edittext.setText(name);
		edittext = (EditText) rootview.findViewById(R.id.editdesc);
		if (gpx.desc != null) edittext.setText(gpx.desc);
		CheckBox cb = (CheckBox) rootview.findViewById(R.id.savetrk);
		// INVISIBLE keeps the checkbox's layout space, so the dialog does not shift.
		if (enbase) cb.setVisibility(View.VISIBLE);
		else cb.setVisibility(View.INVISIBLE);
	}

	public void validersave(final View root, final GPX gpx, final Game game, final Admin admin) {
		final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		rootview = root;
		EditText et = (EditText) rootview.findViewById(R.id.editname);
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
		String filename = Misc.removeaccents(et.getText().toString());
		if (!filename.endsWith(".gpx")) filename += ".gpx";
		File file = Misc.givefile(filename);
		// A null file means the name was rejected. The field keeps the name without ".gpx".
		if (file == null) {
			Alert.alertesimple(activity.getResources().getString(R.string.txt_avis3),
					activity.getResources().getString(R.string.txt_avis20));
			EditText edittext = (EditText) rootview.findViewById(R.id.editname);
			edittext.setText(filename.substring(0, filename.length() - 4));
			return;
		}
		String oldname = gpx.filename;
		gpx.filename = filename;
		et = (EditText) rootview.findViewById(R.id.editdesc);
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
		gpx.desc = et.getText().toString();
		Misc.openprogressdialog(activity.getResources().getString(R.string.texte_encours));
		if (admin.isgameok() && !game.isempty()) {
			game.save(gpx.filename, admin.isgameok());
			// Media are renamed only when the name really changed, ignoring case. Both names must
			// end with a 4-character extension.
			if (!oldname.equalsIgnoreCase(filename))
				game.copymedia(filename.substring(0, filename.length() - 4), oldname.substring(0, oldname.length() - 4));
		}
		if (admin.isadmin()) gpx.GPXreduce();
		// Only an admin with the box checked saves the track; every other case goes to
		// GPXaltitudes.
		if (admin.isadmin() && ((CheckBox) rootview.findViewById(R.id.savetrk)).isChecked()) gpx.savegpxthread(true);
		else gpx.GPXaltitudes();
	}

	private void enablegrouproute(boolean enable) {
		((RadioButton) rootview.findViewById(R.id.radio21)).setEnabled(enable);
		((RadioButton) rootview.findViewById(R.id.radio22)).setEnabled(enable);
		((RadioButton) rootview.findViewById(R.id.radio23)).setEnabled(enable);
	}

	private void enablegroup(boolean enable) {
		((RadioButton) rootview.findViewById(R.id.radio1)).setEnabled(enable);
		((RadioButton) rootview.findViewById(R.id.radio2)).setEnabled(enable);
		((RadioButton) rootview.findViewById(R.id.radio4)).setEnabled(enable);
		((RadioButton) rootview.findViewById(R.id.radio5)).setEnabled(enable);
	}

	/**
	 * With xchange true, the panel is filled and shown for seq. With xchange false, it switches
	 * only when the visible panel does not match seq: it clears the link and recurses once with
	 * xchange true.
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
				if (MainActivity.currentwpt.link != null) spinner.setSelection(adaptateur
						.getPosition(MainActivity.currentwpt.link));
				((TextView) rootview.findViewById(R.id.lien)).setText(activity.getResources().getString(
						R.string.rsc_seq));
			} else {
				TextView tv = (TextView) rootview.findViewById(R.id.editlien);
				if (MainActivity.currentwpt.link != null) {
					String link = MainActivity.currentwpt.link;
					// A leading "#" marks a preloaded link. It is stripped for display and
					// reflected in the checkbox.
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
}
