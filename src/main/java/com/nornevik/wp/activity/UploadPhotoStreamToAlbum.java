/*
 * Lets the user pick photos from their photo stream and add them to one album, whose id and name
 * arrive as intent extras. The grid's adapter reads photos from the shared MomentPhotoDataSource
 * singleton, which maps each flat grid position to a moment and a place inside it. When a moment
 * is not loaded yet, the adapter asks TimelineController for it; the answer comes back as a
 * GetMomentPhotosEvent, is stored, and triggers a delayed grid refresh. Tapping the upload bar
 * sends the selected ids to NornevikController. Its progress callback then opens the album,
 * reports the count and finishes with RESULT_OK.
 */
package com.nornevik.wp.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.nornevik.android.library.EventBus;
import com.nornevik.android.library.legacy.controller.NornevikController;
import com.nornevik.android.library.legacy.controller.NornevikListener;
import com.nornevik.android.library.legacy.event.GetMomentPhotosEvent;
import com.nornevik.android.library.legacy.exception.MessagingException;
import com.nornevik.android.library.timeline.TimelineController;
import com.nornevik.android.library.util.CommonUtil;
import com.nornevik.wp.Nornevik;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.adapter.MomentPhotoDataSource;
import com.nornevik.wp.activity.adapter.StickyGridAdapter;
import com.nornevik.wp.activity.fragment.dialog.ConfirmDialog;
import com.nornevik.wp.activity.uiutilities.UiUtilities;
import com.nornevik.wp.localfile.FileIconHelper;
import com.nornevik.wp.view.widget.stickygridheader.StickyGridHeadersGridView;
import com.nornevik.wp.view.widget.stickygridheader.StickyGridHeadersSimpleArrayAdapter;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class UploadPhotoStreamToAlbum extends ActivityFragmentLoginBase implements AdapterView.OnItemClickListener,
		ConfirmDialog.Callback, View.OnClickListener {

	/**
	 * Class-name tag, conventionally used for logging.
	 */
	private static final String TAG = UploadPhotoStreamToAlbum.class.getSimpleName();
	private TextView mEmpty_hint;
	private ProgressBar mProgressContainer;
	private ImageView mEmpty_icon;
	private View mEmpty_view;
	/**
	 * Target album; it is read once in onCreate and sent with every addAlbumPhoto request.
	 */
	private long albumId;
	private String albumName;
	private RelativeLayout mRelativeLayout;
	private TextView mTvTitle;
	private TextView mTvUnTitle;
	private int mDialogGridPosition;
	/**
	 * Number of photos in the last request, kept so the success callback can show it and pass it
	 * on after the selection was sent.
	 */
	private int albumCount;
	private HashMap<Long, StickyGridHeadersSimpleArrayAdapter.FileInfo> mSelectionMap;
	private GridView mPhotoGridView;
	private ProgressBar mAddProgressBar;
	private PhotoStreamAdapter mPhotoStreamAdapter;
	private MomentPhotoDataSource mMomentPhotoDataSouce;

	private static int MSG_REFRESH_ADAPTER = 0;
	private MyNornevikListener myListener;
	/**
	 * Created as a field, so it binds to the main thread's looper and refreshes the grid on the UI
	 * thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only the refresh message is handled, and the adapter may still be null if a message
			// arrives before onCreate builds it.
			if (msg.what == MSG_REFRESH_ADAPTER) {
				if (mPhotoStreamAdapter != null) {
					mPhotoStreamAdapter.notifyDataSetChanged();
				}
			}
		}
	};

	/**
	 * Builds the launch intent. With FLAG_ACTIVITY_CLEAR_TOP, an instance already in the task is
	 * reused and the activities above it are cleared.
	 */
	public static Intent actionUploadPhotoStreamToAlbum(Context context, long albumId, String albumName) {
		Intent sIntent = new Intent(context, UploadPhotoStreamToAlbum.class);
		sIntent.putExtra("albumId", albumId);
		sIntent.putExtra("albumName", albumName);
		sIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return sIntent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kb_upload_photo_stream_to_album);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setCustomView(R.layout.kb_upload_custom_actionbar_edit);

		/*
		 * Get intent data.
		 */
		Intent intent = getIntent();
		// A missing extra gives album id 0.
		albumId = intent.getLongExtra("albumId", 0);
		albumName = intent.getStringExtra("albumName");
		myListener = new MyNornevikListener();
		mMomentPhotoDataSouce = MomentPhotoDataSource.getInstance();

		// The upload label starts in the normal colour and turns white only while at least one
		// photo is selected.
		UiUtilities.setText(this, R.id.tv_upload, getString(R.string.btn_add_photos));
		((TextView) UiUtilities.getView(this, R.id.tv_upload)).setTextColor(getResources().getColor(R.color.kb_color_pic_normal));
		mEmpty_view = UiUtilities.getView(this, R.id.empty_view);
		mEmpty_icon = (ImageView) UiUtilities.getView(this, R.id.empty_icon);
		mEmpty_hint = (TextView) UiUtilities.getView(this, R.id.empty_tips);
		mEmpty_hint.setVisibility(View.VISIBLE);
		mProgressContainer = (ProgressBar) UiUtilities.getView(this, R.id.kb_progress);
		mRelativeLayout = (RelativeLayout) UiUtilities.getView(this, R.id.rela_upload);
		mRelativeLayout.setOnClickListener(this);
		mTvTitle = (TextView) UiUtilities.getView(this, R.id.tv_title_selectedcount);
		mTvUnTitle = (TextView) UiUtilities.getView(this, R.id.tv_title_unselected);
		// Only the unselected title is shown; the click handler below rewrites its text with the
		// selection count.
		mTvTitle.setVisibility(View.GONE);
		mTvUnTitle.setVisibility(View.VISIBLE);
		mTvTitle.setText(getString(R.string.kb_choose_photo_to_upload_album));
		mTvTitle.setOnClickListener(this);
		mTvUnTitle.setText(R.string.kb_choose_photo_to_upload_album);

		// The header names the target album, so albumName must be read before this line.
		UiUtilities.setText(this, R.id.tv_upload_title,getString(R.string.kb_photo_to_add_album, albumName));

		mPhotoGridView = (StickyGridHeadersGridView) findViewById(R.id.add_photos_grid);
		mPhotoGridView.setSelector(new ColorDrawable(0));
		((StickyGridHeadersGridView) mPhotoGridView).setStickyHeaderIsTranscluent(true);
		mPhotoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
				// Tapping toggles the photo in the adapter's selection, and the title and upload
				// colour are then recomputed from the new count.
				mPhotoStreamAdapter.addSelectedItems(pos, view);
				if (mPhotoStreamAdapter.getSelectedItemCount() > 0) {
					((TextView) UiUtilities.getView(UploadPhotoStreamToAlbum.this, R.id.tv_upload)).setTextColor(getResources().getColor(R.color.white));
					mTvUnTitle.setText(String.format(getString(R.string.kb_upload_to_album_count), mPhotoStreamAdapter.getSelectedItemCount()));
				} else {
					mTvUnTitle.setText(R.string.kb_choose_photo_to_upload_album);
					((TextView) UiUtilities.getView(UploadPhotoStreamToAlbum.this, R.id.tv_upload)).setTextColor(getResources().getColor(R.color.kb_color_pic_normal));
				}
			}
		});
		mPhotoGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// FileIconHelper is paused only while the grid flings and is resumed when
				// scrolling stops or follows the finger.
				if (scrollState == SCROLL_STATE_IDLE) {
					FileIconHelper.getInstance().resume();
				} else if (scrollState == SCROLL_STATE_FLING) {
					FileIconHelper.getInstance().pause();
				} else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					FileIconHelper.getInstance().resume();
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		int mScreenWidth = Nornevik.getInstance().getScreentWidth();
		// Column count depends on getScreenOrientation(); true gives 3 columns, otherwise 4.
		int mNumColumn = getScreenOrientation() ? 3 : 4;
		// Integer division gives square cells, for example 1080 px / 3 = 360 px; any remainder is
		// left unused.
		int mColumnWidth = mScreenWidth / mNumColumn;
		mPhotoStreamAdapter = new PhotoStreamAdapter(mColumnWidth);
		mPhotoGridView.setNumColumns(mNumColumn);
		mPhotoGridView.setColumnWidth(mColumnWidth);
		mPhotoGridView.setAdapter(mPhotoStreamAdapter);
		// Shows the grid and hides any progress bar that was looked up earlier.
		setAddGridShown(true);
	}

	/**
	 * The progress bar is only looked up when the grid is first hidden, so showing the grid before
	 * that skips the null bar.
	 */
	private void setAddGridShown(boolean isGridShown) {
		if (isGridShown) {
			UiUtilities.setVisibilitySafe(mPhotoGridView, View.VISIBLE);
			if (mAddProgressBar != null) {
				mAddProgressBar.setVisibility(View.GONE);
			}
		} else {
			UiUtilities.setVisibilitySafe(mPhotoGridView, View.GONE);
			mAddProgressBar = (ProgressBar) findViewById(R.id.kb_progress);
			mAddProgressBar.setVisibility(View.VISIBLE);
			mAddProgressBar.setIndeterminate(true);
		}
	}

	@Override
	protected boolean checkWrappingSliding() {
		return true;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Listener and bus are registered only while the activity is in the foreground. Upload
		// callbacks or photo events that arrive while it is paused are not delivered here.
		NornevikController.getInstance().addListener(myListener);
		EventBus.getInstance().register(this);
	}

	@Override
	protected void onPause() {
		// Unregistered in the reverse order of onResume so each register has a matching
		// unregister.
		EventBus.getInstance().unregister(this);
		NornevikController.getInstance().removeListener(myListener);
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private com.actionbarsherlock.internal.view.menu.MenuBuilder getMenu(int id) {
		com.actionbarsherlock.internal.view.menu.MenuBuilder sMenu = new com.actionbarsherlock.internal.view.menu.MenuBuilder(this);
		getSherlock().getMenuInflater().inflate(id, sMenu);
		return sMenu;
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rela_upload:
				// The ids come from the selection's key set, so their order follows HashMap
				// iteration, not grid order.
				ArrayList<String> photoIds = mPhotoStreamAdapter.getSelectedItemsId();
				albumCount = photoIds.size();
				// An empty selection only shows a hint and sends no request.
				if (photoIds.size() == 0) {
					showToast(R.string.msg_select_photos);
					return;
				}
				showProgressDialog();
				// Sends the request with the logged-in user's uid and sid. The result arrives
				// later through MyNornevikListener.addAlbumPhotoCallBack.
				NornevikController.getInstance().addAlbumPhoto(mUserInfoPre.getUserInfo().getUid(), mUserInfoPre.getUserInfo().getSid(), albumId, photoIds);
				break;
		}
	}

	public void onConfirmDialogOk(String action) {
	}

	@Override
	public void onConfirmDialogCancel(String action) {
	}

	/**
	 * Returns the launching intent unchanged as a RESULT_OK result and closes the screen.
	 */
	private void setForResult() {
		Intent sIntent = getIntent();
		setResult(RESULT_OK, sIntent);
		finish(false);
	}

	/**
	 * Receives NornevikController progress callbacks for the album add. Only a processing value of
	 * 100 with no exception completes the flow.
	 */
	class MyNornevikListener extends NornevikListener {

		@Override
		public void addAlbumPhotoCallBack(MessagingException exception, int processing) {
			if (exception == null) {
				if (processing == 0) {
				} else if (processing == 100) {
					// The callback may come off the UI thread, so the dialog, the navigation and
					// the toast run on the UI thread.
					runOnUiThread(new Runnable() {
						public void run() {
							dismissProgressDialog();
							// The album screen is opened with the count that was just added before
							// this activity finishes.
							PhotosOfAlbum.actionPhotosOfAlbum(UploadPhotoStreamToAlbum.this, albumName, albumId, albumCount, "0", "", false);
							showToast(String.format(getResources().getString(R.string.message_add_picture_inalbum_success), albumCount));
							setForResult();
						}
					});
				}
			} else {
				// Any exception ends the flow with a failure toast; the selection is kept so the
				// user can try again.
				dismissProgressDialog();
				showToast(R.string.message_operate_fail);
			}
		}
	}

	/**
	 * Otto delivers this only while registered in onResume; an error code other than 0 is ignored.
	 */
	@Subscribe
	public void onGetMomentPhotos(GetMomentPhotosEvent event) {
		if (event.getErrorCode() == 0) {
			mMomentPhotoDataSouce.putMomentPhotos(event.getMomentId(), event.getPhotoList());
			// Removing the pending message first coalesces bursts. Several moments arriving within
			// one second cause a single notifyDataSetChanged one second after the last of them.
			mHandler.removeMessages(MSG_REFRESH_ADAPTER);
			mHandler.sendEmptyMessageDelayed(MSG_REFRESH_ADAPTER, 1000);
		}
	}

	/**
	 * Grid adapter over the shared data source that also owns the current selection, keyed by each
	 * photo's dbId.
	 */
	public class PhotoStreamAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private HashMap<Long, StickyGridAdapter.PictureStreamInfo> mSelectionItems;
		private int mColumnWidth;


		public PhotoStreamAdapter(int columnWidth) {
			mSelectionItems = new HashMap<Long, StickyGridAdapter.PictureStreamInfo>();
			mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			mColumnWidth = columnWidth;
		}

		public int getCount() {
			// The count covers every photo of every moment, including moments whose photos are not
			// yet loaded.
			return mMomentPhotoDataSouce.getTotalPhotoCount();
		}

		/**
		 * Returns null when the position has no mapping, when the moment is not loaded, or when
		 * the in-moment index is out of range. Callers must handle null.
		 */
		public StickyGridAdapter.PictureStreamInfo getItem(int position) {
			StickyGridAdapter.PictureStreamInfo sPictureStreamInfo = null;
			MomentPhotoDataSource.AdapterPosition sAdapterPosition = mMomentPhotoDataSouce.getAdapterPosition(position);
			if (sAdapterPosition != null) {
				ArrayList<Object> photoList = mMomentPhotoDataSouce.getMomentPhotoList(sAdapterPosition.momentId);
				if (photoList != null) {
					int posInMomentPhoto = sAdapterPosition.positionInMoment;
					if (posInMomentPhoto >= 0 && posInMomentPhoto < photoList.size()) {
						// The converted item is tagged with its moment id, which the raw list
						// entry does not carry.
						sPictureStreamInfo = StickyGridAdapter.PictureStreamInfo.conversionsToPictureStreamInfo(photoList.get(posInMomentPhoto));
						sPictureStreamInfo.momentId = sAdapterPosition.momentId;
					}
				} else {
					// Request the moment's photos; they arrive later through onGetMomentPhotos.
					TimelineController.getInstance(getApplicationContext()).getMomentPhotos(sAdapterPosition.momentId);
				}
			}
			return sPictureStreamInfo;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View gridview;
			// Only newly inflated cells get the square layout size; recycled cells already have
			// it.
			if (convertView == null) {
				gridview = mInflater.inflate(R.layout.picture_fragment_grid_item, parent, false);
				gridview.setLayoutParams(new GridView.LayoutParams(mColumnWidth, mColumnWidth));
			} else {
				gridview = convertView;
			}

			ImageView imageViewPicture = (ImageView) gridview.findViewById(R.id.image);
			final CheckBox checkBoxSelected = (CheckBox) gridview.findViewById(R.id.checkbox);
			checkBoxSelected.setVisibility(View.VISIBLE);
			StickyGridAdapter.PictureStreamInfo pictureStreamInfo = getItem(position);
			if (pictureStreamInfo != null) {
				// The checkbox is rebuilt from the selection map every time, because recycled
				// cells keep the state of the photo shown before.
				checkBoxSelected.setChecked(mSelectionItems.containsKey(pictureStreamInfo.dbId));
				Picasso.with(getApplicationContext()).load(9, pictureStreamInfo.gcid, pictureStreamInfo.djangoId).placeholder(R.drawable.album_image).into(imageViewPicture);
			} else {
				// Unloaded positions show the placeholder and are never shown as checked.
				checkBoxSelected.setChecked(false);
				imageViewPicture.setImageResource(R.drawable.album_image);
			}
			return gridview;
		}

		/**
		 * Toggles by dbId: a second tap on the same photo removes it. Positions whose item is
		 * still null are ignored, so unloaded cells cannot be selected.
		 */
		public void addSelectedItems(int position, View view) {
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
			StickyGridAdapter.PictureStreamInfo fileInfo = getItem(position);
			if (fileInfo != null) {
				if (mSelectionItems.containsKey(fileInfo.dbId)) {
					mSelectionItems.remove(fileInfo.dbId);
					checkBox.setChecked(false);
				} else {
					mSelectionItems.put(fileInfo.dbId, fileInfo);
					checkBox.setChecked(true);
				}
			}
		}

		public ArrayList<String> getSelectedItemsId() {
			return CommonUtil.transLongHashSetToArrayList(mSelectionItems.keySet());
		}

		public int getSelectedItemCount() {
			return mSelectionItems.size();
		}
	}
}
