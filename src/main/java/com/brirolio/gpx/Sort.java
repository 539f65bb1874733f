/*
 * Builds an on-screen list of filter rows, one per entry in gpx.pref.filtres, each inflated from
 * fragment_itemsort and tied to its Filtre through the Filtre's view field. initfiltres must run
 * first: it stores the root view and GPX in static fields that the other methods and listeners
 * read, rebuilds every row and wires the add button. Each row's name field, item spinner and icons
 * edit the Filtre's title and items list in place. Titles are copied back from the name fields
 * only when validerfiltres runs, which the delete icon does before rebuilding.
 */
package com.brirolio.gpx;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.brirolio.maplib.Filtre;
import com.brirolio.maplib.GPX;

public class Sort {

    /**
     * Static, so every Sort instance shares these and each constructor call overwrites the
     * activity.
     */
    private static Activity activity;
    private static View rootview;
    private static GPX gpx;

    public Sort(Activity activity) {
        this.activity = activity;
        init();
    }

    private void init() {

    }

    /**
     * Appends a new Filtre as the last row and as the last entry of gpx.pref.filtres, keeping row
     * order and list order aligned. Unlike initfiltres it applies no alternating background.
     */
    private Filtre addfiltre() {
        Filtre fltr = new Filtre();
        LinearLayout liste = (LinearLayout) rootview.findViewById(R.id.liste);
        fltr.view = activity.getLayoutInflater().inflate(R.layout.fragment_itemsort, null, false);
        liste.addView(fltr.view);
        gpx.pref.filtres.add(fltr);

        return fltr;
    }

    /**
     * The Filtre is stored as each control's tag and read back in the listeners, so a handler
     * always acts on its own row. Showing items.get(0) needs at least one item.
     */
    private void displayfiltre(final Filtre fltr) {
        ((EditText) fltr.view.findViewById(R.id.editnom)).setText(fltr.title);

        ((TextView) fltr.view.findViewById(R.id.title)).setText("Filtre : " + fltr.title);
        Spinner spinner = (Spinner) fltr.view.findViewById(R.id.spinnersort);
        // The adapter wraps fltr.items itself, so the handlers change the list directly and need
        // only notifyDataSetChanged to refresh the spinner.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_list_item, fltr.items);

        dataAdapter.setDropDownViewResource(R.layout.spinner_item);
        spinner.setAdapter(dataAdapter);
        spinner.setSelection(0);
        spinner.setTag(fltr);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> listview, View rowview, int position, long id) {
                // Copying the selected entry into the item field lets the validate icon later
                // write an edit back to the same position.
                Filtre fltr = (Filtre) listview.getTag();
                ((EditText) fltr.view.findViewById(R.id.edititem)).setText(fltr.items.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> listview) {

            }
        });
        ((EditText) fltr.view.findViewById(R.id.edititem)).setText(fltr.items.get(0));

        ImageView buttondel = (ImageView) fltr.view.findViewById(R.id.delfiltre);
        buttondel.setTag(fltr);
        buttondel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Filtre fltr = (Filtre) v.getTag();
                // The remaining rows are rebuilt so that shading and order match the shorter list.
                gpx.pref.filtres.remove(fltr);
                // The titles typed in the other rows are kept before the rows are made again.
                validerfiltres(rootview, gpx);
                initfiltres(rootview, gpx);
            }
        });

        ImageView buttonadd = (ImageView) fltr.view.findViewById(R.id.additem);
        buttonadd.setTag(fltr);
        buttonadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Filtre fltr = (Filtre) v.getTag();
                // The default name uses the count before adding: with three items the new one is
                // item3, lands at index 3 and is selected below.
                String s = "item" + fltr.items.size();
                ((EditText) fltr.view.findViewById(R.id.edititem)).setText(s);
                Spinner spinner = (Spinner) fltr.view.findViewById(R.id.spinnersort);
                fltr.items.add(s);
                ((ArrayAdapter<String>) spinner.getAdapter()).notifyDataSetChanged();
                spinner.setSelection(fltr.items.size() - 1);
                spinner.invalidate();
            }
        });

        ImageView buttondelete = (ImageView) fltr.view.findViewById(R.id.delitem);
        buttondelete.setTag(fltr);
        buttondelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Filtre fltr = (Filtre) v.getTag();
                EditText edit = (EditText) fltr.view.findViewById(R.id.edititem);
                Spinner spinner = (Spinner) fltr.view.findViewById(R.id.spinnersort);

                // Position 0 is never removed, so the list keeps an entry for items.get(0);
                // removing index 2 of four leaves three and selects index 0.
                if (spinner.getSelectedItemPosition() > 0) {
                    fltr.items.remove(spinner.getSelectedItemPosition());
                    ((ArrayAdapter<String>) spinner.getAdapter()).notifyDataSetChanged();
                }
                spinner.setSelection(0);
                edit.setText(fltr.items.get(0));
                spinner.invalidate();
            }
        });

        ImageView buttonvalid = (ImageView) fltr.view.findViewById(R.id.validitem);
        buttonvalid.setTag(fltr);
        buttonvalid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Filtre fltr = (Filtre) v.getTag();
                EditText edit = (EditText) fltr.view.findViewById(R.id.edititem);
                Spinner spinner = (Spinner) fltr.view.findViewById(R.id.spinnersort);

                // Overwrites the selected entry in place; the list size stays the same.
                fltr.items.set(spinner.getSelectedItemPosition(), edit.getText().toString());
                ArrayAdapter<String> dataAdapter = (ArrayAdapter<String>) spinner.getAdapter();
                dataAdapter.notifyDataSetChanged();
                spinner.invalidate();
            }
        });
    }

    private void updatefiltre(Filtre fltr) {
        // The header text set in displayfiltre is not refreshed here.
        fltr.title = ((EditText) fltr.view.findViewById(R.id.editnom)).getText().toString();
    }

    public void initfiltres(View rootview, final GPX gpx) {
        Sort.rootview = rootview;
        Sort.gpx = gpx;

        LayoutInflater inflater = activity.getLayoutInflater();
        LinearLayout liste = (LinearLayout) Sort.rootview.findViewById(R.id.liste);
        // Rows are cleared and inflated anew on every call, so each Filtre's view field gets a
        // fresh view.
        liste.removeAllViews();
        for (int i = 0; i < Sort.gpx.pref.filtres.size(); i++) {
            Sort.gpx.pref.filtres.get(i).view = inflater.inflate(R.layout.fragment_itemsort, null, false);
            // Odd indices get a tinted background, so rows 1 and 3 of four are shaded.
            if (i % 2 == 1) {
                ((FrameLayout) Sort.gpx.pref.filtres.get(i).view.findViewById(R.id.backframe)).setBackgroundColor(0xffededff);
            }
            liste.addView(Sort.gpx.pref.filtres.get(i).view);
            displayfiltre(Sort.gpx.pref.filtres.get(i));
        }

        Button buttonaddfiltre = (Button) Sort.rootview.findViewById(R.id.addfiltre);
        // Setting a listener replaces the one from an earlier call, so rebuilds do not stack
        // handlers.
        buttonaddfiltre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayfiltre(addfiltre());
            }
        });
    }

    /**
     * Reads the rows inflated by the last initfiltres or addfiltre, so it must run before any
     * rebuild.
     */
    public void validerfiltres(View rootview, final GPX gpx) {
        Sort.rootview = rootview;
        Sort.gpx = gpx;

        for (int i = 0; i < Sort.gpx.pref.filtres.size(); i++) {
            updatefiltre(Sort.gpx.pref.filtres.get(i));
        }
    }

}
