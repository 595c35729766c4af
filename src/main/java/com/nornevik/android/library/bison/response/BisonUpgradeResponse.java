/*
 * Holds the parsed upgrade response and picks the release to offer. The version list is sorted by
 * build, highest first, and the top entry gets its force flag recomputed from every release newer
 * than the installed build.
 */
package com.nornevik.android.library.bison.response;

import com.nornevik.android.library.bison.model.BisonVersionModel;
import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.legacy.util.Common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BisonUpgradeResponse {

    public String name;
    public String slug;
    public String url;
    public String desc;
    public String updated_at;
    public String app_store_url;
    public ArrayList<BisonVersionModel> versions;

    /**
     * Sorts the versions field in place, so later readers see it in descending order. Returns null
     * when the list is missing or empty.
     */
    public BisonVersionModel getHigestVersion() {

        if (versions == null || versions.size() == 0) {
            return null;
        }
        Collections.sort(versions, new VersionComparator());

        boolean force = needForceUpdate(versions, Common.getSoftwareVersionCode(NorneVikApp.getInstance().getApplicationContext()));
        versions.get(0).force_update = force;

        return versions.get(0);
    }

    public boolean needForceUpdate(List<BisonVersionModel> versions, int currVersionCode) {

        boolean up = false;
        for (BisonVersionModel version : versions) {

            // Relies on descending order, because the first build not above the installed one ends
            // the scan. With builds 30, 25 (forced) and 20, and installed build 20, the result is
            // true.
            if (version.build <= currVersionCode) {
                break;
            }
            if (up || version.force_update) {
                up = true;
            } else {
                up = false;
            }
        }
        return up;
    }

    public class VersionComparator implements Comparator<BisonVersionModel> {

        @Override
        public int compare(BisonVersionModel lhs, BisonVersionModel rhs) {
            if (lhs.build > rhs.build) {
                return -1;
            }
            return 1;
        }
    }
}
