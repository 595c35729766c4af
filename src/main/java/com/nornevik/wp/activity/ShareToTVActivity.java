/*
 * Lets the user pick a TV to share an album to and returns the pick to the caller. The TV list is
 * requested from NornevikController on every resume; the listener is registered in onResume and
 * removed in onPause, and its callback replaces mDevcList and posts a message to NornevikHandler,
 * which preselects the TV matching the previous uid and refreshes the adapter. Tapping a row
 * records its note, serial and user id; the OK button checks the choice, asks for confirmation
 * when the album is already on another TV, and calls shareAlbum2Devc. On success the chosen user
 * id and note are returned through setResult and the screen finishes.
 */
package com.nornevik.wp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nornevik.android.library.legacy.controller.NornevikController;
import com.nornevik.android.library.legacy.controller.NornevikListener;
import com.nornevik.android.library.legacy.entity.albums.Devc;
import com.nornevik.android.library.legacy.exception.MessagingException;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.fragment.dialog.ConfirmDialog;
import com.nornevik.wp.activity.uiutilities.UiUtilities;

import java.util.ArrayList;
import java.util.List;

public class ShareToTVActivity extends ActivityFragmentLoginBase implements View.OnClickListener,
		AdapterView.OnItemClickListener, ConfirmDialog.Callback {
	private ListView mListView;
	private ShareToTVAdapter mAdapter;
	private List<Devc> mDevcList;
	private NornevikGetDevcListListener mListener;
	private NornevikHandler mHandler;
	private String mUid;
	private String mSid;
	private String mTvName;
	private String mDevcSerial;
	private String albumId;
	/**
	 * Action tag given to the confirm dialog; onConfirmDialogOk shares only when the returned
	 * action equals it.
	 */
	private static final String DIALOG_SHARE_TO_TV = "dialog_share_to_tv";
	private String oldTvUid;
	private String oldtTVNote;
	private String userId;
	/**
	 * Extra keys of the result intent; "tvNote" is also the key under which the starter passes the
	 * old note.
	 */
	public static final String SHARE_TV_NOTE = "tvNote";
	public static final String SHARE_TV_USERID = "userid";
	private TextView actionbar_ok;
	
	public static void actionShareToTV(Activity activity,String albumId,String oldTvUid,String oldTvNote) {
		Intent sIntent = new Intent(activity, ShareToTVActivity.class);
		sIntent.putExtra("albumId", albumId);
		sIntent.putExtra("oldTvUid", oldTvUid);
		sIntent.putExtra("tvNote",oldTvNote);
		// The result comes back to the caller's onActivityResult with this request code once
		// setResult() runs.
		activity.startActivityForResult(sIntent, AddNewTVActivity.ACTION_SHARE_TO_TV);
	}
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.kb_share_to_tv);
		// DISPLAY_SHOW_HOME | DISPLAY_SHOW_CUSTOM
		getSupportActionBar().setDisplayOptions(18);
		getSupportActionBar().setCustomView(R.layout.kb_custom_actionbar_share_tv);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		actionbar_ok = (TextView) UiUtilities.getView(this, R.id.tv_ok);
		Drawable mdDrawable = getResources().getDrawable(R.drawable.kb_bg_actionbar);
		// Alpha 255 makes the action-bar background fully opaque.
		mdDrawable.setAlpha(255);
		getSupportActionBar().setBackgroundDrawable(mdDrawable);
		UiUtilities.getView(this,R.id.rela_ok).setOnClickListener(this);
		UiUtilities.getView(this,R.id.iv_help).setOnClickListener(this);
		UiUtilities.getView(this,R.id.add_new_tv_view).setOnClickListener(this);
		albumId = getIntent().getStringExtra("albumId");
		oldTvUid = getIntent().getStringExtra("oldTvUid");
		oldtTVNote = getIntent().getStringExtra("tvNote");
		// Uid and sid identify the user in both controller requests.
		mUid = mUserInfoPre.getUserInfo().getUid();
		mSid = mUserInfoPre.getUserInfo().getSid();
		mListener = new NornevikGetDevcListListener();
		mHandler = new NornevikHandler();
		mDevcList = new ArrayList<Devc>();
		mAdapter = new ShareToTVAdapter(this);
		mListView = (ListView) UiUtilities.getView(this, R.id.lv_tvlist);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		NornevikController.getInstance().addListener(mListener);
		// Every resume repeats the request and shows the progress dialog, which the listener
		// callbacks dismiss.
		getDevcList();
	}

	@Override
	protected void onPause() {
		// Mirrors addListener in onResume, so the listener is registered only while the screen is
		// in the foreground.
		NornevikController.getInstance().removeListener(mListener);
		super.onPause();
	}

	@Override
	protected boolean checkWrappingSliding() {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		mAdapter.setClickPosition(position);
		mAdapter.notifyDataSetChanged();
		// The tapped row's note, serial and user id are kept for shareAlbum2Devc; the OK label
		// turns grey when the tapped TV is the one the album is already on, white otherwise.
		mTvName = mDevcList.get(position).getTv_note();
		mDevcSerial = mDevcList.get(position).getDevc_serial();
		userId = mDevcList.get(position).getUserid();
		if(userId.equals(oldTvUid)){
			actionbar_ok.setTextColor(getResources().getColor(R.color.kb_color_pic_normal));
		}else{
			actionbar_ok.setTextColor(getResources().getColor(R.color.white));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rela_ok:
			// -1 is the adapter's "nothing selected" value; the handler may already have
			// preselected the old TV.
			if (mAdapter.getClickPosition() == -1) {
				showToast(getString(R.string.please_choose_a_tv));
			} else {
				if (mDevcList.get(mAdapter.getClickPosition()).getUserid()
						.equals(oldTvUid)) {
					showToast(getString(R.string.album_shared_this_tv, oldtTVNote));
				} else {
					// An old uid of "0" shares at once; any other old uid first shows a
					// confirmation naming the old and new TV notes.
					if ("0".equals(oldTvUid)) {
						shareAlbum2Devc();
					} else {
						String strFormat = getString(R.string.share_to_tv_dialog_text);
						String rewardSpaceMessage = String.format(strFormat, oldtTVNote, mTvName);
						ConfirmDialog.newInstanceByConfirm(rewardSpaceMessage,
								getString(R.string.share_to_else_tv),
								DIALOG_SHARE_TO_TV).show(getSupportFragmentManager(),
								"alertdialog");
					}
				}
			}
			break;
		case R.id.iv_help:
			AboutShareAlbumToTVActivity.actionAboutShareAlbumToTV(this);
			break;
		case R.id.add_new_tv_view:
			// Opens the add-TV screen with the album and old uid, then closes this one.
			AddNewTVActivity.actionAddNewTV(this, albumId,oldTvUid,false);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 确定是否再次共享
	 */
	@Override
	public void onConfirmDialogOk(String action) {
		if (action != null && action.equals(DIALOG_SHARE_TO_TV)) {
			shareAlbum2Devc();
		}
	}

	@Override
	public void onConfirmDialogCancel(String action) {

	}

	class NornevikGetDevcListListener extends NornevikListener {
		@Override
		public void getDevcListCallBack(MessagingException result, int resultCode,
				Devc data) {
			// Only a null exception with a nonzero resultCode is handled as success; resultCode 0
			// changes nothing here.
			if (result == null) {
				if (resultCode != 0) {
					dismissProgressDialog();
					// Replaces the list object; the adapter reads the mDevcList field directly, so
					// it sees the new list at the handler's refresh.
					mDevcList = data.getDevcList();
					// Goes through the handler, created on the main thread in onCreate, so the
					// adapter is refreshed on that thread.
					mHandler.sendDataChange();
				}
			} else {
				dismissProgressDialog();
				showToast(R.string.get_devc_list_fail);
			}
		}

		@Override
		public void shareAlbumToTvCallBack(MessagingException result, int resultCode) {
			if (result == null) {
				if (resultCode != 0) {
					dismissProgressDialog();
					showToast(getString(R.string.share_photo_to_tv_success));
					// Sends the chosen TV back to the caller and finishes.
					setResult();
				}
			} else {
				dismissProgressDialog();
				showToast(getString(R.string.share_photo_to_tv_fail));
			}
		}
	}

	private class ShareToTVAdapter extends BaseAdapter{
		
		private Context mContext;
		private LayoutInflater mLayoutInflater;
		/**
		 * -1 means no row is selected; getView compares each position against this.
		 */
		private int clickPosition = -1;
		
		public ShareToTVAdapter(Context context) {
			mContext = context;
			mLayoutInflater = LayoutInflater.from(mContext);
		}
		
		public void setClickPosition(int paramInt) {
			clickPosition = paramInt;
		}
		
		public int getClickPosition() {
			return clickPosition;
		}
		
		@Override
		public int getCount() {
			return mDevcList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDevcList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when no recycled view is given; its subviews are cached
			// in a ViewHolder stored as the view's tag.
			if (convertView == null) {
				convertView = mLayoutInflater
						.inflate(R.layout.kb_share_to_tv_list_item, null);
				holder = new ViewHolder();

				holder.tv_name = (TextView) UiUtilities.getView(convertView,
						R.id.share_tv_list_item);
				holder.im_checkbox = (ImageView) UiUtilities.getView(convertView,
						R.id.iv_tv_selected);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (mDevcList != null) {
				holder.tv_name.setText(mDevcList.get(position).getTv_note());
				// Recycled rows must be reset, so every row other than the selected one hides the
				// check icon.
				if (position == clickPosition) {
					holder.im_checkbox.setVisibility(View.VISIBLE);
				} else {
					holder.im_checkbox.setVisibility(View.GONE);
				}
			}

			return convertView;
		}
		
		private class ViewHolder {
			TextView tv_name;
			ImageView im_checkbox;
		}
		
	}
	
	class NornevikHandler extends Handler {
		public static final int HANDLER_DATACHANGE = 1000;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_DATACHANGE:
				// The loop does not stop at a match, so with matches at positions 1 and 3 position
				// 3 is selected; with no match the earlier selection stays.
				for (int i = 0; i < mDevcList.size(); i++) {
					if (mDevcList.get(i).getUserid().equals(oldTvUid)) {
						mAdapter.setClickPosition(i);
					}
				}
				mAdapter.notifyDataSetChanged();
				break;
			}
		}

		public void sendDataChange() {
			// Dropping a pending message first merges several quick callbacks into a single
			// refresh.
			this.removeMessages(HANDLER_DATACHANGE);
			this.sendEmptyMessage(HANDLER_DATACHANGE);
		}
	}

	private void getDevcList() {
		showProgressDialog();
		NornevikController.getInstance().getDevcList(mUid, mSid);
	}

	private void shareAlbum2Devc() {
		String tv_note = mTvName;
		String devc_serial = mDevcSerial;
		// The note and serial are set only by onItemClick, so sharing before a row is tapped shows
		// the failure toast and sends no request.
		if (TextUtils.isEmpty(devc_serial) || TextUtils.isEmpty(tv_note)) {
			showToast(R.string.share_photo_to_tv_fail);
			return;
		} else {
			showProgressDialog(R.string.message_progress_share_photo_to_tv);
		}
		// Sends both the old and new TV user ids; the answer arrives in shareAlbumToTvCallBack.
		NornevikController.getInstance().shareAlbumToTv(mUid, mSid, oldTvUid, userId, albumId);
	}
	
	private void setResult() {
		// Reuses the launching intent, so the result still carries albumId and oldTvUid, while
		// "tvNote" is overwritten with the new note.
		Intent sIntent = getIntent();
		sIntent.putExtra(SHARE_TV_USERID, userId);
		sIntent.putExtra(SHARE_TV_NOTE, mTvName);
		setResult(RESULT_OK, sIntent);
		finish();
	}
}
