/*
 * Public fields read directly by the screens; description holds one entry per language, and
 * Description.forDevice picks one of them.
 */
package com.dradevik.bestmodsandmaps.entity;

import android.graphics.Bitmap;

import java.util.List;

/**
 * A mod or map, stored in the Backendless table "Expansion". The icon is loaded separately and is
 * never saved.
 */
public class Expansion {
    public String name;
    public String category;
    public int downloadsCount;
    public List<Description> description;
    public Bitmap icon;
}
