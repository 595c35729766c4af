/*
 * Lists the sdcard roots from the intent and shows the current upload target folder in the header.
 * The chosen root and that folder are passed to UploadLocalSdcardFile. When that screen returns
 * RESULT_OK, its selected-file count is copied into this activity's own result and the activity
 * closes, so the caller receives the count directly.
 */
package com.nornevik.wp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.nornevik.android.library.legacy.util.Const;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.uiutilities.UiUtilities;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * This activity shows the list of sdcard paths passed in the intent.
 * <p>
 * Picking one opens {@link UploadLocalSdcardFile} for that sdcard.
 * </p>
 */
public class UploadSdcardFile extends ActivityFragmentLoginBase implements AdapterView.OnItemClickListener {

	/**
	 * Intent extra keys. RESULT_SELECTED_FILE_COUNT is also the key read from the child's result
	 * and written to this activity's result.
	 */
	public final static String CURRENT_FOLDER = "current_folder";
	public final static String SDCARDS = "sdcards";
	public static final String RESULT_SELECTED_FILE_COUNT = "file_count";
	/**
	 * Request code that links the child's result back in onActivityResult.
	 */
	private static final int REQUEST_CODE_UPLOAD_SDCARD = 9;
	private ListView mListView;
	private TextView mActionTitle;
	private List<String> mSdcardList = new ArrayList<String>();
	/**
	 * Upload target folder, shown in the header and passed to the child screen; it stays
	 * Const.ROOT_DIR unless the intent brings it.
	 */
	private String mUploadPath = Const.ROOT_DIR;

	/**
	 *
	 * @param context 上下文
	 * @param currentFolder 当前路径
	 * @return Intent 启动 UploadSdcardFile 需要的 Intent
	 */
	public static Intent actionUploadSdcardFile(Context context, String currentFolder, ArrayList<String> sdcardList) {
		Intent sIntent = new Intent(context, UploadSdcardFile.class);
		sIntent.putExtra(CURRENT_FOLDER, currentFolder);
		sIntent.putStringArrayListExtra(SDCARDS, sdcardList);
		return sIntent;
	}

	@Override
	protected boolean checkWrappingSliding() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kb_uploadlocalfilesdcard);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setCustomView(R.layout.kb_custom_actionbar_title);
		mActionTitle = (TextView) UiUtilities.getView(this, R.id.tv_actionbar_title);
		mActionTitle.setText(getResources().getString(R.string.kb_upload_localfile_sdcard_title));

		Intent intent = getIntent();
		// Both extras must be present; if either is missing, the default folder and the empty list
		// are kept.
		if (null != intent && intent.hasExtra(CURRENT_FOLDER) && intent.hasExtra(SDCARDS)) {
			mUploadPath = intent.getStringExtra(CURRENT_FOLDER);
			mSdcardList = getIntent().getStringArrayListExtra(SDCARDS);
		}
		// Wrapping the path in File drops redundant and trailing separators before it is shown, so
		// "/a//b/" appears as "/a/b".
		String uploadpath = getResources().getString(R.string.kb_upload_route, new File(mUploadPath).getPath());
		UiUtilities.setText(this, R.id.tv_upload_title, uploadpath);
		ListViewAdapter adapter = new ListViewAdapter(this, mSdcardList);

		mListView = (ListView) UiUtilities.getView(this, R.id.listview);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
	}

	public class ListViewAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private List<String> mSdcardList;

		public ListViewAdapter(Context con, List<String> sdcardList) {
			mSdcardList = sdcardList;
			mInflater = LayoutInflater.from(con);
		}

		@Override
		public int getCount() {
			return mSdcardList.size();
		}

		@Override
		public Object getItem(int pos) {
			return mSdcardList.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// Inflated without a parent, so the row's own layout parameters in its XML are not
				// applied.
				convertView = mInflater.inflate(R.layout.kb_uploadlocalsdcard_item, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.sdcardPath = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String sdcardPath = mSdcardList.get(pos);
			// Only the last path segment is shown. For example, "/storage/sdcard1" gives
			// "sdcard1", while a path ending in a separator gives an empty name.
			String sdcardName = getResources().getString(R.string.kb_category_external_storage_name,
					sdcardPath.substring(sdcardPath.lastIndexOf(File.separator) + 1, sdcardPath.length()));
			holder.sdcardPath.setText(sdcardName);

			return convertView;
		}

		private class ViewHolder {
			ImageView icon;
			TextView sdcardPath;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String sdcardUploadPath = mSdcardList.get(position);
		// The child gets the chosen sdcard root plus this screen's upload target, and its result
		// comes back under REQUEST_CODE_UPLOAD_SDCARD.
		startActivityForResult(UploadLocalSdcardFile.actionUploadLocalSdcardFile(this, sdcardUploadPath, mUploadPath), REQUEST_CODE_UPLOAD_SDCARD);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed child results are dropped entirely, and in that case super is not
		// called either.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_CODE_UPLOAD_SDCARD:
					// A result without the count extra is forwarded as 0.
					int count = data.getIntExtra(RESULT_SELECTED_FILE_COUNT, 0);
					setForResult(count);
					break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void setForResult(int count) {
		// The count is written into the launching intent itself, which is then returned as the
		// RESULT_OK result before the activity finishes.
		Intent sIntent = getIntent();
		sIntent.putExtra(RESULT_SELECTED_FILE_COUNT, count);
		setResult(RESULT_OK, sIntent);
		finish(false);
	}
}
