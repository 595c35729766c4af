/*
 * Plays one of the video URLs passed in the arguments in a VideoView and draws its own overlay of
 * title bar, playback controls, buffering panel and volume/brightness indicator. A loader first
 * reads the file model and any saved play record on a background thread; when it finishes,
 * playback seeks to the saved position and starts. The player callbacks, button and seekbar
 * listeners and EventHandler all share the view fields and flags: timed messages hide the controls
 * after three seconds, refresh the seekbar each second and update a buffering rate every three
 * seconds while loading shows. onBackPressed saves the current position through a second loader
 * and then finishes the activity, while reaching the end stores position zero. Swipes along the
 * right or left fifth of the screen change the music volume or the window brightness.
 */
package com.nornevik.wp.preview.video;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.MenuItem;
import com.nornevik.android.library.file.model.FileModel;
import com.nornevik.android.library.legacy.NetworkStatus;
import com.nornevik.android.library.util.UiUtil;
import com.nornevik.android.library.video.VideoRecordModel;
import com.nornevik.cloud.log.Log;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.fragment.FragmentBase;
import com.nornevik.wp.service.NornevikBindService;
import com.nornevik.wp.view.menu.MenuPopupHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.TimeZone;

public class VideoPlayerFragment extends FragmentBase {

    /**
     * Row id from the arguments, handed to FileModel.getModel by the ID_LOAD_MODEL loader.
     */
    private int mDbId;

    /**
     * Stream URLs from the arguments; when there are several, index 0 is played for high
     * definition and index 1 for fluent, the same numbering currResolution uses.
     */
    private String[] mVideoUrls;

    /**
     * Written by the ID_LOAD_MODEL loader on its background thread and read on the main thread
     * only after onLoadFinished calls setViewContent.
     */
    private FileModel mModel;

    /**
     * Also filled by that loader; its playTime holds a playback position in milliseconds as a
     * string, and stays null until the load has finished.
     */
    private VideoRecordModel mRecordModel;

    private View mRootView;//根view

    private VideoView mVideoView;//播放view

    private View mVolumeBrightnessLayout;//音量和亮度布局

    private ImageView mOperationBg;//音量或亮度背景

    private ImageView mOperationPercent;//音量或亮度百分比进度图片

    private View mBufferLayout;//缓冲布局

    private TextView mBufferTip;//缓冲tip

    private TextView mBufferRate;//缓冲比率
    private ImageView mVideoPlayView;//视频中央播放按钮

    private ProgressBar mVideoStartProgress;//视频刚进入加载视频时显示的进度条

    private View mTopTitleLayout;//顶部布局
    private TextView mVideoName;//视频标题
    private View mLoadingView;

    private View mBottomControllerLayout;//底部播放控制布局
    private ImageButton mVideoPlayerState;//暂停和播放按钮
    private TextView mVideoCurrPlayerTimeView;//已经播放时间
    private TextView mVideoTimeLengthView;//视频总时长
    private SeekBar mVideoSeekBar;//控制视频播放进度
    private Button mIBtnSelectResolution;//清晰度选择


    /**
     * Set when the user pauses with the bottom button; the next dismiss message clears it and
     * shows the centre play button if playback is still paused at that moment.
     */
    private boolean isShowFullScreenPlayButton;//是否显示全屏中央播放按钮

    private static final int ID_LOAD_MODEL = 1; // load FileModel
    private static final int ID_SAVE_RECORD_AND_EXIT = 2; // save video play record amd exit

    private FileModelLoaderCallback modelLoaderCallback;

    private LoaderManager mLoaderManager;

    private MenuPopupHelper mPopMenu;

    /**
     * A value of -1 means no volume slide is in progress; the first slide event of a gesture
     * captures the real volume here, and endGesture puts -1 back.
     */
    private int mVolume = -1;   //音量
    private float mBrightness = -1;   //亮度
    /**
     * Upper bound of the music stream, read once in initViews and used to scale swipes and the
     * indicator width.
     */
    private int mMaxVolume;   //最大音量
    private AudioManager mAudioManager;

    // Which definition be used?  0 is high definition，1 is fluency
    private int currResolution = 1;
    /**
     * Times of recent buffering starts, oldest first; offer caps it at four entries and
     * refreshBuffer reads both ends to pick a tip.
     */
    private LinkedList<Long> bufferTimeQueue = new LinkedList<Long>();

    private Animation mTitleInAnimation;
    private Animation mTitleOutAnimation;
    private Animation mControlInAnimation;
    private Animation mControlOutAnimation;

    /**
     * Kilobyte reading from getUidRxBytes at the previous rate sample; the next reading minus this
     * one gives the amount received in between.
     */
    private long oldNetBytes;

    /**
     * Carries every timed UI message below and also runs the calcBufferRate runnable.
     */
    private EventHandler mDismissHandler = new EventHandler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the instance retained across configuration changes, fields such as the models and
        // the pause position survive, while onCreateView still inflates fresh views and restarts
        // the loader.
        setRetainInstance(true);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.kb_preview_videoplayer_fragment, container, false);
        // initParams must run before initViews, which reads mVideoUrls, and the loader starts last
        // so setViewContent finds the views in place.
        initParams();
        initViews(mRootView);
        initLoader();
        return mRootView;
    }

    private void initParams() {
        Bundle bundle = getArguments();
        // The arguments have to carry "db_id" and "video_urls"; getArguments returns null when
        // none were set.
        mDbId = bundle.getInt("db_id");
        mVideoUrls = bundle.getStringArray("video_urls");
    }

    private void initLoader() {
        mLoaderManager = getLoaderManager();
        modelLoaderCallback = new FileModelLoaderCallback();
        // restartLoader drops any earlier loader with this id, so the model and record are read
        // again each time the view is created.
        mLoaderManager.restartLoader(ID_LOAD_MODEL ,null, modelLoaderCallback);
    }


    private void initViews(View root) {
        mVideoView = (VideoView) UiUtil.getView(root, R.id.kb_videoplayer_videoview);
        mVolumeBrightnessLayout = UiUtil.getView(root, R.id.operation_volume_brightness);
        mOperationBg = (ImageView) UiUtil.getView(root, R.id.operation_bg);
        mOperationPercent = (ImageView) UiUtil.getView(root, R.id.operation_percent);
        mBufferLayout = UiUtil.getView(root, R.id.video_buffering);
        mLoadingView = UiUtil.getView(root, R.id.video_loading);
        mBufferRate = (TextView) UiUtil.getView(root, R.id.video_buffer_rate);
        mBufferRate.setText(getString(R.string.video_buffer, 0));
        mBufferTip = (TextView) UiUtil.getView(root, R.id.video_buffer_tip);
        mVideoPlayView = (ImageView) UiUtil.getView(root, R.id.video_play_bg);
        mVideoPlayView.setOnClickListener(mOnClickListener);
        mVideoStartProgress = (ProgressBar) UiUtil.getView(root, R.id.kb_video_start_progress);
        mTopTitleLayout = UiUtil.getView(root, R.id.kb_videoplayer_title);
        mVideoName = (TextView) UiUtil.getView(root, R.id.kb_videoplayer_videoname);
        UiUtil.getView(root, R.id.kb_videoplayer_home).setOnClickListener(mOnClickListener);
        mBottomControllerLayout = UiUtil.getView(root, R.id.video_controller);
        mVideoPlayerState = (ImageButton) UiUtil.getView(root, R.id.video_player_state);
        mVideoPlayerState.setOnClickListener(mOnClickListener);
        mVideoCurrPlayerTimeView = (TextView) UiUtil.getView(root, R.id.video_played_time);
        mVideoTimeLengthView = (TextView) UiUtil.getView(root, R.id.video_time_length);
        mVideoSeekBar = (SeekBar) UiUtil.getView(root, R.id.video_seekbar);
        mVideoSeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);
        mIBtnSelectResolution = (Button) UiUtil.getView(root, R.id.ib_select_video_resolution);
        // The resolution button is wired only when there is a choice; with a single URL it keeps
        // its layout defaults and has no click listener.
        if (mVideoUrls.length > 1) {
            mIBtnSelectResolution.setOnClickListener(mOnClickListener);
            mIBtnSelectResolution.setBackgroundResource(R.drawable.pop_btn_up);
            mIBtnSelectResolution.setText(R.string.video_resolution_normal);
        }
        loadViewInOutAnimation();
        mVideoView.setOnPreparedListener(mPrepareListener);
        mVideoView.setOnCompletionListener(onCompleteListener);
        mVideoView.setOnErrorListener(mErrorListener);
        mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // With several URLs playback begins at index 1, the fluent stream, matching the starting
        // value of currResolution.
        if(mVideoUrls != null){
            if(mVideoUrls.length > 1){
                mVideoView.setVideoURI(Uri.parse(mVideoUrls[1]));
            }else{
                mVideoView.setVideoURI(Uri.parse(mVideoUrls[0]));
            }
        }
    }

    private void setViewContent(){
        mVideoName.setText(mModel.fileName);
        mVideoView.requestFocus();
        // The detector is created only here, so onTouchEvent ignores swipes and taps until the
        // model load has finished.
        mGestureDetector = new GestureDetector(getActivity(), new MyGestureListener());
        int recordPosition = 0;
        // No record, or an empty playTime, means playback starts from zero.
        if (mRecordModel != null && !TextUtils.isEmpty(mRecordModel.playTime)) {
            recordPosition = Integer.parseInt(mRecordModel.playTime);
        }
        mVideoView.seekTo(recordPosition);
        // Maps milliseconds to the seekbar scale: a record of 30000 in a 120000 ms video with a
        // bar max of 100 gives 0.25 * 100 = 25.
        int seekBarLastProgress = (int)((float)(recordPosition)/(float)(mVideoView.getDuration())*mVideoSeekBar.getMax());
        mVideoSeekBar.setProgress(seekBarLastProgress);
        startPlayer();
        // The resume toast appears only when a nonzero saved position was applied.
        if (recordPosition != 0) {
            showToast(R.string.video_player_laststop);
        }
    }

    private void loadViewInOutAnimation(){
        mTitleInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.kb_preview_pic_title_in);
        mTitleOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.kb_preview_pic_title_out);
        mControlInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.kb_preview_pic_menu_in);
        mControlOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.kb_preview_pic_menu_out);
        // An animation does not change view visibility on its own, so these listeners hide each
        // bar once its slide-out has ended.
        mTitleOutAnimation.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {}

            public void onAnimationRepeat(Animation animation) {}

            public void onAnimationEnd(Animation animation) {
                if (mTopTitleLayout != null) {
                    mTopTitleLayout.setVisibility(View.GONE);
                }
            }
        });
        mControlOutAnimation.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {}

            public void onAnimationRepeat(Animation animation) {}

            public void onAnimationEnd(Animation animation) {
                if (mBottomControllerLayout != null) {
                    mBottomControllerLayout.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Set when a buffering start paused playback, so that BUFFERING_END knows to start it again.
     */
    private boolean needResume;

    @Override
    public void onResume() {
        super.onResume();
        // The buffer panel and start spinner show until the player reports progress; the buffer
        // tip starts hidden.
        mBufferLayout.setVisibility(View.VISIBLE);
        mBufferTip.setVisibility(View.GONE);
        // Only after an onPause: jump back to the position saved there and resume playback.
        if (needResumeStart) {
            mVideoView.seekTo(lastPausePos);
            startPlayer();
            needResumeStart = false;
        }
        // The controls hide by themselves three seconds after the fragment comes back.
        mDismissHandler.sendEmptyMessageDelayed(EventHandler.HANDLER_DISMISS_TOPANDBOTTOM, 3000);
        mVideoStartProgress.setVisibility(View.VISIBLE);
    }

    private boolean needResumeStart;
    private int lastPausePos;

    @Override
    public void onPause() {
        // Remembers where playback was so onResume can seek back and restart it.
        lastPausePos = mVideoView.getCurrentPosition();
        needResumeStart = true;
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Fragment has no back-key callback, so this runs only when called, as the home button does;
     * it stores the position in the record and leaves.
     */
    public void onBackPressed() {
        int pos = mVideoView.getCurrentPosition();
        Log.debug("video player", "video player record" +pos);
        // mRecordModel is filled by the ID_LOAD_MODEL loader. It is null until that load has
        // finished, before playback starts, so there is no position to save.
        if (mRecordModel == null) {
            getActivity().finish();
            return;
        }
        // Position in milliseconds goes into the record; the save loader writes it off the main
        // thread and its onLoadFinished closes the activity.
        mRecordModel.playTime = String.valueOf(pos);
        mLoaderManager.restartLoader(ID_SAVE_RECORD_AND_EXIT, null, modelLoaderCallback);
    }

    @Override
    public void onDestroy() {
        // Both loader ids are torn down with the fragment, whether or not they ran.
        mLoaderManager.destroyLoader(ID_LOAD_MODEL);
        mLoaderManager.destroyLoader(ID_SAVE_RECORD_AND_EXIT);
        super.onDestroy();
    }

    /**
     * The popup is rebuilt from the menu resource on each click; its onDismiss restores the button
     * background and rearms the three-second auto-hide that the dismiss message skips while the
     * popup is showing.
     */
    private void showPopupMenu(View anchor) {
        MenuBuilder sMenu = new MenuBuilder(getActivity());
    	getSherlockActivity().getSupportMenuInflater().inflate(R.menu.video_resolution_menu, sMenu);
    	mPopMenu = new MenuPopupHelper(getActivity(), sMenu, anchor) {
            @Override
            public void onDismiss() {
                super.onDismiss();
                mIBtnSelectResolution.setBackgroundResource(R.drawable.pop_btn_up);
                mDismissHandler.sendEmptyMessageDelayed(EventHandler.HANDLER_DISMISS_TOPANDBOTTOM, 3000);
            }
    	};
        mPopMenu.setCallBack(mMenuCallback);
        mPopMenu.show();
    }

    /**
     * Each menu item picks a URL index, 0 for high definition and 1 for fluent, and the button
     * label follows the choice.
     */
    private MenuPopupHelper.CallBack mMenuCallback = new MenuPopupHelper.CallBack() {
		public boolean onMenuItemSelected(MenuItem item) {
			switch (item.getItemId()) {
			case R.id.menu_video_resolution_high_definition:
				switchVideoResolution(0);
				mIBtnSelectResolution.setText(R.string.video_resolution_high);
				break;
			case R.id.menu_video_resolution_fluent:
				switchVideoResolution(1);
				mIBtnSelectResolution.setText(R.string.video_resolution_normal);
				break;
			default:
				break;
			}
			return true;
		}
	};

    /**
     * Target time in milliseconds worked out by onProgressChanged and applied when the finger
     * lifts from the bar.
     */
    private int seekBarProgress;
    private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // This also runs for progress set by refresh or setViewContent, since fromUser is not
            // checked; duration 120000, progress 25 and max 100 give 120000 * 25 / 100 = 30000 ms,
            // multiplying before dividing in int.
            seekBarProgress = mVideoView.getDuration() * progress / seekBar.getMax();
            Log.debug("VideoPlayer seekbar", "Video target play progress：" + progress
                    + "," + "Video target time:" + seekBarProgress + "," + "Video time length:" + mVideoView.getDuration());
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Cancels the pending auto-hide so the controls stay up while the thumb is dragged.
            mDismissHandler.removeMessages(EventHandler.HANDLER_DISMISS_TOPANDBOTTOM);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Seeks to the last target; onSeekComplete then starts playback again as well.
            mVideoView.seekTo(seekBarProgress);
            startPlayer();
            mDismissHandler.sendEmptyMessageDelayed(EventHandler.HANDLER_DISMISS_TOPANDBOTTOM, 3000);
        }
    };


    private MediaPlayer.OnPreparedListener mPrepareListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // The buffering, seek-complete and info listeners are attached to the prepared
            // MediaPlayer directly; once it is prepared the start spinner is hidden.
            mp.setOnBufferingUpdateListener(mBudderingUppdateListener);
            mp.setOnSeekCompleteListener(mSeekCompleteListener);
            mp.setOnInfoListener(mInfoListener);
            mVideoStartProgress.setVisibility(View.GONE);
        }
    };

    /**
     * buffering update listener
     */
    private MediaPlayer.OnBufferingUpdateListener mBudderingUppdateListener = new MediaPlayer.OnBufferingUpdateListener() {

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            // The buffered percentage, 0 to 100, is used as the secondary progress unchanged and
            // only while the bar is visible.
            if (mVideoSeekBar.isShown()) {
                mVideoSeekBar.setSecondaryProgress(percent);
            }
        }
    };

    /**
     * seek complete listener
     */
    private MediaPlayer.OnSeekCompleteListener mSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            // Each completed seek resumes playback and clears the buffer panel and centre play
            // button, and the state button switches to the pause icon.
            startPlayer();
            mBufferLayout.setVisibility(View.GONE);
            mVideoPlayView.setVisibility(View.GONE);
            mVideoPlayerState.setBackgroundResource(R.drawable.kb_ic_media_pause);
        }
    };

    /**
     * info listener
     */
    private MediaPlayer.OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener() {

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            Log.debug("VideoPlayer", "info"+what);
            switch (what) {
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    
                    // Playback pauses for buffering only if it was running, and needResume records
                    // that it has to come back.
                    if (isPlaying()) {
                        stopPlayer();
                        needResume = true;
                    }
                    // The timestamp feeds refreshBuffer's tip choice, and the byte baseline makes
                    // the first sample measure only this buffering spell.
                    offer(System.currentTimeMillis());
                    oldNetBytes = getUidRxBytes();
                    mBufferLayout.setVisibility(View.VISIBLE);
                    mLoadingView.setVisibility(View.VISIBLE);
                    // Posting the runnable starts the sampling loop, which
                    // HANDLER_REFRESH_BUFFERRATE keeps going every three seconds while the loading
                    // view is shown.
                    mDismissHandler.postDelayed(calcBufferRate, bufferRateUpdateTime);
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    // Playback restarts only if this buffering spell paused it.
                    if (needResume) {
                        startPlayer();
                    }
                    mLoadingView.setVisibility(View.GONE);
                    mBufferLayout.setVisibility(View.GONE);
                    break;
            }
            // The listener returns true for every info code, including ones it does not switch on.
            return true;
        }
    };

    /**
     * click listener
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.video_player_state:
                    // Toggles playback; the button icon afterwards shows the action the next press
                    // will take.
                    if (isPlaying()) {
                        // stop
                        stopPlayer();
                        v.setBackgroundResource(R.drawable.kb_ic_media_play);
                        // Lets the next dismiss message reveal the centre play button while
                        // paused.
                        isShowFullScreenPlayButton = true;
                        mBufferLayout.setVisibility(View.GONE);
                    } else {
                        mVideoPlayView.setVisibility(View.GONE);
                        // start
                        startPlayer();
                        v.setBackgroundResource(R.drawable.kb_ic_media_pause);

                    }
                    break;
                case R.id.video_play_bg:
                    mVideoPlayView.setVisibility(View.GONE);
                    startPlayer();
                    mVideoPlayerState.setBackgroundResource(R.drawable.kb_ic_media_pause);
                    break;
                case R.id.ib_select_video_resolution:
                    showPopupMenu(v);
                    mIBtnSelectResolution.setBackgroundResource(R.drawable.pop_btn_down);
                    break;
                case R.id.kb_videoplayer_home:
                    // Playback pauses first, then onBackPressed saves the position and exits.
                    stopPlayer();
                    onBackPressed();
                    break;
            }
        }
    };

    private MediaPlayer.OnCompletionListener onCompleteListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            // Reaching the end stores position 0 through the bound service, so the next opening
            // starts from the beginning, and then closes the activity.
            NornevikBindService.getInstance().getNornevikService().saveVideoPlayRecord(mModel.gcid, String.valueOf(0));
            getActivity().finish();
        }
    };

    private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {

            // The error codes are logged and false is returned, reporting the error as not handled
            // by this listener.
            Log.error("VideoPlayer error", "what:" +what+", extra：" + extra);
            return false;
        }
    };

    /**
     * Handler for the overlay's timed work; the constants only tell the message kinds apart.
     */
    class EventHandler extends Handler{

        public static final int HANDLER_SHOW_TOPANDBOTTOM = 10001;
        public static final int HANDLER_DISMISS_TOPANDBOTTOM = 10002;
        public static final int HANDLER_DISMISS_VOLUMANDBRIGHT = 10003;
        public static final int HANDLER_REFRESH_SEEKBAR = 10004;
        public static final int HANDLER_REFRESH_BUFFERRATE = 10005;

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case HANDLER_SHOW_TOPANDBOTTOM:
                    mTopTitleLayout.setVisibility(View.VISIBLE);
                    mTopTitleLayout.startAnimation(mTitleInAnimation);
                    mBottomControllerLayout.setVisibility(View.VISIBLE);
                    mBottomControllerLayout.startAnimation(mControlInAnimation);
                    // Starts the one-second seekbar refresh loop, and removes any pending dismiss
                    // before sending a new one so only one three-second hide timer is queued.
                    sendEmptyMessageDelayed(HANDLER_REFRESH_SEEKBAR, 1000);
                    removeMessages(HANDLER_DISMISS_TOPANDBOTTOM);
                    sendEmptyMessageDelayed(HANDLER_DISMISS_TOPANDBOTTOM, 3000);
                    break;
                case HANDLER_DISMISS_TOPANDBOTTOM:
                    // While the resolution popup is open the bars stay; the popup's onDismiss
                    // schedules a new dismiss.
                    if (mPopMenu == null || !mPopMenu.isShowing()) {
                        mTopTitleLayout.startAnimation(mTitleOutAnimation);
                        mBottomControllerLayout.startAnimation(mControlOutAnimation);
                        // Only a pause through the bottom button sets the flag, so the centre
                        // button is revealed just once per such pause.
                        if (isShowFullScreenPlayButton) {
                            isShowFullScreenPlayButton = false;
                            if (isPlaying()) {//播放的时候隐藏全屏中央播放按钮
                                mVideoPlayView.setVisibility(View.GONE);
                            } else {//暂停的时候显示全屏中央播放按钮
                                mVideoPlayView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    break;
                case HANDLER_DISMISS_VOLUMANDBRIGHT:
                    mVolumeBrightnessLayout.setVisibility(View.GONE);
                    break;
                case HANDLER_REFRESH_SEEKBAR:
                    refresh();
                    if (mVideoSeekBar.isShown()) {
                        // The loop continues while the bar is visible; once the bars are gone it
                        // stops until HANDLER_SHOW_TOPANDBOTTOM or startPlayer sends the message
                        // again.
                        sendEmptyMessageDelayed(HANDLER_REFRESH_SEEKBAR, 1000);
                    }
                    break;
                case HANDLER_REFRESH_BUFFERRATE:
                    // arg1 carries the rate in kilobytes per second worked out by calcBufferRate.
                    refreshBuffer(msg.arg1);
                    if (mLoadingView.isShown()) {
                        // The next sample is scheduled only while the loading view is still shown,
                        // which ends the loop after BUFFERING_END.
                        mDismissHandler.postDelayed(calcBufferRate, bufferRateUpdateTime);
                    }
                    break;

            }
        }
    }


    /**
     * switchTo is an index into mVideoUrls and becomes currResolution, which refreshBuffer uses to
     * choose its tip text.
     */
    private void switchVideoResolution(int switchTo) {
        currResolution = switchTo;
        // Position and bar progress are read before stopPlayback and reapplied to the new stream,
        // so playback continues at the same time.
        int pos = mVideoView.getCurrentPosition();
        int seekBarPos = mVideoSeekBar.getProgress();
        mVideoView.stopPlayback();
        mVideoView.setVideoURI(Uri.parse(mVideoUrls[switchTo]));
        mVideoView.seekTo(pos);
        mVideoSeekBar.setProgress(seekBarPos);
        mVideoView.start();
        mVideoPlayView.setVisibility(View.GONE);
        mBufferLayout.setVisibility(View.GONE);
    }

    private void refreshBuffer(int rate) {
        // The rate is formatted into the buffer text on each sample.
        String temp = getString(R.string.video_buffer, rate);
        mBufferRate.setText(temp);
        // Offline with nothing received shows the connection tip ahead of the other checks.
        if (!NetworkStatus.getInstance(getActivity()).isConnected() &&rate == 0) {
            mBufferTip.setVisibility(View.VISIBLE);
            mBufferTip.setText(R.string.video_buffer_tips3);
        } else if (bufferTimeQueue.size() > 0 && (System.currentTimeMillis()-bufferTimeQueue.getLast()) > 15000 ||
                bufferTimeQueue.size() >= 3 && (System.currentTimeMillis()-bufferTimeQueue.getFirst()) < 600000) {
                    // Reached when the latest buffering start is over 15 s old, or when at least
                    // three starts are kept and the oldest is under ten minutes old, as && binds
                    // tighter than ||; starts at 0, 60 and 120 s checked at 130 s give size 3 and
                    // 130000 < 600000, so the tip shows.
                    mBufferTip.setVisibility(View.VISIBLE);
                    if (currResolution == 0) {
                        mBufferTip.setText(R.string.video_buffer_tips1);
                    } else {
                        mBufferTip.setText(R.string.video_buffer_tips2);
                    }

        } else {
            mBufferTip.setVisibility(View.GONE);
        }
    }


    private GestureDetector mGestureDetector;

    public boolean onTouchEvent(MotionEvent event) {

        // A Fragment gets no touch callbacks of its own, so this runs only on forwarded events; a
        // consumed event returns true at once, otherwise ACTION_UP ends the gesture.
        if (mGestureDetector != null && mGestureDetector.onTouchEvent(event))
            return true;

        // 处理手势结束
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                endGesture();
                break;
        }

        return false;
    }



    /**
     * 手势结束
     */
    private void endGesture() {
        // Resetting the sentinels makes the next slide read the current volume and brightness
        // afresh.
        mVolume = -1;
        mBrightness = -1f;

        // 隐藏
        mDismissHandler.removeMessages(EventHandler.HANDLER_DISMISS_VOLUMANDBRIGHT);
        // Any earlier pending hide is dropped, so the indicator goes away 500 ms after the latest
        // gesture ends.
        mDismissHandler.sendEmptyMessageDelayed(EventHandler.HANDLER_DISMISS_VOLUMANDBRIGHT, 500);
    }

    /**
     * 滑动改变声音大小
     *
     * @param percent
     */
    private void onVolumeSlide(float percent) {
        // Only the first slide event of a gesture reads the stream volume and shows the indicator.
        if (mVolume == -1) {
            mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (mVolume < 0)
                mVolume = 0;

            // 显示
            mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
        }

        // percent is the share of screen height swiped upward since the gesture began; with max
        // 15, a start of 5 and a third of the screen, 0.333 * 15 + 5 = 10, clamped to 0..max.
        int index = (int) (percent * mMaxVolume) + mVolume;
        if (index > mMaxVolume)
            index = mMaxVolume;
        else if (index < 0)
            index = 0;

        // 变更声音
        if (index == 0) {
            mOperationBg.setImageResource(R.drawable.video_volumn_bg_no);
        } else {
            mOperationBg.setImageResource(R.drawable.video_volumn_bg);
        }
        // Flags of 0 change the volume without the system volume UI.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);

        // 变更进度条
        ViewGroup.LayoutParams lp = mOperationPercent.getLayoutParams();
        // The indicator width scales with the volume: a full width of 150 at index 10 of 15 gives
        // 150 * 10 / 15 = 100.
        lp.width = UiUtil.getView(mRootView, R.id.operation_full).getLayoutParams().width * index / mMaxVolume;
        mOperationPercent.setLayoutParams(lp);
    }

    /**
     * 滑动改变亮度
     *
     * @param percent
     */
    private void onBrightnessSlide(float percent) {
        // Only the first slide event of a gesture reads the window brightness.
        if (mBrightness < 0) {
            mBrightness = getActivity().getWindow().getAttributes().screenBrightness;
            // A stored value of zero or below, which includes the negative use-the-default value,
            // starts the slide at 0.5.
            if (mBrightness <= 0.00f)
                mBrightness = 0.50f;
            if (mBrightness < 0.01f)
                mBrightness = 0.01f;

            // 显示
            mOperationBg.setImageResource(R.drawable.video_brightness_bg);
            mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
        }
        WindowManager.LayoutParams lpa = getActivity().getWindow().getAttributes();
        // The start value plus the swipe share is clamped to 0.01..1.0; from 0.5, a swipe up a
        // quarter of the screen gives 0.75.
        lpa.screenBrightness = mBrightness + percent;
        if (lpa.screenBrightness > 1.0f)
            lpa.screenBrightness = 1.0f;
        else if (lpa.screenBrightness < 0.01f)
            lpa.screenBrightness = 0.01f;
        getActivity().getWindow().setAttributes(lpa);

        ViewGroup.LayoutParams lp = mOperationPercent.getLayoutParams();
        // The indicator width is the brightness share of the full bar: 0.75 of 200 is 150.
        lp.width = (int) (UiUtil.getView(mRootView, R.id.operation_full).getLayoutParams().width * lpa.screenBrightness);
        mOperationPercent.setLayoutParams(lp);
    }


    private void stopPlayer() {
        if (mVideoView != null) {
            mVideoView.pause();
        }
    }

    /**
     * Besides starting playback it hides the buffer and loading views and restarts the seekbar
     * refresh loop.
     */
    private void startPlayer() {
        if (mVideoView != null) {
            mVideoView.start();
        }
        mBufferLayout.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mDismissHandler.sendEmptyMessage(EventHandler.HANDLER_REFRESH_SEEKBAR);
    }

    private boolean isPlaying() {
        return mVideoView != null && mVideoView.isPlaying();
    }

    /**
     * 刷新
     */
    private void  refresh() {
        // Progress and times update only while the bar is visible and the video is playing.
        if (mVideoSeekBar.isShown() && isPlaying()) {
            int pos = mVideoView.getCurrentPosition();
            // A position of 60000 ms in a 120000 ms video on a bar of max 100 becomes 50.
            pos = (int)((float)pos/(float)(mVideoView.getDuration())*mVideoSeekBar.getMax());
            mVideoSeekBar.setProgress(pos);
            String currTime = formatTimeLength(mVideoView.getCurrentPosition(), "HH:mm:ss");
            mVideoCurrPlayerTimeView.setText(currTime);
            String videoTimeLength = formatTimeLength(mVideoView.getDuration(), "HH:mm:ss");
            mVideoTimeLengthView.setText(videoTimeLength);
        }
    }

    /**
     * get the total received kilobytes of the device, 0 if per-uid traffic stats are unsupported
     */
    public long getUidRxBytes() {
        // Stays 0 when per-uid counting is unsupported or the package lookup fails, and that
        // failure is logged.
        long rxKb = 0;
        PackageManager pm = getActivity().getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo("com.nornevik.wp", PackageManager.GET_ACTIVITIES);
            long matchValue = TrafficStats.getUidRxBytes(ai.uid);
            if (matchValue != TrafficStats.UNSUPPORTED){
                rxKb = (TrafficStats.getTotalRxBytes()) / 1024;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.error("VideoPlayer", "calc buffer rate error package not find");
        }

        return rxKb;
    }


    /**
     * Sampling interval in milliseconds for calcBufferRate, also its divisor.
     */
    private int bufferRateUpdateTime = 3000;
    Runnable calcBufferRate = new Runnable() {
        
        @Override
        public void run() {
            if (mLoadingView.isShown()) {
                long newNetBytes = getUidRxBytes();
                // 600 KB received since the last sample gives 600 * 1000 / 3000 = 200 KB per
                // second; the new reading then becomes the baseline.
                int rate = (int)(newNetBytes-oldNetBytes)*1000/bufferRateUpdateTime;
                oldNetBytes = newNetBytes;
                Message msg = Message.obtain();
                msg.what = EventHandler.HANDLER_REFRESH_BUFFERRATE;
                msg.arg1 = rate;
                mDismissHandler.sendMessage(msg);
            }
        }
    };

    private void offer(long timeStamp) {

        // With four times already queued the oldest is dropped first, so the queue holds at most
        // four.
        if(bufferTimeQueue.size() >= 4)
        {
            bufferTimeQueue.poll();
        }
        bufferTimeQueue.offer(timeStamp);
    }

    private String formatTimeLength(int millsec, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // Formatting in GMT makes the millisecond count read as a duration: 3725000 ms gives
        // 01:02:05.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+0:00"));    //设置时区
        return sdf.format(new Date(millsec));
    }

    private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            // The distance is measured from the gesture's first point, not the previous scroll
            // event, which fits the start values captured once per gesture.
            float mOldX = e1.getX(), mOldY = e1.getY();
            int y = (int) e2.getRawY();
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            int windowWidth = dm.widthPixels;
            int windowHeight = dm.heightPixels;

            // On a 1080-pixel-wide screen a swipe starting past x = 864 changes volume, one before
            // x = 216 changes brightness, and the middle does neither.
            if (mOldX > windowWidth * 4.0 / 5)// 右边滑动
                onVolumeSlide((mOldY - y) / windowHeight);
            else if (mOldX < windowWidth / 5.0)// 左边滑动
                onBrightnessSlide((mOldY - y) / windowHeight);

            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap hides the bars when they are visible and shows them otherwise.
            if (mBottomControllerLayout.isShown()) {
                mDismissHandler.sendEmptyMessage(EventHandler.HANDLER_DISMISS_TOPANDBOTTOM);
            } else {
                mDismissHandler.sendEmptyMessage(EventHandler.HANDLER_SHOW_TOPANDBOTTOM);
            }
            return super.onSingleTapUp(e);
        }
    }

    /**
     * Both loaders only run work off the main thread; they return null cursors and pass their
     * results through the fragment's fields.
     */
    private class FileModelLoaderCallback implements LoaderManager.LoaderCallbacks<Cursor> {


        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            CursorLoader loader = null;
            switch (id) {
            case ID_LOAD_MODEL:
                loader = new CursorLoader(getActivity()) {
                    @Override
                    public Cursor loadInBackground() {
                        // mModel is used right away for the record lookup, so a missing row stops
                        // the load here.
                        mModel = FileModel.getModel(mDbId);
                        mRecordModel = VideoRecordModel.getModel(mModel.djangoid,mModel.gcid);
                        return null;
                    }
                };

                break;
            case ID_SAVE_RECORD_AND_EXIT:
                loader = new CursorLoader(getActivity()) {
                    @Override
                    public Cursor loadInBackground() {
                        // Writes the playTime set in onBackPressed on the loader's background
                        // thread.
                        mRecordModel.save();
                        return null;
                    }
                };

                break;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // The id tells which job finished: the model load starts playback, the save closes the
            // activity.
            switch (loader.getId()) {
            case ID_LOAD_MODEL:
                setViewContent();
                break;
            case ID_SAVE_RECORD_AND_EXIT:
                getActivity().finish();
                break;
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }

    }

}
