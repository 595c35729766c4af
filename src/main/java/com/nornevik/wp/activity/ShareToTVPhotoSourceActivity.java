/*
 * Screen for choosing a photo source for a TV share, with views for the cloud photo stream count,
 * cloud albums and phone albums. The static starter packs a Devc into the intent. onCreate
 * inflates the layout, fetches the user preferences, creates two instances of one string-list
 * adapter and looks up the header and list views. The adapter serves a list of strings that
 * setList can replace.
 */
package com.nornevik.wp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nornevik.android.library.legacy.entity.albums.Devc;
import com.nornevik.android.library.legacy.sharepreference.UserInfoPreference;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.uiutilities.UiUtilities;

import java.util.ArrayList;

public class ShareToTVPhotoSourceActivity extends ActivityFragmentLoginBase {
	private TextView tvNornevikPhotoStreamNum;
	private TextView tvNornevikAlbums;
	private ListView lvNornevikAlbums;
	private TextView tvMyPhotoAlbums;
	private ListView lvMyPhoneAlbums;
	private ShareToTVPhotoSourceAdapter nornevikAlbumAdapter;
	private ShareToTVPhotoSourceAdapter myPhoneAdapter;
	protected UserInfoPreference mUserInfoPref;
	private ImageView nornevikPhotoStreamIcon;
	
	public static void actionShareToTVPhotoSource(final Context context, Devc devc) {
		Intent sIntent = new Intent(context, ShareToTVPhotoSourceActivity.class);
		sIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Putting Devc in an extra requires it to be Serializable or Parcelable.
		sIntent.putExtra("devc", devc);
		context.startActivity(sIntent);
	}
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.kb_share_to_tv_photo_source);
		mUserInfoPref = NornevikAppRuntime.getInstance().getUserInfoPreference();
		// Two separate adapters of the same class, one for each list view, so their lists never
		// mix.
		nornevikAlbumAdapter = new ShareToTVPhotoSourceAdapter(this);
		myPhoneAdapter = new ShareToTVPhotoSourceAdapter(this);
		nornevikPhotoStreamIcon = (ImageView) UiUtilities.getView(this, R.id.nornevik_photo_stream_icon);
		tvNornevikPhotoStreamNum = (TextView) UiUtilities.getView(this, R.id.tv_nornevik_photo_stream_num);
		tvNornevikAlbums = (TextView) UiUtilities.getView(this, R.id.tv_nornevik_albums);
		lvNornevikAlbums = (ListView) UiUtilities.getView(this, R.id.lv_nornevik_albums);
		tvMyPhotoAlbums = (TextView) UiUtilities.getView(this, R.id.tv_my_photo_albums);
		lvMyPhoneAlbums = (ListView) UiUtilities.getView(this, R.id.lv_my_phone_albums);
	}

	@Override
	protected boolean checkWrappingSliding() {
		return false;
	}
	
	private class ShareToTVPhotoSourceAdapter extends BaseAdapter{
		
		private Context mContext;
		private LayoutInflater mLayoutInflater;
		/**
		 * Starts empty, so getCount returns 0 until setList is called.
		 */
		private ArrayList<String> mList;
		
		public ShareToTVPhotoSourceAdapter(Context context) {
			mContext = context;
			mList = new ArrayList<String>();
			mLayoutInflater = LayoutInflater.from(mContext);
		}
		
		/**
		 * Stores the caller's list itself, so later changes to it show in the adapter; no
		 * notifyDataSetChanged is called here.
		 */
		public void setList(ArrayList<String> mList) {
			this.mList = mList;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return convertView;
		}
	
	}
}
