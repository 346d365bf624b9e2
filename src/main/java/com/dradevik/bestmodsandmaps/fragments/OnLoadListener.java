/*
 * Callbacks through which a list screen learns that its items, or one row's image, have loaded.
 */
package com.dradevik.bestmodsandmaps.fragments;

public interface OnLoadListener {
    public void updateList();
    public void updateImage(int imagePosition);
}
