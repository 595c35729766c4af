package com.nornevik.wp.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nornevik.android.library.legacy.sharepreference.BisonVersionPreference;
import com.nornevik.android.library.legacy.util.Common;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.fragment.dialog.AddtoAlbumDialogFragment;
import com.nornevik.wp.activity.fragment.dialog.NornevikCustomListDialog;
import com.nornevik.wp.activity.fragment.dialog.ShareTemplateDialogFragment;
import com.nornevik.wp.activity.fragment.dialog.UploadDialogFragment;
import com.nornevik.wp.activity.uiutilities.UiUtilities;

/**
 * Builds a plain Dialog around kb_alert_dialog. Each setter changes that dialog at once, and this
 * object is the click listener for the buttons, the back views and the list or grid items.
 */
public class NornevikAlertDialogBuilder implements View.OnClickListener, AdapterView.OnItemClickListener{
	private Dialog mAlertDialog;
	private Context mContext;
	private View mMainView;
	private ImageView mIcon;
	private FrameLayout mCustomView;
	private DialogInterface.OnClickListener mPositiveListener;
    private DialogInterface.OnClickListener mNegativeListener;
    private DialogInterface.OnClickListener mNeutralListener;
    private DialogInterface.OnClickListener mListClickListener;
    private DialogInterface.OnMultiChoiceClickListener mMulListClickListener;
    private DialogInterface.OnClickListener mGridClickListener;
    private static final int LIST_TYPE_SINGLE = 1;
    private static final int LIST_TYPE_MULTIPLY = 2;
    private static final int GRID_TYPE_SINGLE = 3;
    private int mListType;
    private int mGridType;
    private boolean[] mCheckedItems;
    private int mCheckedItem;
    private View mSahreView;
    private View mContentView;
	
	public NornevikAlertDialogBuilder(Context context) {
        mContext = context;
        mMainView = View.inflate(mContext, R.layout.kb_alert_dialog, null);
        mIcon = (ImageView) UiUtilities.getView(mMainView, R.id.icon);
        mCustomView = (FrameLayout) UiUtilities.getView(mMainView, R.id.custom);
        // Only this constructor looks up contentPanel. For dialogs built with the themed
        // constructor, mContentView stays null and setAttributes leaves the panel as it is.
        mContentView = UiUtilities.getView(mMainView, R.id.contentPanel);
        UiUtilities.getView(mMainView, R.id.button1).setOnClickListener(this);
        UiUtilities.getView(mMainView, R.id.button2).setOnClickListener(this);
        UiUtilities.getView(mMainView, R.id.button3).setOnClickListener(this);
        // -1 is MATCH_PARENT for both width and height.
        ViewGroup.LayoutParams slparams = new ViewGroup.LayoutParams(-1, -1);
        mAlertDialog = new Dialog(mContext, R.style.Theme_Nornevik_Light_Dialog);
        mAlertDialog.setContentView(mMainView, slparams);
    }
	
	public NornevikAlertDialogBuilder(Context context, int theme) {
        mContext = context;
        mMainView = View.inflate(mContext, R.layout.kb_alert_dialog, null);
        mIcon = (ImageView) UiUtilities.getView(mMainView, R.id.icon);
        mCustomView = (FrameLayout) UiUtilities.getView(mMainView, R.id.custom);
        UiUtilities.getView(mMainView, R.id.button1).setOnClickListener(this);
        UiUtilities.getView(mMainView, R.id.button2).setOnClickListener(this);
        UiUtilities.getView(mMainView, R.id.button3).setOnClickListener(this);
        ViewGroup.LayoutParams slparams = new ViewGroup.LayoutParams(-1, -1);
        mAlertDialog = new Dialog(mContext, theme);
        mAlertDialog.setContentView(mMainView, slparams);
    }
	
	public NornevikAlertDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener) {
        mAlertDialog.setOnCancelListener(listener);
        return this;
    }

    public NornevikAlertDialogBuilder setTitle(int textResId) {
    	return setTitle(mContext.getString(textResId));
    }

    public NornevikAlertDialogBuilder setTitle(CharSequence text) {
    	// The title panel is made visible only when a title is set.
    	UiUtilities.setVisibilitySafe(mMainView, R.id.topPanel, View.VISIBLE);
    	UiUtilities.setText(mMainView, R.id.alertTitle, text);
        return this;
    }

    public NornevikAlertDialogBuilder setMessage(int textResId) {
    	return setMessage(mContext.getString(textResId));
    }

    public NornevikAlertDialogBuilder setMessage(CharSequence text) {
    	TextView sTview = (TextView) UiUtilities.getView(mMainView, R.id.message);
    	UiUtilities.setVisibilitySafe(sTview, View.VISIBLE);
    	// The text is parsed as HTML, so '<' and '&' are read as markup, and links in it become
    	// clickable. setMessageSpan shows styled text as given without parsing.
    	sTview.setText(Html.fromHtml(text.toString()));
    	sTview.setMovementMethod(LinkMovementMethod.getInstance());
        return this;
    }
    
    public NornevikAlertDialogBuilder setMessageSpan(CharSequence text) {
    	TextView sTview = (TextView) UiUtilities.getView(mMainView, R.id.message);
    	UiUtilities.setVisibilitySafe(sTview, View.VISIBLE);
    	sTview.setText(text);
        return this;
    }

    
    public NornevikAlertDialogBuilder setIcon(int drawableResId) {
    	UiUtilities.setVisibilitySafe(mMainView, R.id.icon, View.VISIBLE);
    	mIcon.setImageResource(drawableResId);
        return this;
    }

    /**
     * Unlike setIcon(int), this does not change the icon's visibility.
     */
    public NornevikAlertDialogBuilder setIcon(Drawable icon) {
    	mIcon.setImageDrawable(icon);
        return this;
    }

    /**
     * Views are appended, not replaced. Every list, grid and version setter calls this, so calling
     * two of them stacks both views in the custom frame.
     */
    public NornevikAlertDialogBuilder setView(View view) {
    	if (mCustomView != null) {
    		mCustomView.addView(view);
    	}
        return this;
    }



    /**
     * Set a listener to be invoked when the positive button of the dialog is pressed.
     * @param textId The resource id of the text to display in the positive button
     * @param listener The {@link DialogInterface.OnClickListener} to use.
     *
     * @return This Builder object to allow for chaining of calls to set methods
     */
    public NornevikAlertDialogBuilder setPositiveButton(int textId,
            final DialogInterface.OnClickListener listener) {
        return setPositiveButton(mContext.getString(textId), listener);
    }

    /**
     * Set a listener to be invoked when the positive button of the dialog is pressed.
     * @param text The text to display in the positive button
     * @param listener The {@link DialogInterface.OnClickListener} to use.
     *
     * @return This Builder object to allow for chaining of calls to set methods
     */
    public NornevikAlertDialogBuilder setPositiveButton(CharSequence text,
            final DialogInterface.OnClickListener listener) {
    	// buttonPanel becomes visible with the first button set; no button setter hides it again.
    	UiUtilities.setVisibilitySafe(mMainView, R.id.buttonPanel, View.VISIBLE);
    	UiUtilities.setVisibilitySafe(mMainView, R.id.button1, View.VISIBLE);
    	UiUtilities.setText(mMainView, R.id.button1, text);
        mPositiveListener = listener;
        return this;
    }

    /**
     * Set a listener to be invoked when the negative button of the dialog is pressed.
     * @param textId The resource id of the text to display in the negative button
     * @param listener The {@link DialogInterface.OnClickListener} to use.
      *
     * @return This Builder object to allow for chaining of calls to set methods
     */
    public NornevikAlertDialogBuilder setNegativeButton(int textId,
            final DialogInterface.OnClickListener listener) {
        return setNegativeButton(mContext.getString(textId), listener);
    }

    /**
     * Set a listener to be invoked when the negative button of the dialog is pressed.
     * @param text The text to display in the negative button
     * @param listener The {@link DialogInterface.OnClickListener} to use.
     *
     * @return This Builder object to allow for chaining of calls to set methods
     */
    public NornevikAlertDialogBuilder setNegativeButton(CharSequence text,
            final DialogInterface.OnClickListener listener) {
    	UiUtilities.setVisibilitySafe(mMainView, R.id.buttonPanel, View.VISIBLE);
    	UiUtilities.setVisibilitySafe(mMainView, R.id.button3, View.VISIBLE);
    	UiUtilities.setVisibilitySafe(mMainView, R.id.divide3, View.VISIBLE);
    	UiUtilities.setText(mMainView, R.id.button3, text);
        mNegativeListener = listener;
        return this;
    }

    /**
     * Set a listener to be invoked when the neutral button of the dialog is pressed.
     * @param textId The resource id of the text to display in the neutral button
     * @param listener The {@link DialogInterface.OnClickListener} to use.
     *
     * @return This Builder object to allow for chaining of calls to set methods
     */
    public NornevikAlertDialogBuilder setNeutralButton(int textId,
            final DialogInterface.OnClickListener listener) {
        return setNeutralButton(mContext.getString(textId), listener);
    }

    /**
     * Set a listener to be invoked when the neutral button of the dialog is pressed.
     * @param text The text to display in the neutral button
     * @param listener The {@link DialogInterface.OnClickListener} to use.
     *
     * @return This Builder object to allow for chaining of calls to set methods
     */
    public NornevikAlertDialogBuilder setNeutralButton(CharSequence text,
            final DialogInterface.OnClickListener listener) {
    	UiUtilities.setVisibilitySafe(mMainView, R.id.buttonPanel, View.VISIBLE);
    	UiUtilities.setVisibilitySafe(mMainView, R.id.button2, View.VISIBLE);
    	UiUtilities.setVisibilitySafe(mMainView, R.id.divide2, View.VISIBLE);
    	UiUtilities.setText(mMainView, R.id.button2, text);
        mNeutralListener = listener;
        return this;
    }
    
    /**
     * Shows button3 and hides button1. onClick reports button3 as BUTTON_NEGATIVE through
     * mNegativeListener, and no listener is set here, so a tap only dismisses unless
     * setNegativeButton was also called. After the GONE then VISIBLE pair, buttonPanel ends
     * visible.
     */
    public void setOnlyNeutralButton(int textId) {
    	UiUtilities.setVisibilitySafe(mMainView, R.id.buttonPanel, View.GONE);
    	UiUtilities.setVisibilitySafe(mMainView, R.id.button1, View.GONE);
    	UiUtilities.setVisibilitySafe(mMainView, R.id.buttonPanel, View.VISIBLE);
    	UiUtilities.setVisibilitySafe(mMainView, R.id.button3, View.VISIBLE);
    	UiUtilities.setVisibilitySafe(mMainView, R.id.divide3, View.VISIBLE);
    	UiUtilities.setText(mMainView, R.id.button3, mContext.getString(textId));
    }
    
    /**
     * Acts on button3, the same view that setOnlyNeutralButton and setNegativeButton show.
     */
    public void setClickableNeutralButton(boolean clickable) {
    	UiUtilities.getView(mMainView, R.id.button3).setClickable(clickable);
    }

    /**
     * Set a list of items to be displayed in the dialog as the content, you will be notified of
     * the selected item via the supplied listener. The list will have a check mark displayed to
     * the right of the text for the checked item. Clicking on an item in the list will not
     * dismiss the dialog. Clicking on a button will dismiss the dialog.
     *
     * @param itemsId the resource id of an array i.e. R.array.foo
     * @param checkedItem specifies which item is checked. If -1 no items are checked.
     * @param listener notified when an item on the list is clicked.
     *
     * @return This Builder object to allow for chaining of calls to set methods
     */
    public NornevikAlertDialogBuilder setSingleChoiceItems(int itemsId, int checkedItem,
            final DialogInterface.OnClickListener listener) {
    	return setSingleChoiceItems(mContext.getResources().getStringArray(itemsId),
    			checkedItem, listener);
    }

    /**
     * Set a list of items to be displayed in the dialog as the content, you will be notified of
     * the selected item via the supplied listener. The list will have a check mark displayed to
     * the right of the text for the checked item. Clicking on an item in the list will not
     * dismiss the dialog. Clicking on a button will dismiss the dialog.
     *
     * @param items the items to be displayed.
     * @param checkedItem specifies which item is checked. If -1 no items are checked.
     * @param listener notified when an item on the list is clicked.
     *
     * @return This Builder object to allow for chaining of calls to set methods
     */
    public NornevikAlertDialogBuilder setSingleChoiceItems(CharSequence[] items, int checkedItem,
            final DialogInterface.OnClickListener listener) {
    	// Must come before new ListAdapter below, which picks its row layout from mListType.
    	mListType = LIST_TYPE_SINGLE;
    	mListClickListener = listener;
    	mCheckedItem = checkedItem;
    	ListView sListView = new ListView(mContext);
    	sListView.setAdapter(new ListAdapter(mContext, items));
    	sListView.setOnItemClickListener(this);
    	
    	setView(sListView);
        return this;
    }
    
    public NornevikAlertDialogBuilder setSingleChoiceItems(String title, BaseAdapter adapter,
            final DialogInterface.OnClickListener l) {
    	mListType = LIST_TYPE_SINGLE;
    	mListClickListener = l;
    	// Each call replaces mSahreView. The title and the back view come from kb_share_dialog.
    	mSahreView = View.inflate(mContext, R.layout.kb_share_dialog, null);
    	UiUtilities.setText(mSahreView, R.id.tv_title, title);
    	UiUtilities.getView(mSahreView, R.id.lin_back).setOnClickListener(this);
    	ListView sListView = (ListView) UiUtilities.getView(mSahreView, R.id.listView);
    	sListView.setAdapter(adapter);
    	sListView.setOnItemClickListener(this);
    	
    	setView(mSahreView);
        return this;
    }

    /**
     * Set a list of items to be displayed in the dialog as the content, you will be notified of
     * the selected item via the supplied listener. This should be an array type i.e. R.array.foo
     * The list will have a check mark displayed to the right of the text for each checked item.
     * Clicking on an item in the list will not dismiss the dialog. Clicking on a button will
     * dismiss the dialog.
     *
     * @param itemsId the resource id of an array i.e. R.array.foo
     * @param checkedItems specifies which items are checked. It must be exactly the same
     * length as the array of items.
     * @param listener notified when an item on the list is clicked.
     *
     * @return This Builder object to allow for chaining of calls to set methods
     */
    public NornevikAlertDialogBuilder setMultiChoiceItems(int itemsId, boolean[] checkedItems,
            final DialogInterface.OnMultiChoiceClickListener listener) {
    	return setMultiChoiceItems(mContext.getResources().getStringArray(itemsId),
    			checkedItems, listener);
    }

    /**
     * Set a list of items to be displayed in the dialog as the content, you will be notified of
     * the selected item via the supplied listener. The list will have a check mark displayed to
     * the right of the text for each checked item. Clicking on an item in the list will not
     * dismiss the dialog. Clicking on a button will dismiss the dialog.
     *
     * @param items the text of the items to be displayed in the list.
     * @param checkedItems specifies which items are checked. It must be exactly the same
     * length as the array of items.
     * @param listener notified when an item on the list is clicked.
     *
     * @return This Builder object to allow for chaining of calls to set methods
     */
    public NornevikAlertDialogBuilder setMultiChoiceItems(CharSequence[] items, 
    		boolean[] checkedItems,DialogInterface.OnMultiChoiceClickListener listener) {
    	// Must come before new ListAdapter below; if it were set afterwards, rows would use the
    	// single-choice layout.
    	mListType = LIST_TYPE_MULTIPLY;
    	mMulListClickListener = listener;
    	mCheckedItems = checkedItems;
    	ListView sListView = new ListView(mContext);
    	sListView.setAdapter(new ListAdapter(mContext, items));
    	sListView.setOnItemClickListener(this);
    	
    	setView(sListView);
        return this;
    }
    
    /**
     * The title is always the upload title resource; tapping a cell notifies and then dismisses.
     */
    public NornevikAlertDialogBuilder setGridViewItems(UploadDialogFragment.UploadAdapter adapter, final DialogInterface.OnClickListener l) {
    	mGridType = GRID_TYPE_SINGLE;
    	mGridClickListener = l;
    	View uploadView = View.inflate(mContext, R.layout.kb_upload_dialog, null);
    	UiUtilities.setText(uploadView, R.id.tv_title, mContext.getResources().getString(R.string.title_upload_dialog));
    	UiUtilities.getView(uploadView, R.id.lin_back).setOnClickListener(this);
        GridView sGridView = (GridView) UiUtilities.getView(uploadView, R.id.gridview);
        sGridView.setAdapter(adapter);
        sGridView.setOnItemClickListener(this);
        setView(uploadView);
        return this;
    }
    
    /**
     * Same behaviour as setGridViewItems, with the share template layout and title.
     */
    public NornevikAlertDialogBuilder setShareTemplateItems(ShareTemplateDialogFragment.ShareTemplateAdapter adapter, final DialogInterface.OnClickListener l) {
    	mGridType = GRID_TYPE_SINGLE;
    	mGridClickListener = l;
    	View uploadView = View.inflate(mContext, R.layout.kb_share_template_dialog, null);
    	UiUtilities.setText(uploadView, R.id.tv_title, mContext.getResources().getString(R.string.title_share_template_dialog));
    	UiUtilities.getView(uploadView, R.id.lin_back).setOnClickListener(this);
        GridView sGridView = (GridView) UiUtilities.getView(uploadView, R.id.gridview);
        sGridView.setAdapter(adapter);
        sGridView.setOnItemClickListener(this);
        setView(uploadView);
        return this;
    }

    /**
     * Tapping an album notifies without dismissing; only lin_back or a button closes the dialog.
     */
    public NornevikAlertDialogBuilder setAlbumItems(AddtoAlbumDialogFragment.AlbumsAdapter adapter, 
    		final DialogInterface.OnClickListener listener) {
    	mListType = LIST_TYPE_SINGLE;
    	mListClickListener = listener;
    	View addToAlbumsView = View.inflate(mContext, R.layout.kb_add_to_albums_dialog, null);
    	ListView sListView = (ListView) UiUtilities.getView(addToAlbumsView, R.id.listview);
    	sListView.setAdapter(adapter);
    	sListView.setOnItemClickListener(this);
    	UiUtilities.setText(addToAlbumsView, R.id.tv_title, mContext.getResources().getString(R.string.title_add_to_album));
    	UiUtilities.getView(addToAlbumsView, R.id.lin_back).setOnClickListener(this);
    	setView(addToAlbumsView);
    	return this;
    }
    
    /**
     * Reuses the album layout with a title supplied by the caller; taps do not dismiss.
     */
    public NornevikAlertDialogBuilder setCustomListItems(String title, NornevikCustomListDialog.CustomListAdapter adapter, 
    		final DialogInterface.OnClickListener listener) {
    	mListType = LIST_TYPE_SINGLE;
    	mListClickListener = listener;
    	View customListView = View.inflate(mContext, R.layout.kb_add_to_albums_dialog, null);
    	ListView sListView = (ListView) UiUtilities.getView(customListView, R.id.listview);
    	sListView.setAdapter(adapter);
    	sListView.setOnItemClickListener(this);
    	UiUtilities.setText(customListView, R.id.tv_title, title);
    	UiUtilities.getView(customListView, R.id.lin_back).setOnClickListener(this);
    	setView(customListView);
    	return this;
    }
    
    /**
     * Type 0 shows the attention text, the version line and the change log. Type 1 shows the
     * version line and change log plus an ignore checkbox. Any other type adds the view with none
     * of these made visible.
     */
    public NornevikAlertDialogBuilder setUpdateVersion(int type) {
    	View view = View.inflate(mContext, R.layout.kb_bison_version_dialog, null);
    	BisonVersionPreference preference = BisonVersionPreference.getInstance();
    	switch (type) {
    	case 0:
    		UiUtilities.setVisibilitySafe(view, R.id.kb_tv_attention, View.VISIBLE);
    		UiUtilities.setVisibilitySafe(view, R.id.kb_tv_version_up_version, View.VISIBLE);
    		UiUtilities.setVisibilitySafe(view, R.id.kb_tv_version_up_chang, View.VISIBLE);
    		UiUtilities.setText(view, R.id.kb_tv_version_up_version, 
    				String.format(mContext.getString(R.string.bison_veision_upgrade), preference.getVersionName()));
    		UiUtilities.setText(view, R.id.kb_tv_version_up_chang, preference.getChangLog());
    		break;
    	case 1:
    		UiUtilities.setVisibilitySafe(view, R.id.kb_ll_update_ignore, View.VISIBLE);
    		CheckBox checkBox = (CheckBox) UiUtilities.getView(view, R.id.kb_cb_update_ignore);
    		// The box is the inverse of the next-recommend flag: checked means no recommendation
    		// next time. Each toggle writes the flag immediately.
    		checkBox.setChecked(!BisonVersionPreference.getInstance().isNextRecommend());
    		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					BisonVersionPreference.getInstance().setNextRecommend(!isChecked);
				}
			});
    		UiUtilities.setVisibilitySafe(view, R.id.kb_tv_version_up_version, View.VISIBLE);
    		UiUtilities.setVisibilitySafe(view, R.id.kb_tv_version_up_chang, View.VISIBLE);
    		UiUtilities.setText(view, R.id.kb_tv_version_up_version, 
    				String.format(mContext.getString(R.string.bison_veision_upgrade), preference.getVersionName()));
    		UiUtilities.setText(view, R.id.kb_tv_version_up_chang, preference.getChangLog());
    		break;
    	default:
    		break;
    	}
    	setView(view);
    	return this;
    }
    
    /**
     * Same as setCustomListItems but accepts any BaseAdapter.
     */
    public NornevikAlertDialogBuilder setItems(BaseAdapter adapter, String title, 
    		final DialogInterface.OnClickListener listener) {
    	mListType = LIST_TYPE_SINGLE;
    	mListClickListener = listener;
    	View listView = View.inflate(mContext, R.layout.kb_add_to_albums_dialog, null);
    	ListView sListView = (ListView) UiUtilities.getView(listView, R.id.listview);
    	sListView.setAdapter(adapter);
    	sListView.setOnItemClickListener(this);
    	UiUtilities.setText(listView, R.id.tv_title, title);
    	UiUtilities.getView(listView, R.id.lin_back).setOnClickListener(this);
    	setView(listView);
    	return this;
    }

    /**
     * Returns the {@link Dialog} configured by this builder. It does not
     * {@link Dialog#show()} the dialog.
     */
    public Dialog create() {
        // Returns the same instance on every call. Setters apply their changes directly to it, so
        // calls made after create() still affect the dialog.
        return mAlertDialog;
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Once any grid setter has run, mGridType stays GRID_TYPE_SINGLE for this builder, so grid
		// handling wins over any list also set. Grid taps notify and then dismiss, while list taps
		// never dismiss. The listener for the active mode must be non-null.
		if (mGridType == GRID_TYPE_SINGLE){
			mGridClickListener.onClick(mAlertDialog, position);
			mAlertDialog.dismiss();
		} else {
			if (mListType == LIST_TYPE_SINGLE) {
				mListClickListener.onClick(mAlertDialog, position);
			} else {
				// This toggles the caller's own array, because mCheckedItems holds the same
				// reference. The adapter is refreshed before the listener runs, so the check mark
				// already shows the new state. An array shorter than the item list throws
				// ArrayIndexOutOfBoundsException here and in getView.
				mCheckedItems[position] = !mCheckedItems[position];
				((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
				mMulListClickListener.onClick(mAlertDialog, position, mCheckedItems[position]);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Every click routed here dismisses first, so button listeners run after the dialog is
		// gone. The lin_back views of the list and grid layouts match no case below and only close
		// the dialog.
		mAlertDialog.dismiss();
		mAlertDialog.onDetachedFromWindow();
		switch (v.getId()) {
		// Button ids map as button1 positive, button2 neutral and button3 negative.
		case R.id.button1:
			if (mPositiveListener != null) {
				mPositiveListener.onClick(mAlertDialog, DialogInterface.BUTTON_POSITIVE);
			}
			break;
		case R.id.button2:
			if (mNeutralListener != null) {
				mNeutralListener.onClick(mAlertDialog, DialogInterface.BUTTON_NEUTRAL);
			}
			break;
		case R.id.button3:
			if (mNegativeListener != null) {
				mNegativeListener.onClick(mAlertDialog, DialogInterface.BUTTON_NEGATIVE);
			}
			break;
		}
		
	}
	
	public NornevikAlertDialogBuilder setAttributes(Display d) {
        WindowManager.LayoutParams p = mAlertDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        // For a 1280x720 display this gives a height of 1024 and a width of 684. The int cast
        // truncates any fraction.
        p.height = (int) (d.getHeight() * 0.8); // 高度设置为屏幕的0.8
        p.width = (int) (d.getWidth() * 0.95); // 宽度设置为屏幕的0.95
        if (mContentView != null) {
        	mContentView.setVisibility(View.GONE);
        }
        mAlertDialog.getWindow().setAttributes(p); // 设置生效
        return this;
    }
	
	class ListAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;
		private CharSequence[] mItems;
		private int listItemLayout;
		private TextView mTextView; 
		
		public ListAdapter(Context context, CharSequence[] items) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
			mItems = items;
			// The row layout is chosen from the builder's mListType when the adapter is built, so
			// mListType must be set before the adapter is created. Any other value falls back to
			// the single-choice layout.
			switch (mListType) {
			case LIST_TYPE_SINGLE:
				listItemLayout = R.layout.kb_dialog_select_singlechoice;
				break;
			case LIST_TYPE_MULTIPLY:
				listItemLayout = R.layout.kb_dialog_select_multichoice;
				break;
			default:
				listItemLayout = R.layout.kb_dialog_select_singlechoice;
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
			// Every row reports id 0, so listeners must rely on the position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The 10dp padding on each side is applied only when a row is inflated; recycled rows
			// keep it.
			if (convertView == null) {
				convertView = mInflater.inflate(listItemLayout, null);
				convertView.setPadding(Common.dip2px(mContext, 10), 0, 
						Common.dip2px(mContext, 10), 0);
			}
			mTextView = (TextView) convertView.findViewById(android.R.id.text1);
			mTextView.setText(mItems[position]);
			// Single mode checks only the row whose position equals mCheckedItem, so -1 checks
			// none. Item clicks do not change mCheckedItem, so the check mark stays where the
			// caller put it. The row layout must supply android.R.id.text1 as a CheckedTextView,
			// or the cast fails.
			if (mListType == LIST_TYPE_SINGLE) {
				((CheckedTextView) mTextView).setChecked(position == mCheckedItem);
			} else {
				((CheckedTextView) mTextView).setChecked(mCheckedItems[position]);
			}
			return convertView;
		}
		
	}
}
