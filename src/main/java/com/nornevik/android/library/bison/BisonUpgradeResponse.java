/*
 * Holds the top-level update feed fields and picks the version to offer: getHigestVersion sorts
 * versions by descending build, then sets the first entry's force_update to whether any version
 * newer than the installed build demands a forced update.
 */
package com.nornevik.android.library.bison;

import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.legacy.util.Common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class BisonUpgradeResponse {

	public String slug;
	public String name;
	public String desc;
	public String updated_at;
	public String app_store_url;
	public String url;
	public ArrayList<BisonVersionModel> versions;

	/**
	 * 从Versions队列里面取到版本信息最高的，以及升级方式，force还是recommend
	 */
	public BisonVersionModel getHigestVersion() {
		if (versions != null && versions.size() > 0) {
			Collections.sort(versions, new VersionComparator());
		} else {
			return null;
		}
		// Example: installed build 10, sorted builds 13 (not forced), 12 (forced), 9; the loop
		// sees 13 and 12, stops at 9, so the returned 13 is marked forced.
		boolean needForce = needForceUpdate(versions, Common
				.getSoftwareVersionCode(NorneVikApp.getInstance()
						.getApplicationContext()));
		versions.get(0).force_update = needForce;
		return versions.get(0);
	}

	/**
	 * 是否需要强制升级，每次都要看所有的升级信息，从本地的build开始往后，一直到最新的build
	 * 
	 * @param versions
	 * @param currBuild
	 *            当前版本的build
	 * @return 是否有相邻的版本强制升级
	 */
	public boolean needForceUpdate(List<BisonVersionModel> versions,
			int currBuild) {
		Iterator<BisonVersionModel> iter = versions.iterator();
		boolean needForce = false;
		while (iter.hasNext()) {
			BisonVersionModel modelItem = iter.next();
			// Relies on descending order, since it stops at the first build not above currBuild.
			if (modelItem.build <= currBuild) {
				break;
			} else {
				needForce = needForce || modelItem.force_update;
			}
		}
		return needForce;
	}

	public class VersionComparator implements Comparator<BisonVersionModel> {
		@Override
		public int compare(BisonVersionModel first, BisonVersionModel second) {
			// build 越大，版本通常越高
			return (first.build > second.build) ? -1 : +1;
		}
	}

}
