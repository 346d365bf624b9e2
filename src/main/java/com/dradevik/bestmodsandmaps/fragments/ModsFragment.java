/*
 * Shows the mods category with the same flow as the maps list. It registers under the "mods" key
 * when attached, rebuilds its adapter on list updates and redraws rows when an image arrives.
 */
package com.dradevik.bestmodsandmaps.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradevik.bestmodsandmaps.MainActivity;
import com.dradevik.bestmodsandmaps.R;
import com.dradevik.bestmodsandmaps.entity.ExpansionsArrayAdapter;

public class ModsFragment extends BaseListFragment implements OnLoadListener {

    private static final String ITEM_TYPE = "mods";

    @Override
    public void onAttach(Context activity){
        super.onAttach(activity);

        // ITEM_TYPE equals Expansions.CATEGORY_MODS, the key of the mods list.
        MainActivity.mainActivity.registerCallBack(ITEM_TYPE,this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_mods, container, false);
    }

    @Override
    public void updateList() {

        // This is skipped while detached, since the adapter needs the activity as its context.
        if(getActivity()!=null)
            setListAdapter(new ExpansionsArrayAdapter(getActivity(), ITEM_TYPE));
    }

    @Override
    public void updateImage(int imagePosition) {

        if(getListAdapter()==null || getView()==null)
            return;
        // The row is rebuilt, and invalidateViews then repaints the visible rows.
        getListAdapter().getView(imagePosition, null, getListView());
        getListView().invalidateViews();
    }
}
