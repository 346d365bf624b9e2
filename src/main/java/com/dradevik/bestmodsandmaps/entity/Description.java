/*
 * Holds one language's short and full text. The test server tags such rows "Description" so that
 * the Backendless SDK reads them as this class. forDevice chooses which of an expansion's entries
 * the list and the description screen show.
 */
package com.dradevik.bestmodsandmaps.entity;

import java.util.List;
import java.util.Locale;

/**
 * The texts of an expansion in one language.
 */
public class Description {
    private String expansionName;
    private String language;
    private String shortDescription;
    private String fullDescription;

    /**
     * The description in the device's language, else the first one; null when there is none.
     */
    public static Description forDevice(List<Description> descriptions) {
        if (descriptions == null || descriptions.isEmpty()) return null;
        for (Description description : descriptions) {
            // Each entry is compared with the default locale's language code, and the first match
            // wins; otherwise the first entry is used. On an English device, [fr, en] gives en,
            // and [de] gives de as the fallback.
            if (Locale.getDefault().getLanguage().equals(description.language)) return description;
        }
        return descriptions.get(0);
    }

    public void setExpansionName(String expansionName) {
        this.expansionName = expansionName;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getFullDescription() {
        return fullDescription;
    }

    public void setFullDescription(String fullDescription) {
        this.fullDescription = fullDescription;
    }
}
