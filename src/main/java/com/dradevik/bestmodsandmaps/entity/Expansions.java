/*
 * Keeps the mods and maps lists in one shared static map keyed by category, and sorts both in
 * place by download count, highest first.
 */
package com.dradevik.bestmodsandmaps.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class Expansions {
    public static String CATEGORY_MAPS = "maps";
    public static String CATEGORY_MODS = "mods";
    public static Map<String,ArrayList<Expansion>> EXPANSIONS_MAP = new HashMap<String, ArrayList<Expansion>>();

    public static void sort(){

        // Both category keys must already hold lists, because get returns null for a missing key
        // and sorting null throws.
        Collections.sort(EXPANSIONS_MAP.get(CATEGORY_MODS),new Sorter());
        Collections.sort(EXPANSIONS_MAP.get(CATEGORY_MAPS),new Sorter());
    }

    // Orders expansions by download count, most downloaded first
    private static class Sorter implements Comparator<Expansion>{
        @Override
        public int compare(Expansion expansion1, Expansion expansion2) {
            // With 500 and 20 downloads this returns -1, so the 500 entry goes first.
            return expansion1.downloadsCount>expansion2.downloadsCount?-1:(expansion1.downloadsCount<expansion2.downloadsCount?1:0);
        }
    }
}
