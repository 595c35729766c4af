/*
 * Supplies comparators for sorting LoadIconFileInfo entries by name, size, date or type, picked by
 * the current SortMethod. Each comparator extends FileComparator, which first separates
 * directories from files according to mFileFirst and calls the per-key doCompare only when both
 * entries are of the same kind. Because compare reads mFileFirst each time it runs, changing the
 * flag also affects comparators already handed out.
 */
package com.nornevik.wp.localfile;

import com.nornevik.android.library.legacy.util.AndroidUtils;
import com.nornevik.android.library.legacy.util.AndroidUtils.SortMethod;

import java.util.Comparator;
import java.util.HashMap;

public class FileSortHelper {
    private HashMap<SortMethod, Comparator> mComparatorList = new HashMap<SortMethod, Comparator>();
    private Comparator cmpName = new FileComparator() {
        public int doCompare(LoadIconFileInfo lhs, LoadIconFileInfo rhs) {
            return lhs.fileName.compareToIgnoreCase(rhs.fileName);
        }
    };
    private Comparator cmpSize = new FileComparator() {
        public int doCompare(LoadIconFileInfo lhs, LoadIconFileInfo rhs) {
            return longToCompareInt(lhs.fileSize - rhs.fileSize);
        }
    };
    private Comparator cmpDate = new FileComparator() {
        public int doCompare(LoadIconFileInfo lhs, LoadIconFileInfo rhs) {
            // The operands are reversed, so newer modification dates sort first.
            return longToCompareInt(rhs.modifiedDate - lhs.modifiedDate);
        }
    };
    private Comparator cmpType = new FileComparator() {
        public int doCompare(LoadIconFileInfo lhs, LoadIconFileInfo rhs) {
            // Orders by the extension helper's result, ignoring case, and falls back to the name
            // helper's result only when those match.
            int result = AndroidUtils.getExtFromFilename(lhs.fileName).compareToIgnoreCase(AndroidUtils.getExtFromFilename(rhs.fileName));
            if (result == 0) {
                result = AndroidUtils.getNameFromFilename(lhs.fileName).compareToIgnoreCase(AndroidUtils.getNameFromFilename(rhs.fileName));
            }
            return result;
        }

    };
    private SortMethod mSort = SortMethod.name;
    private boolean mFileFirst;

    public FileSortHelper() {
        mComparatorList.put(SortMethod.name, cmpName);
        mComparatorList.put(SortMethod.size, cmpSize);
        mComparatorList.put(SortMethod.date, cmpDate);
        mComparatorList.put(SortMethod.type, cmpType);
    }

    public void setSortMethog(SortMethod sort) {
        mSort = sort;
    }

    public SortMethod getSortMethod() {
        return mSort;
    }

    public void setFileFirst(boolean aFileFirst) {
        mFileFirst = aFileFirst;
    }

    /**
     * Returns null if mSort has no comparator registered in the map.
     */
    public Comparator getComparator() {
        return mComparatorList.get(mSort);
    }

    /**
     * Reduces a long difference to -1, 0 or 1; casting it straight to int would keep only the low
     * 32 bits, so a difference of 4294967296 would become 0.
     */
    private int longToCompareInt(long result) {
        return result > 0 ? 1 : (result < 0 ? -1 : 0);
    }

    private abstract class FileComparator implements Comparator<LoadIconFileInfo> {
        protected abstract int doCompare(LoadIconFileInfo lhs, LoadIconFileInfo rhs);

        public int compare(LoadIconFileInfo lhs, LoadIconFileInfo rhs) {
            // With mFileFirst false (the default), a directory gets -1 against a file and so sorts
            // before it; true reverses that.
            if (lhs.IsDir == rhs.IsDir) {
                return doCompare(lhs, rhs);
            } else if (mFileFirst) {
                return lhs.IsDir ? 1 : -1;
            } else {
                return lhs.IsDir ? -1 : 1;
            }
        }
    }
}
