/*
 * Builds a custom dialog from one layout that is inflated once in the constructor and installed in
 * onCreate, so every setter can run before show(). Each title, icon, message, button, custom view
 * or list part stays hidden until its setter reveals it. The three buttons share one click
 * handler: it reports the matching BUTTON_ constant to the stored listener and then dismisses.
 * Each list setter records the list type first and then builds an inner adapter. That adapter
 * reads the type to pick a row layout and allocates the shared checked array. Item clicks update
 * that array, notify the caller and redraw the rows.
 */
package com.nornevik.wp.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nornevik.wp.R;
import com.nornevik.wp.activity.uiutilities.UiUtilities;

/**
 * 个性化的Dialog
 */
public class NornevikDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * List modes. Their numeric order matters because row binding treats any value above
     * LIST_TYPE_NORMAL as a checkable row.
     */
    private static final int LIST_TYPE_NORMAL = 1;
    private static final int LIST_TYPE_SINGLE = 2;
    private static final int LIST_TYPE_MULTIPLY = 3;

    /**
     * Every list setter sets this before calling createListView, because the adapter constructor
     * reads it to choose the row layout. It stays zero until a list setter runs.
     */
    private int mListType;

    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;
    private DialogInterface.OnClickListener neutralListener;
    /**
     * All three list modes share this listener, and onItemClick passes it the clicked position as
     * its which argument.
     */
    private DialogInterface.OnClickListener listListener;

    private TextView textTitle;
    private TextView textMessage;
    private Button btnPositive;
    private Button btnNegative;
    private Button btnNeutral;
    private ListView listView;
    private ImageView imageTitle;
    private ImageView ivDivideNegative;
    private ImageView ivDivideNeutarl;

    private LayoutInflater mLayoutInflater;
    private ListAdapter mListAdapter;
    /**
     * Holds the latest view passed to setView; findViewById searches only this view, not the
     * dialog's own layout.
     */
    private View mContentView;
    private View mDialogView;

    public NornevikDialog(Context context) {
        super(context);
        mLayoutInflater = LayoutInflater.from(context);
        initView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mDialogView);
    }

    /**
     * Looks up the fixed parts of the layout once, and every setter writes into these references
     * afterwards.
     */
    private void initView() {
        mDialogView = LayoutInflater.from(getContext()).inflate(
                R.layout.kb_dialog, null);
        imageTitle = (ImageView) UiUtilities.getView(mDialogView,
                R.id.dialog_title_image);
        textTitle = (TextView) UiUtilities.getView(mDialogView,
                R.id.dialog_title_text);
        textMessage = (TextView) UiUtilities.getView(mDialogView,
                R.id.dialog_message_text);
        btnPositive = (Button) UiUtilities.getView(mDialogView,
                R.id.dialog_button_positive);
        btnNegative = (Button) UiUtilities.getView(mDialogView,
                R.id.dialog_button_negative);
        btnNeutral = (Button) UiUtilities.getView(mDialogView,
                R.id.dialog_button_neutarl);

        ivDivideNeutarl = (ImageView) UiUtilities.getView(mDialogView,
                R.id.iv_divide_dialog_neutarl);
        ivDivideNegative = (ImageView) UiUtilities.getView(mDialogView,
                R.id.iv_divide_dialog_negative);

        // All three buttons go to onClick, which tells them apart by view id.
        btnPositive.setOnClickListener(this);
        btnNegative.setOnClickListener(this);
        btnNeutral.setOnClickListener(this);
    }

    /**
     * Writes into the layout's own title text view and reveals it, instead of setting the window
     * title.
     */
    @Override
    public void setTitle(int id) {
        textTitle.setText(id);
        textTitle.setVisibility(View.VISIBLE);
    }

    public void setTitle(String title) {
        textTitle.setText(title);
        textTitle.setVisibility(View.VISIBLE);
    }

    public void setIcon(int id) {
        imageTitle.setImageResource(id);
        imageTitle.setVisibility(View.VISIBLE);
    }

    public void setIcon(Bitmap bitmap) {
        imageTitle.setImageBitmap(bitmap);
        imageTitle.setVisibility(View.VISIBLE);
    }

    public void setMessage(int id) {
        textMessage.setText(id);
        textMessage.setVisibility(View.VISIBLE);
    }

    public void setMessage(String msg) {
        textMessage.setText(msg);
        textMessage.setVisibility(View.VISIBLE);
    }

    /**
     * Stores the listener and reveals the button. Unlike the negative and neutral setters, this
     * one shows no divider.
     */
    public void setPositiveButton(int text, DialogInterface.OnClickListener listener) {
        positiveListener = listener;
        btnPositive.setText(text);
        btnPositive.setVisibility(View.VISIBLE);
    }

    public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        positiveListener = listener;
        btnPositive.setText(text);
        btnPositive.setVisibility(View.VISIBLE);
    }

    public void setNegativeButton(int text, DialogInterface.OnClickListener listener) {
        negativeListener = listener;
        btnNegative.setText(text);
        btnNegative.setVisibility(View.VISIBLE);
        // Reveals the divider paired with this button; it stays hidden when no negative button is
        // set.
        ivDivideNegative.setVisibility(View.VISIBLE);
    }

    public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        negativeListener = listener;
        btnNegative.setText(text);
        btnNegative.setVisibility(View.VISIBLE);
        ivDivideNegative.setVisibility(View.VISIBLE);
    }

    public void setNeutralButton(int text, DialogInterface.OnClickListener listener) {
        neutralListener = listener;
        btnNeutral.setText(text);
        btnNeutral.setVisibility(View.VISIBLE);
        ivDivideNeutarl.setVisibility(View.VISIBLE);
    }

    public void setNeutralButton(String text, DialogInterface.OnClickListener listener) {
        neutralListener = listener;
        btnNeutral.setText(text);
        btnNeutral.setVisibility(View.VISIBLE);
        ivDivideNeutarl.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Each branch calls the listener only if one was set and dismisses either way, so a button
        // with a null listener still closes the dialog.
        switch (v.getId()) {
            case R.id.dialog_button_positive:
                if (positiveListener != null) {
                    positiveListener.onClick(this, BUTTON_POSITIVE);
                }
                dismiss();
                break;
            case R.id.dialog_button_neutarl:
                if (neutralListener != null) {
                    neutralListener.onClick(this, BUTTON_NEUTRAL);
                }
                dismiss();
                break;
            case R.id.dialog_button_negative:
                if (negativeListener != null) {
                    negativeListener.onClick(this, BUTTON_NEGATIVE);
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Inflates with a null parent, so the layout params on the resource's root are not applied
     * before the view is added.
     */
    public void setView(int layoutResID) {
        View contentView = mLayoutInflater.inflate(layoutResID, null);
        setView(contentView);
    }

    /**
     * Appends to the content container, so calling setView twice shows both views; mContentView
     * keeps only the latest one, for findViewById.
     */
    public void setView(View contentView) {
        mContentView = contentView;
        LinearLayout sLinearLayout = (LinearLayout) UiUtilities.getView(
                mDialogView, R.id.dialog_content_view);
        sLinearLayout.setVisibility(View.VISIBLE);
        sLinearLayout.addView(mContentView);
    }

    /**
     * Sets the list type before building the list, so the adapter picks the plain row layout.
     */
    public void setItems(int itemsId, DialogInterface.OnClickListener listener) {
        listListener = listener;
        mListType = LIST_TYPE_NORMAL;
        createListView(itemsId, null);
    }

    public void setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
        listListener = listener;
        mListType = LIST_TYPE_NORMAL;
        createListView(0, items);
    }

    /**
     * createListView must run first because the adapter constructor allocates checked with one
     * false flag per row. An out-of-range checkedItem, such as -1, leaves every row unchecked.
     */
    public void setSingleChoiceItems(int itemsId, int checkedItem,
            DialogInterface.OnClickListener listener) {
        listListener = listener;
        mListType = LIST_TYPE_SINGLE;
        createListView(itemsId, null);
        if (checkedItem >= 0 && checkedItem < checked.length) {
            checked[checkedItem] = true;
        }
    }

    public void setSingleChoiceItems(CharSequence[] items, int checkedItem,
            DialogInterface.OnClickListener listener) {
        listListener = listener;
        mListType = LIST_TYPE_SINGLE;
        createListView(0, items);
        if (checkedItem >= 0 && checkedItem < checked.length) {
            checked[checkedItem] = true;
        }
    }

    /**
     * When checkedItems has exactly one flag per row, the dialog keeps that array itself, so later
     * clicks toggle the caller's array. A null or wrong-length array leaves all rows unchecked.
     */
    public void setMultiChoiceItems(int itemsId, boolean[] checkedItems,
            DialogInterface.OnClickListener listener) {
        listListener = listener;
        mListType = LIST_TYPE_MULTIPLY;
        createListView(itemsId, null);
        if (checkedItems != null && checkedItems.length == checked.length) {
            checked = checkedItems;
        }
    }

    public void setMultiChoiceItems(CharSequence[] items,
            boolean[] checkedItems, DialogInterface.OnClickListener listener) {
        listListener = listener;
        mListType = LIST_TYPE_MULTIPLY;
        createListView(0, items);
        if (checkedItems != null && checkedItems.length == checked.length) {
            checked = checkedItems;
        }
    }

    /**
     * Replaces any earlier adapter and checked array. itemsId is read only when items is null.
     */
    private void createListView(int itemsId, CharSequence[] items) {
        mListAdapter = new ListAdapter(getContext(), itemsId, items);
        listView = (ListView) UiUtilities.getView(mDialogView,
                R.id.dialog_listview);
        listView.setAdapter(mListAdapter);
        listView.setOnItemClickListener(this);
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * Searches the view given to setView, not the dialog's built-in layout, so the title, buttons
     * and list cannot be found through this method.
     */
    @Override
    public View findViewById(int resId) {
        return UiUtilities.getView(mContentView, resId);
    }

    /**
     * An inner class, so that it can read mListType and write the outer checked array.
     */
    class ListAdapter extends BaseAdapter {

        private Context mContext;
        private LayoutInflater mInflater;
        private CharSequence[] mItems;
        private int listItemLayout;
        private TextView mTextView;

        public ListAdapter(Context context, int itemsId, CharSequence[] items) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
            // A non-null items array takes precedence; otherwise itemsId must name a string-array
            // resource.
            if (items == null) {
                mItems = mContext.getResources().getStringArray(itemsId);
            } else {
                mItems = items; 
            }
            // There is one flag per row and all start false; the choice setters then apply the
            // caller's initial selection.
            checked = new boolean[mItems.length];
            // Any unknown type falls back to the plain row layout.
            switch (mListType) {
                case LIST_TYPE_NORMAL:
                    listItemLayout = R.layout.kb_dialog_select_item;
                    break;
                case LIST_TYPE_SINGLE:
                    listItemLayout = R.layout.kb_dialog_select_singlechoice;
                    break;
                case LIST_TYPE_MULTIPLY:
                    listItemLayout = R.layout.kb_dialog_select_multichoice;
                    break;
                default:
                    listItemLayout = R.layout.kb_dialog_select_item;
                    break;
            }
        }

        @Override
        public int getCount() {
            return mItems.length;
        }

        @Override
        public Object getItem(int position) {
            return mItems[position];
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; onItemClick works from the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses recycled rows. The text and check state are set again on every call, so a
            // recycled row shows nothing from its previous item.
            if (convertView == null) {
                convertView = mInflater.inflate(listItemLayout, null);
            }
            mTextView = ((TextView) convertView.findViewById(android.R.id.text1));
            mTextView.setText(mItems[position]);
            // Single and multiple modes both exceed LIST_TYPE_NORMAL, so their row layouts must
            // put a CheckedTextView at android.R.id.text1 for this cast.
            if (mListType > LIST_TYPE_NORMAL) {
                ((CheckedTextView) mTextView).setChecked(checked[position]);
            }
            return convertView;
        }
    }

    /**
     * Updates checked, then calls the listener, then redraws, so the listener already sees the new
     * state. In single mode with [false, true, false], a click on row 0 gives [true, false,
     * false], while a click on row 1 changes nothing. In multiple mode the clicked flag flips. In
     * a plain list the array is left alone.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position,
            long id) {
        if (mListType == LIST_TYPE_SINGLE) {
            if (!checked[position]) {
                clearChecked();
                checked[position] = true;
            }
        } else if(mListType == LIST_TYPE_MULTIPLY){
            checked[position] = checked[position] ? false : true;
        }
        listListener.onClick(this, position);
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * Holds one flag per list row, allocated by the adapter constructor; it is null until a list
     * setter has run.
     */
    private boolean[] checked;

    /**
     * Single-choice clicks call this before setting one flag, so at most one row is checked
     * afterwards.
     */
    void clearChecked() {
        for (int i = 0; i < checked.length; i++) {
            checked[i] = false;
        }
    }

}
