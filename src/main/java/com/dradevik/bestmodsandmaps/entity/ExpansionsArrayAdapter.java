/*
 * Backs a tab's ListView with the list stored under one category in the static map. Rows follow
 * that list's order, so a row's position is the index ExpansionDescriptionActivity looks up.
 */
package com.dradevik.bestmodsandmaps.entity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradevik.bestmodsandmaps.R;

/**
 * Rows of one category of Expansions.EXPANSIONS_MAP: icon, name and short description.
 */
public class ExpansionsArrayAdapter extends ArrayAdapter<Expansion> {

    public ExpansionsArrayAdapter(Context context, String category) {
        // The category's list must already be in the map when the adapter is built.
        super(context, R.layout.item_expansion, Expansions.EXPANSIONS_MAP.get(category));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when one is offered; otherwise a new one is inflated without
        // attaching, since the ListView adds it itself.
        View view = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.item_expansion, parent, false);
        Expansion expansion = getItem(position);
        Description description = Description.forDevice(expansion.description);
        ((ImageView) view.findViewById(R.id.icon)).setImageBitmap(expansion.icon);
        ((TextView) view.findViewById(R.id.name)).setText(expansion.name);
        ((TextView) view.findViewById(R.id.description)).setText(description == null ? "" : description.getShortDescription());
        return view;
    }
}
