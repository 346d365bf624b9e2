/*
 * Shows the maps category as a list. On attach it registers itself with the main activity under
 * the "maps" key, and that registration is how it receives the list and image callbacks. It then
 * rebuilds its adapter when the list changes and redraws rows when one image is ready.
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

public class MapsFragment extends BaseListFragment implements OnLoadListener{

    private static final String ITEM_TYPE = "maps";

    @Override
    public void onAttach(Context activity){
        super.onAttach(activity);


        MainActivity.mainActivity.registerCallBack(ITEM_TYPE,this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        return inflater.inflate(R.layout.fragment_maps, container, false);
    }




    @Override
    public void updateList() {


        // With no attached activity there is no context for the adapter, so the update is skipped.
        if(getActivity()!=null)
            setListAdapter(new ExpansionsArrayAdapter(getActivity(), ITEM_TYPE));

    }

    @Override
    public void updateImage(int imagePosition) {


        // getListView needs the fragment's view, and a row can only be drawn once an adapter
        // exists.
        if(getListAdapter()==null || getView()==null)
            return;
        getListAdapter().getView(imagePosition, null, getListView());
        getListView().invalidateViews();
    }



}
