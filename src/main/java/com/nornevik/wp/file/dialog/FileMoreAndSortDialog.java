/*
 * Shows one dialog in two modes over the same rows: a file context menu (delete, copy, move,
 * rename) or a sort menu in which the delete, move and copy rows are relabeled as sort by name,
 * size and time. The factory methods pack every option into the fragment arguments. onCreate keeps
 * those arguments and finds a callback, then onCreateDialog unpacks them in initParams and builds
 * the view in initViews. A tap dismisses the dialog and reports either an operation string, or a
 * sort string with its three flags, to the CallBack if one is set.
 */
package com.nornevik.wp.file.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornevik.android.library.util.UiUtil;
import com.nornevik.wp.R;

public class FileMoreAndSortDialog extends DialogFragment {
    /**
     * Operation strings are passed to onContextMenuDialogCallBack; the SORT values go to
     * onSortMenudialogCallBack as its first argument.
     */
    public static final String RENAME = "rename";
    public static final String DELETE = "delete";
    public static final String MOVE = "move";
    public static final String COPY = "copy";
    public static final String SORTNAME = "sortname";
    public static final String SORTSIZE = "sortsize";
    public static final String SORTTIME = "sorttime";

    /**
     * Set in onCreate and read by initParams, so onCreateDialog depends on onCreate having run
     * first, which the fragment lifecycle provides.
     */
    private Bundle mArgs;
    private String mTitle;
    private boolean mIsDir;
    private boolean mShowIco;
    /**
     * Per-attribute sort directions; setIco maps true and false to different icons for each
     * attribute.
     */
    private boolean mSortName;
    private boolean mSortSize;
    private boolean mSortTime;
    /**
     * These flags pick which icon setIco draws in its pressed form; setIco tests name, then size,
     * then time, so if several are true the first one wins.
     */
    private boolean mShowIcoSortName;
    private boolean mShowIcoSortSize;
    private boolean mShowIcoSortTime;

    /**
     * May be null; contextMenuOperate and sortMenuOperate then do nothing, so a tap only dismisses
     * the dialog.
     */
    private CallBack mCallBack;

    /**
     * Receives the user's choice after the dialog has already called dismiss.
     */
    public interface CallBack {
        public void onContextMenuDialogCallBack(String funcString);

        public void onSortMenudialogCallBack(String updateparams, boolean sortName,
                boolean sortSize, boolean sortTime);
    }

    /**
     * The callback is held only in a field and is not saved with the arguments, so after the
     * fragment is recreated it is taken from the target fragment when that implements CallBack.
     */
    private static FileMoreAndSortDialog newInstance(String title, boolean isDir,
            Fragment callBackFragment) {
        // Only isDir and title are stored, so initParams later reads showIco and all the sort keys
        // as false and the dialog opens in context-menu mode.
        FileMoreAndSortDialog f = new FileMoreAndSortDialog();
        Bundle sBundle = new Bundle();
        sBundle.putBoolean("isDir", isDir);
        sBundle.putString("title", title);
        f.setArguments(sBundle);
        if (null != callBackFragment) {
            f.setTargetFragment(callBackFragment, 0);
        }
        return f;
    }

    /**
     * @param title 标题
     * @param isDir 是否为文件夹
     * @param callBackFragment 上下文对象
     * @param callback 回调
     */
    public static FileMoreAndSortDialog newInstance(String title, boolean isDir,
            Fragment callBackFragment, CallBack callback) {
        // A callback passed here takes precedence over the target fragment, because onCreate only
        // falls back to the target while mCallBack is still null.
        FileMoreAndSortDialog f = newInstance(title, isDir, callBackFragment);
        f.setCallBack(callback);
        return f;
    }

    private static FileMoreAndSortDialog newInstance(String title, Fragment callBackFragment,
            boolean isShowIco, boolean sortName, boolean sortSize, boolean sortTime, boolean byName,
            boolean bySize, boolean byTime) {
        // isDir is not stored, so initParams reads it as false and lin_delete stays visible; sort
        // mode relabels that row as sort by name.
        FileMoreAndSortDialog f = new FileMoreAndSortDialog();
        Bundle sBundle = new Bundle();
        sBundle.putString("title", title);
        sBundle.putBoolean("showIco", isShowIco);
        // 设置文件属性排序
        sBundle.putBoolean("sortName", sortName);
        sBundle.putBoolean("sortSize", sortSize);
        sBundle.putBoolean("sortTime", sortTime);
        // 设置显示哪一个设置图标.
        sBundle.putBoolean("showsortName", byName);
        sBundle.putBoolean("showsortSize", bySize);
        sBundle.putBoolean("showsortTime", byTime);
        f.setArguments(sBundle);
        if (null != callBackFragment) {
            f.setTargetFragment(callBackFragment, 0);
        }
        return f;
    }

    /**
     * @param title 标题
     * @param callBackFragment 上下文对象
     * @param callback 回调
     */
    public static FileMoreAndSortDialog newInstance(String title, Fragment callBackFragment,
            boolean isShowIco, boolean sortName, boolean sortSize, boolean sortTime, boolean byName,
            boolean bySize, boolean byTime, CallBack callback) {
        FileMoreAndSortDialog f = newInstance(title, callBackFragment, isShowIco, sortName, sortSize,
                sortTime, byName, bySize, byTime);
        f.setCallBack(callback);
        return f;
    }

    public void setCallBack(CallBack pCallback) {
        mCallBack = pCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are kept by the framework across recreation.
        mArgs = getArguments();
        // The instanceof test is false for a null target, so a missing target, or one that does
        // not implement CallBack, leaves mCallBack null.
        if (mCallBack == null && getTargetFragment() instanceof CallBack) {
            mCallBack = (CallBack) getTargetFragment();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        initParams();
        View rootView = initViews();
        // Inflating with a null parent drops the root's layout params, so MATCH_PARENT params are
        // supplied here to make the view fill the dialog window.
        final ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Dialog dialog = new Dialog(getActivity(),R.style.Theme_Nornevik_Light_Dialog);
        dialog.setContentView(rootView, p);
        return dialog;
    }

    private void initParams() {
        // Bundle.getBoolean returns false and getString returns null for keys the chosen factory
        // did not store, so each mode reads the other mode's keys as defaults.
        mTitle = mArgs.getString("title");
        mIsDir = mArgs.getBoolean("isDir");
        mShowIco = mArgs.getBoolean("showIco");
        // 文件属性
        mSortName = mArgs.getBoolean("sortName");
        mSortSize = mArgs.getBoolean("sortSize");
        mSortTime = mArgs.getBoolean("sortTime");
        mShowIcoSortName = mArgs.getBoolean("showsortName");
        mShowIcoSortSize = mArgs.getBoolean("showsortSize");
        mShowIcoSortTime = mArgs.getBoolean("showsortTime");
    }

    private View initViews() {
        // The same row ids serve both modes; the click handler chooses the behavior with the same
        // mShowIco test used below.
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.kb_dialog_kanboxlist_contextmenu_operate, null);
        // lin_back has no case in the click handler, so tapping it only dismisses the dialog.
        UiUtil.getView(rootView, R.id.lin_back).setOnClickListener(mOnClickListener);
        UiUtil.getView(rootView, R.id.lin_delete).setOnClickListener(mOnClickListener);
        UiUtil.getView(rootView, R.id.lin_copy).setOnClickListener(mOnClickListener);
        UiUtil.getView(rootView, R.id.lin_move).setOnClickListener(mOnClickListener);
        UiUtil.getView(rootView, R.id.lin_rename).setOnClickListener(mOnClickListener);

        // Rename is hidden in both branches; only the delete row depends on whether the item is a
        // folder.
        if (mIsDir) {
            UiUtil.setVisibilitySafe(rootView, R.id.lin_delete, View.GONE);
            UiUtil.setVisibilitySafe(rootView, R.id.lin_rename, View.GONE);
        } else {
            UiUtil.setVisibilitySafe(rootView, R.id.lin_delete, View.VISIBLE);
            UiUtil.setVisibilitySafe(rootView, R.id.lin_rename, View.GONE);
        }
        // Sort mode shows the three direction icons, then relabels the delete, move and copy rows
        // as sort by name, size and time.
        if (mShowIco) {
            UiUtil.setVisibilitySafe(rootView, R.id.iv_sortname, View.VISIBLE);
            UiUtil.setVisibilitySafe(rootView, R.id.iv_sortsize, View.VISIBLE);
            UiUtil.setVisibilitySafe(rootView, R.id.iv_sorttime, View.VISIBLE);
            setIco(rootView, mSortName, mSortSize, mSortTime);
            UiUtil.setText(rootView, R.id.tv_delete,
                    getResources().getString(R.string.operation_sort_name));
            UiUtil.setText(rootView, R.id.tv_move,
                    getResources().getString(R.string.operation_sort_size));
            UiUtil.setText(rootView, R.id.tv_copy,
                    getResources().getString(R.string.operation_sort_time));
            // 目前不显示 重命名
            UiUtil.getView(rootView, R.id.lin_rename).setVisibility(View.GONE);
            UiUtil.getView(rootView, R.id.last_divide).setVisibility(View.GONE);
        }

        // With a null or empty title, the text that the layout gives tv_title stays.
        if (!TextUtils.isEmpty(mTitle)) {
            UiUtil.setText(rootView, R.id.tv_title, mTitle);
        }
        return rootView;
    }

    /**
     * Each icon's drawable comes from its direction flag, and the active attribute gets the
     * pressed variant. For example, with mShowIcoSortSize true and size false, iv_sortsize gets
     * kb_ic_sort_size_des_pressed while name and time get plain icons. If no flag is set, all
     * three icons are plain.
     */
    private void setIco(View rootView, boolean name, boolean size, boolean time) {
        if (mShowIcoSortName) {
            // In this branch, true maps name to the descending pressed icon and false to the
            // ascending one, while the other branches map true to ascending.
            UiUtil.getView(rootView, R.id.iv_sortname).setBackgroundResource(
                    name ? R.drawable.kb_ic_sort_name_des_pressed
                            : R.drawable.kb_ic_sort_name_asc_pressed);
            UiUtil.getView(rootView, R.id.iv_sortsize).setBackgroundResource(
                    size ? R.drawable.kb_ic_sort_size_asc : R.drawable.kb_ic_sort_size_des);
            UiUtil.getView(rootView, R.id.iv_sorttime).setBackgroundResource(
                    time ? R.drawable.kb_ic_sort_time_asc : R.drawable.kb_ic_sort_time_des);
        } else if (mShowIcoSortSize) {
            UiUtil.getView(rootView, R.id.iv_sortname).setBackgroundResource(
                    name ? R.drawable.kb_ic_sort_name_asc : R.drawable.kb_ic_sort_name_des);
            UiUtil.getView(rootView, R.id.iv_sortsize).setBackgroundResource(
                    size ? R.drawable.kb_ic_sort_size_asc_pressed
                            : R.drawable.kb_ic_sort_size_des_pressed);
            UiUtil.getView(rootView, R.id.iv_sorttime).setBackgroundResource(
                    time ? R.drawable.kb_ic_sort_time_asc : R.drawable.kb_ic_sort_time_des);
        } else if (mShowIcoSortTime) {
            UiUtil.getView(rootView, R.id.iv_sortname).setBackgroundResource(
                    name ? R.drawable.kb_ic_sort_name_asc : R.drawable.kb_ic_sort_name_des);
            UiUtil.getView(rootView, R.id.iv_sortsize).setBackgroundResource(
                    size ? R.drawable.kb_ic_sort_size_asc : R.drawable.kb_ic_sort_size_des);
            UiUtil.getView(rootView, R.id.iv_sorttime).setBackgroundResource(
                    time ? R.drawable.kb_ic_sort_time_asc_pressed
                            : R.drawable.kb_ic_sort_time_des_pressed);
        } else {
            UiUtil.getView(rootView, R.id.iv_sortname).setBackgroundResource(
                    name ? R.drawable.kb_ic_sort_name_asc : R.drawable.kb_ic_sort_name_des);
            UiUtil.getView(rootView, R.id.iv_sortsize).setBackgroundResource(
                    size ? R.drawable.kb_ic_sort_size_asc : R.drawable.kb_ic_sort_size_des);
            UiUtil.getView(rootView, R.id.iv_sorttime).setBackgroundResource(
                    time ? R.drawable.kb_ic_sort_time_asc : R.drawable.kb_ic_sort_time_des);
        }

    }

    /**
     * dismiss runs before dispatch, so the callback sees the dialog already closing. In sort mode,
     * lin_delete, lin_move and lin_copy send SORTNAME, SORTSIZE and SORTTIME with only that
     * attribute's flag true; for example, lin_move gives (SORTSIZE, false, true, false). Otherwise
     * the same rows send DELETE, MOVE and COPY.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dismiss();
            switch (v.getId()) {
            case R.id.lin_rename:
                contextMenuOperate(RENAME);
                break;
            case R.id.lin_delete:
                if (mShowIco) {
                    mShowIcoSortName = true;
                    mShowIcoSortSize = false;
                    mShowIcoSortTime = false;
                    sortMenuOperate(SORTNAME, true, false, false);
                } else {
                    contextMenuOperate(DELETE);
                }
                break;
            case R.id.lin_move:
                if (mShowIco) {
                    mShowIcoSortName = false;
                    mShowIcoSortSize = true;
                    mShowIcoSortTime = false;
                    sortMenuOperate(SORTSIZE, false, true, false);
                } else {
                    contextMenuOperate(MOVE);
                }
                break;
            case R.id.lin_copy:
                if (mShowIco) {
                    mShowIcoSortName = false;
                    mShowIcoSortSize = false;
                    mShowIcoSortTime = true;
                    sortMenuOperate(SORTTIME, false, false, true);
                } else {
                    contextMenuOperate(COPY);
                }
                break;

            default:
                break;
            }
        }
    };

    private void contextMenuOperate(String functionString) {
        if (mCallBack != null) {
            mCallBack.onContextMenuDialogCallBack(functionString);
        }
    }

    private void sortMenuOperate(String functionString, boolean sortName, boolean sortSize,
            boolean sortTime) {
        if (mCallBack != null) {
            mCallBack.onSortMenudialogCallBack(functionString, sortName, sortSize, sortTime);
        }
    }
}
