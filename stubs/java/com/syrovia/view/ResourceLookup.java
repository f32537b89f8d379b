/*
 * Stand-in for syrovia's view helpers (not served): string resources by id from the system
 * resources, null when there is none.
 */
package com.syrovia.view;

import android.content.res.Resources;

public final class ResourceLookup {
    private ResourceLookup() {
    }

    public static String getString(int id) {
        try {
            return Resources.getSystem().getString(id);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }
}
