/*
 * Lets the user pick contacts from a searchable list and hands the chosen ones back to the calling
 * activity. onCreate wires the views, reads the operation type and starts loadContactList in the
 * background. On completion, recently used contacts and the loaded entries are added to the
 * adapter and an unfiltered pass runs. Every filter completion dismisses the progress dialog and
 * posts to MyHandler, which toggles between the list and the no-data text. Row taps toggle
 * membership in the adapter's selected list, and typing clears the selection and refilters.
 * Tapping the add area returns the selection with RESULT_OK.
 */
package com.nornevik.wp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.nornevik.android.library.legacy.sharepreference.UserInfoPreference;
import com.nornevik.android.library.legacy.util.ContactsEntry;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.adapter.ContactsListAdapter;
import com.nornevik.wp.activity.uiutilities.UiUtilities;
import com.nornevik.wp.util.ContactsUtil;

import java.util.ArrayList;

public class SelectContactsList extends ActivityFragmentLoginBase implements View.OnClickListener,
		AdapterView.OnItemClickListener, TextWatcher {
	/**
	 * Stays 0 when the launching intent has no "type" extra. It is passed to both the contact
	 * loader and addLastUseContacts.
	 */
	private int op_type = 0;
	private ListView mListView;
	private ContactsListAdapter mAdapter;
	private loadContactList mloadContactList;
	private MyHandler mHandler;
	private EditText text_search;
	private ImageView clearText;
	private TextView text_nodata;
	private UserInfoPreference mUserInfoPref;
	private RelativeLayout mRelativeLayout;
	private TextView mTvTitle;

	/**
	 * Only builds the intent. The selection set in setResult reaches the caller only if it starts
	 * this intent for a result.
	 */
	public static Intent actionSelectContact(Context context, int op_type) {
		Intent sIntent = new Intent(context, SelectContactsList.class);
		sIntent.putExtra("type", op_type);

		return sIntent;
	}

	@Override
	protected boolean checkWrappingSliding() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUserInfoPref = NornevikAppRuntime.getInstance().getUserInfoPreference();
		setContentView(R.layout.kb_select_contacts);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setCustomView(R.layout.kb_selectcontacts_custom_actionbar);
		controlInit();
		// The type is read before the task starts because doInBackground reads op_type.
		op_type = getIntent().getIntExtra("type", 0);
		mHandler = new MyHandler();
		mloadContactList = new loadContactList();
		mloadContactList.execute();
	}

	private void controlInit() {
		mRelativeLayout = (RelativeLayout) UiUtilities.getView(this, R.id.rela_add);
		mRelativeLayout.setOnClickListener(this);
		mTvTitle = (TextView) UiUtilities.getView(this, R.id.tv_title_selectedcount);
		text_search = (EditText) UiUtilities.getView(this, R.id.select_contact_search);
		text_search.addTextChangedListener(this);
		clearText = (ImageView) UiUtilities.getView(this, R.id.select_contact_img_delete);
		clearText.setOnClickListener(this);
		text_nodata = (TextView) UiUtilities.getView(this, R.id.text_contacts_no_data);
		mAdapter = new ContactsListAdapter(this, R.layout.kb_select_contacts_item, 1);
		mListView = (ListView) findViewById(R.id.list_contacts);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling a running AsyncTask means onPostExecute is not called, so the adapter is not
		// filled after the screen is gone.
		if (mloadContactList != null) {
			mloadContactList.cancelLoadContacts();
		}
	}

	/**
	 * Created in onCreate, so it is bound to the main thread's looper and handleMessage runs on
	 * the UI thread. DIALOG_LOAD_CONTACTS and 0 fall through to the default case and do nothing.
	 */
	class MyHandler extends Handler {
		public static final int HANDLER_IS_NO_DATA = 2;
		public static final int DIALOG_LOAD_CONTACTS = 1;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLER_IS_NO_DATA:
				showNoDataText();
				break;
			case 0:
			default:
				break;
			}
		}
	}

	private void showNoDataText() {
		int contactsCount = mAdapter.getCount();
		// For example, a query matching no contacts leaves a count of 0, which hides the list and
		// shows the no-data text.
		if (contactsCount == 0) {
			mListView.setVisibility(View.GONE);
			text_nodata.setVisibility(View.VISIBLE);
		} else {
			mListView.setVisibility(View.VISIBLE);
			text_nodata.setVisibility(View.GONE);
		}
	}

	class loadContactList extends AsyncTask<String, String, ArrayList<ContactsEntry>> {
		ContactsUtil sContactsUtil;

		@Override
		protected ArrayList<ContactsEntry> doInBackground(String... filename) {
			showProgressDialog(R.string.progress_load_contacts);
			// Kept in a field so that cancelLoadContacts can stop the loader's own work, not just
			// the task.
			sContactsUtil = new ContactsUtil();
			return sContactsUtil.loadContacts(op_type, SelectContactsList.this);
		}

		public void cancelLoadContacts() {
			if (sContactsUtil != null) {
				sContactsUtil.cancel();
			}
			// cancel(true) is only requested while the task is running and may interrupt its
			// background thread.
			if (getStatus() == Status.RUNNING) {
				cancel(true);
			}
		}

		@Override
		protected void onPostExecute(ArrayList<ContactsEntry> result) {

			// Last-used contacts from the stored user info are added before the freshly loaded
			// list. A filter with a null constraint then runs, and its listener triggers the
			// empty-state check.
			if (result != null && mAdapter != null) {
				mAdapter.addLastUseContacts(mUserInfoPref.getUserInfo().getContacts(), op_type);
				mAdapter.addAllItems(result);
				mAdapter.getFilter().filter(null, new MyFilterListener());
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_contact_img_delete:
			text_search.setText("");
			break;
		case R.id.rela_add:
			setResult();
			break;
		default:
			break;
		}
	}

	private void setResult() {
		Bundle sBundle = new Bundle();
		sBundle.putParcelableArrayList("data", mAdapter.getSelectedItems());
		// The launching intent is reused, so the "type" extra goes back to the caller alongside
		// the "data" list of selected entries.
		Intent sIntent = getIntent();
		sIntent.putExtras(sBundle);
		setResult(Activity.RESULT_OK, sIntent);
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ContactsEntry sEntry = mAdapter.getItem(position);
		if (sEntry != null) {
			// Tapping the same row twice selects and then deselects it. contains and remove depend
			// on ContactsEntry equality.
			if (mAdapter.getSelectedItems().contains(sEntry)) {
				mAdapter.getSelectedItems().remove(sEntry);
			} else {
				mAdapter.getSelectedItems().add(sEntry);
			}
			int selectedSize = mAdapter.getSelectedItems().size();
			// For example, 0 selected restores the plain title, while 3 selected shows the count
			// format filled with 3.
			if (selectedSize == 0) {
				refreshActionBar(true);
			} else {
				refreshActionBar(false);
			}

			mAdapter.notifyDataSetChanged();
		}
	}

	class MyFilterListener implements Filter.FilterListener {

		@Override
		public void onFilterComplete(int count) {
			dismissProgressDialog();
			// The empty-state update is queued through the handler rather than applied directly in
			// the listener.
			mHandler.sendEmptyMessage(MyHandler.HANDLER_IS_NO_DATA);

		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Every edit, including clearing through the delete icon, drops all selections and resets
		// the title before refiltering. The clear icon is hidden while the box is empty.
		mAdapter.clearSelectedItems();
		refreshActionBar(true);
		if (s == null || s.length() == 0) {
			clearText.setVisibility(View.INVISIBLE);
		} else {
			clearText.setVisibility(View.VISIBLE);
		}
		mAdapter.getFilter().filter(String.valueOf(s), new MyFilterListener());

	}

	/**
	 * When isEmpty is true, the add label is greyed and the plain title shown. Otherwise the label
	 * turns white and the title carries the current selection count.
	 */
	private void refreshActionBar(boolean isEmpty) {
		if (isEmpty) {
			((TextView) UiUtilities.getView(this, R.id.tv_add)).setTextColor(getResources().getColor(
					R.color.kb_color_pic_normal));
			mTvTitle.setText(getString(R.string.kb_select_contact_title));
		} else {
			((TextView) UiUtilities.getView(this, R.id.tv_add)).setTextColor(getResources().getColor(R.color.white));
			mTvTitle.setText(getString(R.string.kb_select_contact_count, mAdapter.getSelectedItems().size()));
		}
	}

}
