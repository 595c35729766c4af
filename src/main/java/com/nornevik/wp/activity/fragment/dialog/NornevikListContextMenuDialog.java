/*
 * Builds one dialog that serves either as a context menu for a list item or as a sort menu,
 * depending on the showIco argument. In menu mode the rows report delete, move, copy or rename,
 * and delete and rename are hidden for folders. In sort mode the delete, move and copy rows are
 * relabelled as sort by name, size and time, and icons show the direction of each and which one is
 * selected. The newInstance overloads store flags in the arguments, and onCreateDialog copies them
 * into fields and builds the view. A click dismisses the dialog and reports to the explicit
 * callback if set, otherwise to the target fragment or the activity.
 */
package com.nornevik.wp.activity.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.nornevik.wp.R;
import com.nornevik.wp.activity.uiutilities.UiUtilities;
import com.nornevik.wp.view.dialog.NornevikAlertDialogBuilder;

/**
 * NornevikListContextMenuDialog shows the context menu of list view item
 */
public class NornevikListContextMenuDialog extends DialogFragmentBase implements View.OnClickListener {
    /** sortname */
    public static final String SORTNAME = "sortname";
    /**
     * Sort by file size
     */
    public static final String SORTSIZE = "sortsize";
    /**
     * Sort by time
     */
    public static final String SORTTIME = "sorttime";
    /**
     * delete
     */
    public static final String DELETE = "delete";
    /**
     * move
     */
    public static final String MOVE = "move";
    /**
     * copy
     */
    public static final String COPY = "copy";
    /**
     * rename
     */
    public static final String RENAME = "rename";

    /**
     * Arguments read by onCreate: the fragment arguments, which the framework keeps when the
     * fragment is recreated.
     */
    private Bundle args;
    /**
     * True selects sort mode: rows become sort keys and clicks go to onSortMenudialogCallBack.
     */
    private boolean mShowIco;
    /**
     * These three mark the currently selected sort key. setIco gives its icon the pressed
     * drawable, and onClick resets them so that only the tapped key is true.
     */
    private boolean mShowIcoSortName;
    private boolean mShowIcoSortSize;
    private boolean mShowIcoSortTime;
    /**
     * These three pick the asc or des drawable for each key in setIco.
     */
    private boolean mSortName;
    private boolean mSortSize;
    private boolean mSortTime;
    /**
     * Set only through setCallBack and never stored in the arguments, so a recreated instance has
     * it null and falls back to getCallBack.
     */
    private CallBack mCallBack;

    /**
     * The framework needs a public no-argument constructor to recreate the fragment from its
     * arguments.
     */
    public NornevikListContextMenuDialog() {
    }

    /**
     * Context-menu variant: it writes no showIco or sort keys, and getBoolean defaults missing
     * keys to false, so the dialog opens in menu mode.
     */
    public static NornevikListContextMenuDialog newInstance(String title, boolean isfolder, Fragment callBackFragment) {
        NornevikListContextMenuDialog sDialog = new NornevikListContextMenuDialog();
        Bundle sBundle = new Bundle();
        sBundle.putBoolean("isDir", isfolder);
        sBundle.putString("title", title);
        sDialog.setArguments(sBundle);
        if (callBackFragment != null) {
            sDialog.setTargetFragment(callBackFragment, 0);
        }
        return sDialog;
    }

    /**
     * Same as the menu variant, but the given callback takes precedence over the target fragment
     * and the activity.
     */
    public static NornevikListContextMenuDialog newInstance(String title, boolean isfolder, Fragment callBackFragment, CallBack callback) {
        NornevikListContextMenuDialog sDialog = newInstance(title, isfolder, callBackFragment);
        sDialog.setCallBack(callback);
        return sDialog;
    }

    /**
     * 排序菜单的dialog
     */

    public static NornevikListContextMenuDialog newInstance(String title, Fragment callBackFragment, boolean showIco, boolean sortName, boolean sortSize, boolean sortTime, boolean ShowIcoSortName, boolean ShowIcoSortSize, boolean ShowIcoSortTime) {
        // Sort-menu variant: it writes no isDir key, so that flag reads false and the delete row
        // stays visible for relabelling.
        NornevikListContextMenuDialog sDialog = new NornevikListContextMenuDialog();
        Bundle sBundle = new Bundle();
        sBundle.putString("title", title);
        sBundle.putBoolean("showIco", showIco);
        sBundle.putBoolean("sortName", sortName);
        sBundle.putBoolean("sortSize", sortSize);
        sBundle.putBoolean("sortTime", sortTime);
        sBundle.putBoolean("showsortName", ShowIcoSortName);
        sBundle.putBoolean("showsortSize", ShowIcoSortSize);
        sBundle.putBoolean("showsortTime", ShowIcoSortTime);
        sDialog.setArguments(sBundle);
        if (callBackFragment != null) {
            sDialog.setTargetFragment(callBackFragment, 0);
        }
        return sDialog;
    }

    /**
     * Sort-menu variant with an explicit callback that overrides the target fragment and the
     * activity.
     */
    public static NornevikListContextMenuDialog newInstance(String title, Fragment callBackFragment, boolean showIco, boolean sortName, boolean sortSize, boolean sortTime, boolean ShowIcoSortName, boolean ShowIcoSortSize, boolean ShowIcoSortTime, CallBack callback) {
        NornevikListContextMenuDialog sDialog = newInstance(title, callBackFragment, showIco, sortName, sortSize, sortTime, ShowIcoSortName, ShowIcoSortSize, ShowIcoSortTime);
        sDialog.setCallBack(callback);
        return sDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        args = getArguments();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Every flag missing from the arguments reads as false, so each newInstance overload only
        // needs to write its own keys.
        String title = args.getString("title");
        mShowIco = args.getBoolean("showIco");
        mSortName = args.getBoolean("sortName");
        mSortSize = args.getBoolean("sortSize");
        mSortTime = args.getBoolean("sortTime");
        mShowIcoSortName = args.getBoolean("showsortName");
        mShowIcoSortSize = args.getBoolean("showsortSize");
        mShowIcoSortTime = args.getBoolean("showsortTime");
        View sView = LayoutInflater.from(getActivity()).inflate(R.layout.kb_dialog_kanboxlist_contextmenu_operate, null);
        UiUtilities.getView(sView, R.id.lin_back).setOnClickListener(this);
        UiUtilities.getView(sView, R.id.lin_delete).setOnClickListener(this);
        UiUtilities.getView(sView, R.id.lin_copy).setOnClickListener(this);
        UiUtilities.getView(sView, R.id.lin_move).setOnClickListener(this);
        UiUtilities.getView(sView, R.id.lin_rename).setOnClickListener(this);
        boolean isDir = args.getBoolean("isDir");
        // Folders lose the delete and rename rows; copy and move stay.
        if (isDir) {
            UiUtilities.setVisibilitySafe(sView, R.id.lin_delete, View.GONE);
            UiUtilities.setVisibilitySafe(sView, R.id.lin_rename, View.GONE);
        } else {
            UiUtilities.setVisibilitySafe(sView, R.id.lin_delete, View.VISIBLE);
            UiUtilities.setVisibilitySafe(sView, R.id.lin_rename, View.VISIBLE);
        }
        if (mShowIco) {
            // the entries become the sort options
            UiUtilities.setVisibilitySafe(sView, R.id.iv_sortname, View.VISIBLE);
            UiUtilities.setVisibilitySafe(sView, R.id.iv_sortsize, View.VISIBLE);
            UiUtilities.setVisibilitySafe(sView, R.id.iv_sorttime, View.VISIBLE);
            setIco(sView, mSortName, mSortSize, mSortTime);
            // Labels follow the same mapping that onClick uses: lin_delete is name, lin_move is
            // size and lin_copy is time.
            UiUtilities.setText(sView, R.id.tv_delete, getResources().getString(R.string.operation_sort_name));
            UiUtilities.setText(sView, R.id.tv_move, getResources().getString(R.string.operation_sort_size));
            UiUtilities.setText(sView, R.id.tv_copy, getResources().getString(R.string.operation_sort_time));
            // Removing rename and the last divider leaves exactly three sort rows.
            UiUtilities.getView(sView, R.id.lin_rename).setVisibility(View.GONE);
            UiUtilities.getView(sView, R.id.last_divide).setVisibility(View.GONE);
        }
        // When title is null, the layout's own text stays.
        if (title != null)
            UiUtilities.setText(sView, R.id.tv_title, title);

        final NornevikAlertDialogBuilder sBuilder = new NornevikAlertDialogBuilder(getActivity());
        sBuilder.setView(sView);
        return sBuilder.create();
    }

    /**
     * The first true flag, checked in the order name, size, time, picks the branch; that key gets
     * a pressed drawable and the other two get plain ones. With no key selected, all three are
     * plain. The direction flags choose between asc and des, so name true with size false, when
     * size is selected, gives plain name asc and pressed size des.
     */
    private void setIco(View view, boolean mSortNameflag, boolean mSortSizeflag, boolean mSortTimeflag) {
        if (mShowIcoSortName) { // sortname select
            UiUtilities.getView(view, R.id.iv_sortname).setBackgroundResource(mSortNameflag ? R.drawable.kb_ic_sort_name_des_pressed : R.drawable.kb_ic_sort_name_asc_pressed);
            UiUtilities.getView(view, R.id.iv_sortsize).setBackgroundResource(mSortSizeflag ? R.drawable.kb_ic_sort_size_asc : R.drawable.kb_ic_sort_size_des);
            UiUtilities.getView(view, R.id.iv_sorttime).setBackgroundResource(mSortTimeflag ? R.drawable.kb_ic_sort_time_asc : R.drawable.kb_ic_sort_time_des);
        } else if (mShowIcoSortSize) {// sortsize select
            UiUtilities.getView(view, R.id.iv_sortname).setBackgroundResource(!mSortNameflag ? R.drawable.kb_ic_sort_name_des : R.drawable.kb_ic_sort_name_asc);
            UiUtilities.getView(view, R.id.iv_sortsize).setBackgroundResource(mSortSizeflag ? R.drawable.kb_ic_sort_size_asc_pressed : R.drawable.kb_ic_sort_size_des_pressed);
            UiUtilities.getView(view, R.id.iv_sorttime).setBackgroundResource(mSortTimeflag ? R.drawable.kb_ic_sort_time_asc : R.drawable.kb_ic_sort_time_des);
        } else if (mShowIcoSortTime) { // sorttime select
            UiUtilities.getView(view, R.id.iv_sortname).setBackgroundResource(!mSortNameflag ? R.drawable.kb_ic_sort_name_des : R.drawable.kb_ic_sort_name_asc);
            UiUtilities.getView(view, R.id.iv_sortsize).setBackgroundResource(mSortSizeflag ? R.drawable.kb_ic_sort_size_asc : R.drawable.kb_ic_sort_size_des);
            UiUtilities.getView(view, R.id.iv_sorttime).setBackgroundResource(mSortTimeflag ? R.drawable.kb_ic_sort_time_asc_pressed : R.drawable.kb_ic_sort_time_des_pressed);
        } else {
            UiUtilities.getView(view, R.id.iv_sortname).setBackgroundResource(!mSortNameflag ? R.drawable.kb_ic_sort_name_des : R.drawable.kb_ic_sort_name_asc);
            UiUtilities.getView(view, R.id.iv_sortsize).setBackgroundResource(mSortSizeflag ? R.drawable.kb_ic_sort_size_asc : R.drawable.kb_ic_sort_size_des);
            UiUtilities.getView(view, R.id.iv_sorttime).setBackgroundResource(mSortTimeflag ? R.drawable.kb_ic_sort_time_asc : R.drawable.kb_ic_sort_time_des);
        }
    }

    /**
     * Tries the target fragment first, then the activity when there is no target. A failed cast is
     * swallowed and gives null.
     */
    private CallBack getCallBack() {
        CallBack sCallBack = null;
        try {
            sCallBack = (CallBack) getTargetFragment();
            if (sCallBack == null) {
                sCallBack = (CallBack) getActivity();
            }
        } catch (Exception e) {

        }
        return sCallBack;
    }

    public static interface CallBack {
        /**
         * 排序点击回调
         * @param sortkey 点击类型
         * @param boolean1 是否选中按名字排序
         * @param boolean2 是否选中按size排序
         * @param boolean3 是否选中按时间排序
         */
        public void onSortMenudialogCallBack(String sortkey, boolean boolean1, boolean boolean2, boolean boolean3);

        /**
         * @param operateType one of the operate types
         *            {@link com.nornevik.wp.activity.fragment.dialog.NornevikListContextMenuDialog#DELETE},
         *            {@link com.nornevik.wp.activity.fragment.dialog.NornevikListContextMenuDialog#MOVE},
         *            {@link com.nornevik.wp.activity.fragment.dialog.NornevikListContextMenuDialog#COPY},
         *            {@link com.nornevik.wp.activity.fragment.dialog.NornevikListContextMenuDialog#RENAME}
         */
        public void onContextMenuDialogCallBack(String operateType);
    }

    /**
     * Must be called after construction; the two overloads that take a callback do this for the
     * caller.
     */
    public void setCallBack(CallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    public void onClick(View v) {
        // Every click closes the dialog first, including back, which reports nothing.
        dismiss();
        switch (v.getId()) {
            case R.id.lin_rename: // rename
                contextMenuOperate(RENAME);
                break;
            case R.id.lin_delete:
                // In sort mode the flags become one-hot before reporting; for example, tapping
                // lin_move reports SORTSIZE, false, true, false.
                if (mShowIco) { // sort name
                    mShowIcoSortName = true;
                    mShowIcoSortSize = false;
                    mShowIcoSortTime = false;
                    sortMenuOperate(SORTNAME, mShowIcoSortName, mShowIcoSortSize, mShowIcoSortTime);
                } else { // delete
                    contextMenuOperate(DELETE);
                }
                break;
            case R.id.lin_move:
                if (mShowIco) { // sort size
                    mShowIcoSortName = false;
                    mShowIcoSortSize = true;
                    mShowIcoSortTime = false;
                    sortMenuOperate(SORTSIZE, mShowIcoSortName, mShowIcoSortSize, mShowIcoSortTime);
                } else { // move
                    contextMenuOperate(MOVE);
                }
                break;
            case R.id.lin_copy:
                if (mShowIco) { // sort time
                    mShowIcoSortName = false;
                    mShowIcoSortSize = false;
                    mShowIcoSortTime = true;
                    sortMenuOperate(SORTTIME, mShowIcoSortName, mShowIcoSortSize, mShowIcoSortTime);
                } else { // copy
                    contextMenuOperate(COPY);
                }
                break;
            case R.id.lin_back: // back
                break;
            default:
                break;
        }

    }

    /**
     * Does nothing when neither an explicit callback nor a target fragment or activity callback is
     * available.
     */
    private void sortMenuOperate(String Sorttype, boolean mShowIcoSortName2, boolean mShowIcoSortSize2, boolean mShowIcoSortTime2) {
        CallBack sCallBack = mCallBack != null ? mCallBack : getCallBack();
        if (sCallBack != null) {
            sCallBack.onSortMenudialogCallBack(Sorttype, mShowIcoSortName2, mShowIcoSortSize2, mShowIcoSortTime2);
        }
    }

    /**
     * Uses the same callback lookup as sortMenuOperate: the explicit callback first, then
     * getCallBack.
     */
    private void contextMenuOperate(final String operateType) {
        CallBack sCallBack = mCallBack != null ? mCallBack : getCallBack();
        if (sCallBack != null) {
            sCallBack.onContextMenuDialogCallBack(operateType);
        }
    }
}
