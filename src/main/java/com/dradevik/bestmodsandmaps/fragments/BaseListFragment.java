/*
 * Passes the tapped row's category and position to ExpansionDescriptionActivity, which looks the
 * expansion up again in Expansions.EXPANSIONS_MAP by those two values. The list must therefore
 * show that category in the map's order, e.g. row 1 of Mods is the second mods entry.
 */
package com.dradevik.bestmodsandmaps.fragments;

import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.dradevik.bestmodsandmaps.ExpansionDescriptionActivity;
import com.dradevik.bestmodsandmaps.entity.Expansion;

/**
 * A tab's list: a tapped row opens its expansion's description.
 */
public class BaseListFragment extends ListFragment {

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Expansion expansion = (Expansion) l.getItemAtPosition(position);
        startActivity(new Intent(getActivity(), ExpansionDescriptionActivity.class)
                .putExtra(ExpansionDescriptionActivity.EXTRA_CATEGORY, expansion.category)
                .putExtra(ExpansionDescriptionActivity.EXTRA_POSITION, position));
    }
}
