/*
 * Shows backup candidate files as list rows, or as a grid when the type is 0, with selection
 * marks, uploaded badges and per-type icons or thumbnails. The full source list lives in mList and
 * is set by setAllItems. The rows actually shown are the ArrayAdapter's own items, which the shown
 * code fills only through FileInfoNameFilter.publishResults, so getFilter().filter must run after
 * setAllItems before anything appears. Selection is kept apart in selectedItems and is checked on
 * each bind, so it survives filtering and sorting. sort reorders only the shown rows, and a later
 * filter pass rebuilds them in mList order.
 */
package com.nornevik.wp.backup;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nornevik.android.library.legacy.PackageUtil;
import com.nornevik.cloud.log.Log;
import com.nornevik.android.library.legacy.util.Common;
import com.nornevik.android.library.legacy.util.Const;
import com.nornevik.wp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;

public class BackupFileListAdapter extends ArrayAdapter<BackUpFileInfo> {
    private static final String TAG = "BackupFileListAdapter";

    private Activity mActivity;

    private LayoutInflater mInflater;

    /**
     * Unfiltered source list. The filter copies from it, and getByPosition and getAllItems read it
     * directly, so their positions refer to this list rather than to the shown rows.
     */
    private ArrayList<BackUpFileInfo> mList = new ArrayList<BackUpFileInfo>();

    /**
     * Items chosen by the user, matched by contains (BackUpFileInfo.equals) both when rows are
     * drawn and when toggling, so selectAll and reverseSelect never add an item twice.
     */
    private ArrayList<BackUpFileInfo> selectedItems = new ArrayList<BackUpFileInfo>();

    /**
     * Chooses layout, icon and filter: 0 switches getView to the grid cell, 4 and 5 get app and
     * apk icons and their own filters, and the value also indexes iconRes and picks isOtherFile's
     * string array.
     */
    private int mFileType;

    /**
     * Created once in the constructor, so every getFilter call returns the same instance.
     */
    private Filter filter ;

    private PackageManager mPackageManager;

    // Indexed by file type: 0 image, 1 doc, 2 audio, 3 video, 4 app, 5 apk
    private int[] iconRes = new int[] { R.drawable.image, R.drawable.doc, R.drawable.audio, R.drawable.video, R.drawable.apk, R.drawable.apk };

    public BackupFileListAdapter(Activity act, int fileType) {
        super(act, R.layout.backup_file_list_item);
        mActivity = act;
        mFileType = fileType;
        filter = new FileInfoNameFilter();
        mInflater = LayoutInflater.from(mActivity);
        mPackageManager = act.getPackageManager();
    }

    /**
     * Indexes mList, not the filtered and sorted rows that getItem uses, so a list view position
     * matches here only while no filter or sort has changed the order.
     */
    public BackUpFileInfo getByPosition(int position){
        return mList.get(position);
    }

    /**
     * A null argument leaves the current list untouched; in either case the shown rows stay as
     * they are until the filter runs again.
     */
    public void setAllItems(ArrayList<BackUpFileInfo> infos) {
        if (infos != null) {
            mList.clear();
            mList.addAll(infos);
        }
    }

    /**
     * Returns the live list, so a caller's changes alter what the next filter pass copies.
     */
    public ArrayList<BackUpFileInfo> getAllItems() {
        return mList;
    }
    
    public ArrayList<BackUpFileInfo> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Acts as a toggle: when the selection size equals the number of shown rows it clears
     * everything, otherwise it adds each shown row not yet selected, e.g. 2 of 5 selected becomes
     * 5 of 5.
     */
    public void selectAll() {
        if (selectedItems.size() == this.getCount())
            clearSelect();
        else {
            for (int i = 0; i < this.getCount(); i++) {
                BackUpFileInfo sFileInfo = this.getItem(i) ;
                if (!selectedItems.contains(sFileInfo))
                    selectedItems.add(sFileInfo);
            }
        }
        notifyDataSetChanged(); 
    }
    
    /**
     * Flips each shown row: selected rows are removed and unselected ones added, while selected
     * items outside the shown rows stay selected.
     */
    public void reverseSelect() {
        for (int i = 0 ; i < this.getCount() ; i++) {
            BackUpFileInfo sFileInfo = this.getItem(i) ;
            if (selectedItems.contains(sFileInfo)) {
               selectedItems.remove(sFileInfo);
            }
            else
                selectedItems.add(sFileInfo);
        }
        notifyDataSetChanged();
    }
    
    public void clearSelect() {
        selectedItems.clear();
        notifyDataSetChanged();
    }
    
    /**
     * Sorts the shown rows with ArrayAdapter.sort using a fresh comparator; "fname" or "fsize"
     * picks name or size, and any other column name sorts by modify time.
     */
    public void sort(boolean sortIsAsc,String sortColumnName) {
        SortByFileInfo sSoft = new SortByFileInfo();
        sSoft.setAsc(sortIsAsc,sortColumnName);
        this.sort(sSoft);
        notifyDataSetChanged();
    }
    
    /**
     * Orders files not yet uploaded before uploaded ones whatever the direction, then compares by
     * the chosen column, with mAsc flipping only that second comparison.
     */
    class SortByFileInfo implements Comparator<BackUpFileInfo> {
        
        private boolean mAsc ;
        
        private String msortColumnName ;
        
        public void setAsc(boolean asc ,String sortColumnName) {
            mAsc = asc ;
            msortColumnName = sortColumnName ;
        }

        @Override
        public int compare(BackUpFileInfo object1, BackUpFileInfo object2) {
            int i = 0 ;
            long temp = 0 ;
            // Example: object1 not uploaded and object2 uploaded gives -1, so object1 comes first
            // in both ascending and descending order.
            if (object1.isUploaded() != object2.isUploaded())
                i = object2.isUploaded() ? -1 : 1 ;
            else {
                if(msortColumnName.equals("fname")) {
                    temp = object1.getFileName().compareTo(object2.getFileName()) ;
                    i = format(temp);
                }
                else if(msortColumnName.equals("fsize")) {
                    // Only the sign of the long difference matters, since format turns it into -1,
                    // 0 or 1.
                    temp = object1.getFileSize() - object2.getFileSize() ;
                    i = format(temp);
                }
                else {
                    temp = object1.getModifyTime() - object2.getModifyTime() ;
                    i = format(temp);
                }
            }
            return i ;
        }
        
        /**
         * Maps a signed difference to a comparator result, reversed when descending: 500 gives 1
         * ascending and -1 descending, while 0 stays 0 so equal items keep their relative order in
         * the stable sort.
         */
        private int format(long temp) {
            int i = 0 ;
            if (temp > 0) {
                i = mAsc ? 1 : -1 ;
            }
            else if(temp < 0) {
                i = mAsc ? -1 : 1 ;
            }
            else { 
                i = 0 ;
            }
            return i ;
        }
    }
    
    
    /**
     * Caches a row's child views in its tag so recycled rows skip findViewById; list rows leave
     * progressBar null and grid cells leave the text views null.
     */
    class ViewHolder {
        TextView text_name;

        TextView text_time ;
        
        TextView text_size ;
        
        ImageView image_select;

        ImageView image_icon;

        ImageView image_uploaded;
        
        ProgressBar progressBar ;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        // Type 0 uses the grid cell built by getGridView instead of the list row.
        if (mFileType == 0) {
            v = getGridView(position, convertView, parent);
        } else {
            ViewHolder sViewHolder;
            // Recycled rows keep the previous item's images and visibility, so the code below sets
            // each of them on every bind.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.backup_file_list_item, null);
                sViewHolder = new ViewHolder();
                sViewHolder.text_name = (TextView) convertView.findViewById(R.id.backup_file_name);
                sViewHolder.text_time = (TextView) convertView.findViewById(R.id.backup_file_modify_time);
                sViewHolder.text_size = (TextView) convertView.findViewById(R.id.backup_file_size) ;
                sViewHolder.image_select = (ImageView) convertView.findViewById(R.id.backup_file_selected);
                sViewHolder.image_icon = (ImageView) convertView.findViewById(R.id.backup_file_type_icon);
                sViewHolder.image_uploaded = (ImageView) convertView.findViewById(R.id.backup_file_uploaded);
                convertView.setTag(sViewHolder);
            } else {
                sViewHolder = (ViewHolder) convertView.getTag();
            }
            v = convertView ;

            BackUpFileInfo sFileInfo = getItem(position);

            if (sFileInfo != null) {
                sViewHolder.text_name.setText(sFileInfo.getFileName());
                sViewHolder.text_time.setText(Common.formatDate(sFileInfo.getModifyTime(), "yyyy-MM-dd HH:mm"));
                sViewHolder.text_size.setText(Common.parseFileSizeWithDecimal(sFileInfo.getFileSize()));
                switch (mFileType) {
                case 0: // image
                case 3: // video
                    // The thumbnail name is the path after "/sdcard/" with slashes turned into
                    // dashes: "/mnt/sdcard/DCIM/a.jpg" gives PATH_MEDIA_THUMBNAILS +
                    // "/DCIM-a.jpg". If "/sdcard/" is absent, indexOf gives -1 and the substring
                    // starts at index 7.
                    String thumhPath = Const.PATH_MEDIA_THUMBNAILS + "/" + sFileInfo.getFilePath().substring(sFileInfo.getFilePath().indexOf("/sdcard/") + 8).replace("/", "-");
                    if (sFileInfo.isIcon())
                        sViewHolder.image_icon.setImageURI(Uri.parse(thumhPath));
                    else {
                        // Once a non-empty thumbnail file is found, the item's isIcon flag is set
                        // so later binds load the image without checking the file again; until
                        // then the type icon from iconRes is shown.
                        File sFile = new File(thumhPath);
                        if (sFile != null && sFile.exists() & sFile.length() > 0) {
                            sFileInfo.setIcon(true) ;
                            sViewHolder.image_icon.setImageURI(Uri.parse(thumhPath));
                        }
                        else
                            sViewHolder.image_icon.setImageResource(iconRes[mFileType]);
                    }
                    break;
                case 4: // installed app
                    try {
                        // Type 4 entries hold a package name; if no installed package has that
                        // name, the generic icon is shown and the error is logged.
                        sViewHolder.image_icon.setImageDrawable(mPackageManager.getApplicationIcon(sFileInfo.getPackageName()));
                    } catch (PackageManager.NameNotFoundException e) {
                        sViewHolder.image_icon.setImageResource(iconRes[mFileType]);
                        Log.error(TAG, "setAppIcon", e);
                    }
                    break;
                case 5: // apk file
                    try {
                        // Type 5 reads the icon from the apk file itself, and any failure falls
                        // back to the generic icon.
                        PackageUtil.AppSnippet sappsnippet = PackageUtil.getAppSnippet(mActivity, Uri.parse(sFileInfo.getFilePath()));
                        sViewHolder.image_icon.setImageDrawable(sappsnippet.icon);
                    } catch (Exception e) {
                        sViewHolder.image_icon.setImageResource(iconRes[mFileType]);
                        Log.error(TAG, "setUploadedIcon", e);
                    }
                    break;
                default:
                    sViewHolder.image_icon.setImageResource(iconRes[mFileType]);
                    break;
                }
                // Membership in selectedItems is checked on every bind, so selection methods only
                // need notifyDataSetChanged to redraw the marks.
                if (selectedItems.contains(sFileInfo))
                    sViewHolder.image_select.setImageResource(R.drawable.selected_list);
                else
                    sViewHolder.image_select.setImageResource(R.drawable.unselected);
                if (sFileInfo.isUploaded())
                    sViewHolder.image_uploaded.setVisibility(View.VISIBLE);
                else
                    sViewHolder.image_uploaded.setVisibility(View.INVISIBLE);
            }
        }
        return v;
    }

    /**
     * Builds a square grid cell for images; a missing thumbnail shows an empty image with the
     * loading spinner instead of a type icon, and the selection and uploaded marks are shown or
     * set to GONE rather than swapped.
     */
    public View getGridView(int position, View convertView, ViewGroup parent) {
        ViewHolder sViewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.image_list_item, null);
            // Gives each cell a fixed 96dp square size, since it is inflated without a parent.
            convertView.setLayoutParams(new AbsListView.LayoutParams(Common.dip2px(mActivity, 96), Common.dip2px(mActivity, 96)));
            sViewHolder = new ViewHolder();
            sViewHolder.image_select = (ImageView) convertView.findViewById(R.id.sign_ImageView);
            sViewHolder.image_icon = (ImageView) convertView.findViewById(R.id.image_ImageView);
            sViewHolder.image_uploaded = (ImageView) convertView.findViewById(R.id.sign_upload);
            sViewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.image_loading);
            convertView.setTag(sViewHolder);
        } else {
            sViewHolder = (ViewHolder) convertView.getTag();
        }

        BackUpFileInfo sFileInfo = getItem(position);
        if (sFileInfo != null) {
            String thumhPath = Const.PATH_MEDIA_THUMBNAILS + "/" + sFileInfo.getFilePath().substring(sFileInfo.getFilePath().indexOf("/sdcard/") + 8).replace("/", "-");
            if (sFileInfo.isIcon()) {
                sViewHolder.image_icon.setImageURI(Uri.parse(thumhPath));
                sViewHolder.progressBar.setVisibility(View.GONE);
            } else {
                File sFile = new File(thumhPath);
                if (sFile != null && sFile.exists() & sFile.length() > 0) {
                    sFileInfo.setIcon(true) ;
                    sViewHolder.image_icon.setImageURI(Uri.parse(thumhPath));
                    sViewHolder.progressBar.setVisibility(View.GONE);
                } else {
                    // Clearing the bitmap keeps a recycled cell from showing the previous item's
                    // picture while the thumbnail is missing.
                    sViewHolder.image_icon.setImageBitmap(null);
                    sViewHolder.progressBar.setVisibility(View.VISIBLE);
                }
            }
            if (selectedItems.contains(sFileInfo))
                sViewHolder.image_select.setVisibility(View.VISIBLE);
            else
                sViewHolder.image_select.setVisibility(View.GONE);
            if (sFileInfo.isUploaded()) {
                sViewHolder.image_uploaded.setVisibility(View.VISIBLE);
            } else
                sViewHolder.image_uploaded.setVisibility(View.GONE);
        }
        return convertView;
    }
    
    @Override
    public Filter getFilter() {
        return filter;
    }
    
    /**
     * performFiltering runs on the Filter's worker thread and publishResults on the UI thread;
     * together they rebuild the shown rows from mList for the given constraint.
     */
    private class FileInfoNameFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            Filter.FilterResults result = new Filter.FilterResults();
            ArrayList<BackUpFileInfo> filt = new ArrayList<BackUpFileInfo>();
            // Installed apps are narrowed by category, apk files never by anything, and the other
            // types by file name suffix.
            switch (mFileType) {
            case 4:
                filt = filterApp(constraint) ;
                break ;
            case 5:
                filt = filterApk(constraint) ;
                break ;
            default:
                filt = filterOtherType(constraint) ;
                break ;
            }
            result.count = filt.size();
            result.values = filt;
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<BackUpFileInfo> filtered = (ArrayList<BackUpFileInfo>) results.values;
            // Clears the shown rows and re-adds the result one by one, then invalidates so the
            // view redraws from the new contents; mList itself is not changed.
            BackupFileListAdapter.this.clear();
            int l = filtered.size() ;
            for ( int i = 0; i < l; i++) {
                BackupFileListAdapter.this.add(filtered.get(i));
            }
            notifyDataSetInvalidated();
        }
        
        
        /**
         * A null or empty constraint, or the all-apps label, keeps everything; the system-app
         * label keeps entries with isIcon set, and any other text keeps those without it.
         */
        private ArrayList<BackUpFileInfo> filterApp(CharSequence constraint) {
            ArrayList<BackUpFileInfo> filt = new ArrayList<BackUpFileInfo>();
            
            if (constraint == null || constraint.toString().length() == 0 || constraint.equals(mActivity.getString(R.string.type_all_app)))
                filt.addAll(mList) ;
            else if(constraint.equals(mActivity.getString(R.string.type_system_app))) {
                for(BackUpFileInfo backUpFileInfo : mList) {
                    if (backUpFileInfo.isIcon()){
                        filt.add(backUpFileInfo) ;
                    }
                }
            }
            else {
                for(BackUpFileInfo backUpFileInfo : mList) {
                    if (!backUpFileInfo.isIcon()){
                        filt.add(backUpFileInfo) ;
                    }
                }
            }
            return filt ;
        }
        
        /**
         * Ignores the constraint and returns a copy of every entry.
         */
        private ArrayList<BackUpFileInfo> filterApk(CharSequence constraint) {
            ArrayList<BackUpFileInfo> filt = new ArrayList<BackUpFileInfo>();
            filt.addAll(mList) ;
            return filt ;
        }
        
        /**
         * The constraint is lowercased before comparison, so the all and other labels match only
         * if their resource strings are lowercase; any other text acts as a suffix, e.g. ".mp3"
         * keeps "Song.MP3".
         */
        private ArrayList<BackUpFileInfo> filterOtherType(CharSequence constraint) {
            final ArrayList<BackUpFileInfo> filt = new ArrayList<BackUpFileInfo>();
            String constraint_str;
            if (constraint != null && constraint.toString().length() > 0) {
                constraint_str = constraint.toString().toLowerCase();
                if (constraint_str.equals(mActivity.getString(R.string.type_all))) {
                    filt.addAll(mList);
                } else if (constraint_str.equals(mActivity.getString(R.string.type_other))) {
                    for (BackUpFileInfo sBackupFileInfo : mList) {
                        if (isOtherFile(sBackupFileInfo.getFileName().toLowerCase())) {
                            filt.add(sBackupFileInfo);
                        }
                    }
                } else {
                    for (BackUpFileInfo backUpFileInfo : mList) {
                        if (backUpFileInfo.getFileName().toLowerCase().endsWith(String.valueOf(constraint_str)))
                            filt.add(backUpFileInfo);
                    }
                }
            } else {
                filt.addAll(mList);
            }
            return filt;
        }
    }

    /**
     * Returns true when the name ends with none of the checked entries of the string array for the
     * current type 0 to 3, so the other label collects files outside the listed extensions;
     * callers pass the name already lowercased.
     */
    private boolean isOtherFile(String fileName) {
        String[] strs = null;
        switch (mFileType) {
        case 0:
            strs = mActivity.getResources().getStringArray(R.array.type_image);
            break;
        case 1:
            strs = mActivity.getResources().getStringArray(R.array.type_doc);
            break;
        case 2:
            strs = mActivity.getResources().getStringArray(R.array.type_audio);
            break;
        case 3:
            strs = mActivity.getResources().getStringArray(R.array.type_video);
            break;
        }

        for (int i = 0; i < strs.length - 1; i++) {
            if (fileName.endsWith(strs[i]))
                return false;
        }
        return true;
    }
}
