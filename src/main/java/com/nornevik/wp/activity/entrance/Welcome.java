/*
 * Runs the signed-out entry screen. A five-page intro pager ends on a page that holds a home
 * panel, a login panel and a phone/email registration panel, and the screen switches between these
 * panels with paired animations. Login is two steps: loginToGetToken fetches an access token, then
 * loginByToken signs in with it, and welcomeNornevikListener chains the steps and routes each
 * outcome by the user's opt code. Email registration runs register, then the same two login steps,
 * then registerOk. Phone registration runs checkUser, then sendRegisterCode, then hands off to
 * PhoneRegisterCheck. Shared fields tie this together: mCurrentPage chooses which callback branch
 * runs, lastCurrTab chooses the phone or email fields, and loginSuccess decides whether onDestroy
 * logs the stored user out.
 */
package com.nornevik.wp.activity.entrance;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.nornevik.android.library.config.ConfigManager;
import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.legacy.controller.NornevikClientHttpApi;
import com.nornevik.android.library.legacy.controller.NornevikController;
import com.nornevik.android.library.legacy.controller.NornevikListener;
import com.nornevik.android.library.legacy.entity.UserInfo;
import com.nornevik.android.library.legacy.entity.hawana.HawanaReturnedTokenInfo;
import com.nornevik.android.library.legacy.exception.MessagingException;
import com.nornevik.android.library.legacy.provider.NornevikProvider;
import com.nornevik.android.library.legacy.service.NornevikServiceManager;
import com.nornevik.android.library.legacy.sharepreference.NornevikPreference;
import com.nornevik.android.library.legacy.sharepreference.UserInfoPreference;
import com.nornevik.android.library.legacy.util.Const;
import com.nornevik.android.library.print.model.PrintPictureModel;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.cloud.log.Log;
import com.nornevik.statistics.lib.Statistics;
import com.nornevik.wp.Nornevik;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.ActivityFragmentUnloginBase;
import com.nornevik.wp.activity.ActivityMonitor;
import com.nornevik.wp.activity.ActivityMonitorListener;
import com.nornevik.wp.activity.AutoUploadSetting;
import com.nornevik.wp.activity.MainActivity;
import com.nornevik.wp.activity.MergeAccount;
import com.nornevik.wp.activity.MergeAccountAgreeNornevikService;
import com.nornevik.wp.activity.MergeAccountForNornevik;
import com.nornevik.wp.activity.MergeAccountForTaobao;
import com.nornevik.wp.activity.MergeAccountVerificationCode;
import com.nornevik.wp.activity.PhoneRegisterCheck;
import com.nornevik.wp.activity.RegisterWebAcitivty;
import com.nornevik.wp.activity.adapter.CustomArrayAdapter;
import com.nornevik.wp.activity.fragment.dialog.ConfirmDialog;
import com.nornevik.wp.activity.uiutilities.UiUtilities;
import com.nornevik.wp.cache.LruBitmapCache;
import com.nornevik.wp.service.NornevikService;
import com.nornevik.wp.util.AutoUploadUtil;
import com.nornevik.wp.util.Common;
import com.nornevik.wp.view.AutoCompleteTextViewErrorFixed;
import com.nornevik.wp.view.EditTextErrorFixed;
import com.nornevik.wp.view.KBWindowBgSlidingImageVeiw;
import com.nornevik.wp.view.ResizeLinearLayout;
import com.nornevik.wp.view.UnScrollableViewPager;
import com.nornevik.wp.view.dialog.DialogId;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 未登陆时欢迎页面
 * 
 */
public class Welcome extends ActivityFragmentUnloginBase implements
		View.OnClickListener, ViewSwitcher.ViewFactory,
		KBWindowBgSlidingImageVeiw.KBWindowBgSlidingImageVeiwCallBack, ActivityMonitorListener,
		View.OnFocusChangeListener, TextView.OnEditorActionListener, 
		ViewPager.OnPageChangeListener, ConfirmDialog.Callback {

	/**
	 * Broadcast action that closes this screen from elsewhere. WelcomeFinishBroadcastReceiver sets
	 * loginSuccess before calling finish, so a close triggered this way does not log the user out
	 * in onDestroy.
	 */
	public static final String ACTION_BROADCAST_WELCOME_FINISH = "com.nornevik.broadcast.welcome_finish";

	// 默认欢迎页面
	public static final int PAGE_WELCOME = 0;
	// 登录页面
	public static final int PAGE_LOGIN = 1;
	// 直接进入注册页面
	public static final int PAGE_REGISTER = 2;

	/**
	 * Handled in the overridden handleMessage, which receives messages from the base class's
	 * mMainHandler. The HANDLER_* codes below go to the separate mHandler instead, so values in
	 * the two sets never compete for the same switch.
	 */
	private static final int MSG_ROOTLAYOUT_RESIZE = 50001;
	private static final int MSG_LOGIN_OK = 50002;
	/**
	 * Serves both as the ConfirmDialog action string checked in onConfirmDialogOk and as the
	 * fragment tag passed to show().
	 */
	private static final String DIALOG_ACTION_LOGIN = "register_back_login";

	private static final String TAG = "Welcome";

	// 导航广告图片
	private UnScrollableViewPager mPager;
	/**
	 * The five pager pages in display order: four intro pages, then the home page that hosts the
	 * login and register panels. onDestroy clears it.
	 */
	private List<View> listViews; 
	// 动画图片宽度的偏移量
	private int offset = 0;
	// 动画图片当前偏移量
	private int currIndex = 0; 
	// 布局宽
	private int one;
	// 动画图片宽度
	private int bmpW;
	/**
	 * The strip behind the page-indicator cursor. It is hidden while the login or register panel
	 * is shown and shown again when switchPageToWelecome finishes its animation.
	 */
	private LinearLayout mCursorBasementLL;
	private LinearLayout mCursorLL;
	private ImageView cursor;
	/**
	 * True when the screen was opened directly on the login or register panel. The pager then
	 * starts on its last page and the open/exit transition is applied.
	 */
	private boolean mIsBack;
	private Context mContext;
	/**
	 * Created once in onCreate, but attached to NornevikController only between onResume and
	 * onPause.
	 */
	private welcomeNornevikListener mWelcomeNornevikListener;

	/**
	 * Message codes for mHandler. HANDLER_NET_ERROR and HANDLER_LOGIN_ERROR have cases in the
	 * handler, but nothing in this class sends them.
	 */
	private static final int HANDLER_REG_ERROR = 0;
	private static final int HANDLER_REG_OK = 1;
	private static final int HANDLER_NET_ERROR = 2;
	private static final int HANDLER_LOGIN_ERROR = 3;
	private static final int HANDLER_REG_USER_EXISTS = 4;
	// 用户被淘宝占用，带用户返回登录
	private static final int HANDLER_REG_BACK_LOGIN = 5;

	private boolean mIsShowPhoneRegisterPwdBool;
	/**
	 * PAGE_WELCOME, PAGE_LOGIN or PAGE_REGISTER. Besides choosing the visible panel, it chooses
	 * which branch of every controller callback runs, so a login reply that arrives after the user
	 * has left the login panel is ignored.
	 */
	private int mCurrentPage;
	private KBWindowBgSlidingImageVeiw mTowImageView;
	private KBWindowBgSlidingImageVeiw switcherView;
	private String mUserNamePhone;
	private String mUserNameEmail;
	private String mUserPwdEmail;
	private RelativeLayout mPicWallRL;
	/**
	 * Decoded once in onCreate and shared by switcherView and the extra view that
	 * generateSlidingImageView creates. onDestroy recycles it, so neither view may draw it after
	 * that.
	 */
	private Bitmap mResizedBitmap;
	private int mScreenHeight;
	private int mScreenWidth;
	private RelativeLayout mWelcome3Ment;
	private ResizeLinearLayout mLoginMent;
	private ResizeLinearLayout mRegisterMent;
	private boolean mIsShowEmailRegisterPwdBool;
	/**
	 * Filled from the stored email address list each time a registration page initialises its
	 * controls.
	 */
	private ArrayList<String> mregisterList = new ArrayList<String>();
	private ArrayList<String> mloginList = new ArrayList<String>();

	// 登陆
	private boolean mLoginIsShowPwd;
	protected AutoCompleteTextViewErrorFixed mLoginAccount;
	protected EditTextErrorFixed mLoginPwd;
	private ScrollView mLoginRootScroll;
	protected AutoCompleteTextViewErrorFixed textPhone;
	protected AutoCompleteTextViewErrorFixed textEmail;
	protected EditTextErrorFixed textPasswordPhone;
	protected EditTextErrorFixed textPasswordEmail;
	private PagerAdapter mPagerAdapter;
	private ViewPager mViewPager;
	private ImageView mIvCurrTabSign;
	private View mRegisterPhone;
	private View mRegisterEmail;
	private ScrollView mRegisterRottScroll;
	private List<View> viewList;
	/**
	 * 0 for the phone tab, 1 for the email tab. It is updated only in onPageSelected and drives
	 * validation, which field actionRegister reads, and which field is cleared or marked when an
	 * error comes back.
	 */
	private int lastCurrTab = 0;
	/**
	 * True when the back-to-login dialog came from the phone check (arg1 == 1) and false when it
	 * came from email registration. onConfirmDialogOk uses it to carry the right account into the
	 * login panel.
	 */
	private boolean mRegisterccountType;
	private TextView mLoginErrorTip;

	/**
	 * Set by MSG_LOGIN_OK, by registerOk's direct-finish path and by the finish broadcast.
	 * onDestroy logs the stored user out whenever it is still false.
	 */
	private boolean loginSuccess = false;
	/**
	 * Set when the login button is pressed. isIntent logs the time elapsed since then.
	 */
	private long loginDebugTime;

	/**
	 * CLEAR_TOP brings an existing instance to the front instead of stacking a new one. Any page
	 * other than PAGE_WELCOME makes onCreate open straight on the matching panel.
	 */
	public static void actionWelcome(Context context, int page) {
		Intent intent = new Intent(context, Welcome.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("page", page);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.kb_welcome);
		mCurrentPage = getIntent().getIntExtra("page", PAGE_WELCOME);
		mWelcomeFinishBroadcastReceiver = new WelcomeFinishBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_BROADCAST_WELCOME_FINISH);
		registerReceiver(mWelcomeFinishBroadcastReceiver, intentFilter);

		// Opening on PAGE_LOGIN or PAGE_REGISTER counts as coming back, which puts the pager on
		// its last page and plays the login open/exit transition.
		if (mCurrentPage != PAGE_WELCOME) {
			mIsBack = true;
		} else {
			mIsBack = false;
		}

		if (mIsBack) {
			overridePendingTransition(R.anim.kb_login_activity_open,
					R.anim.kb_login_activity_exit);
		}
		// Registers this activity with ActivityMonitor. onDestroy unregisters it, and
		// ActivityMonitorListener callbacks such as finishActivity can close the screen.
		ActivityMonitor.getInstance().registerActivityMonitor(this);

		mContext = this;
		// KanServer事件监听。
		mWelcomeNornevikListener = new welcomeNornevikListener();
		mScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
		mScreenHeight = getWindowManager().getDefaultDisplay().getHeight();
		mResizedBitmap = readBitMap(this, R.drawable.kb_pic_wall);
		InitImageView();
		InitViewPager(mIsBack);
		getSupportActionBar().hide();
		addShortcut();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Starts true. onResume sets it back to true unless a logged-in user is found while it is
	 * false, and loginOk leaves the screen only while it is true.
	 */
	private boolean isResume = true;

	@Override
	protected void onResume() {
		super.onResume();

		// Paired with removeListener in onPause. Controller callbacks reach this screen only while
		// it is in the foreground.
		NornevikController.getInstance().addListener(mWelcomeNornevikListener);

		// 避免登录成功后还能返回登录
		UserInfo userInfo = NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo();
		// If the stored user is already logged in when the screen comes back, it leaves at once
		// through isIntent instead of showing the login form again.
		if (!isResume && userInfo.isLogin()) {
			isIntent();
		} else {
			isResume = true;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		NornevikController.getInstance().removeListener(mWelcomeNornevikListener);

		// Hides the soft keyboard when the screen pauses. Each step is null-checked, because there
		// may be no focused view or window token at this point.
		InputMethodManager inputMethadManger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (inputMethadManger != null && getCurrentFocus() != null
				&& getCurrentFocus().getWindowToken() != null) {
			inputMethadManger.hideSoftInputFromWindow(
					this.getCurrentFocus().getWindowToken(), 0);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mCurrentPage == PAGE_LOGIN) {
				// The first view is the panel that animates out. The second is hidden at once.
				switchPageToWelecome(PAGE_WELCOME, mLoginMent, mRegisterMent,
						mWelcome3Ment);
				return true;
			} else if (mCurrentPage == PAGE_REGISTER) {
				switchPageToWelecome(PAGE_WELCOME, mRegisterMent, mLoginMent,
						mWelcome3Ment);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Any exit that did not go through MSG_LOGIN_OK, a completed registration or the finish
		// broadcast logs the stored user out. Closing this screen therefore never leaves a
		// half-finished login behind.
		if (!loginSuccess) {
			NornevikAppRuntime.getInstance().getConfiguration()
				.getUserInfoPreference().getUserInfo().logout();	
		}
		// Unregistering a receiver that was never registered throws, hence the null check.
		if (mWelcomeFinishBroadcastReceiver != null)
			unregisterReceiver(mWelcomeFinishBroadcastReceiver);

		mLoginAccount = null;
		textPhone = null;
		if (viewList != null)
			viewList.clear();
		if (listViews != null)
			listViews.clear();
		// This drops the controller command queued under COMMAND_LOGIN so it does not complete after this
		// activity is gone.
		NornevikController.getInstance().removeCommand(NornevikController.COMMAND_LOGIN);
		ActivityMonitor.getInstance().unregisterActivityMonitor(this);
		mResizedBitmap.recycle();
		mResizedBitmap = null;
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onClick(DialogInterface dialog, int dialogId, int which) {
		switch (dialogId) {
		case DialogId.DIALOG_REG_OK:
			if (which == DialogInterface.BUTTON_POSITIVE) {
				// 跳转邮箱合并
				registerOk();
			}
			break;

		case DialogId.DIALOG_LOGIN_ERROR:
			if (which == DialogInterface.BUTTON_POSITIVE) {
				// 切换到登录
				pageSwitchRegisterToLogin("");
			}
			break;

		case DialogId.DIALOG_REG_USER_EXISTS:
			if (which == DialogInterface.BUTTON_POSITIVE) {
				// Clears the account field on the current tab, then opens the find-password page
				// from ConfigManager.
				if (lastCurrTab == 0)
					textPhone.setText("");
				if (lastCurrTab == 1)
					textEmail.setText("");
				Common.openUrl(this,
						ConfigManager.API.HAWANA_FIND_PWD.getURL());
			}
			break;
			
		default:
			break;
		}
	}

	@Override
	public void onConfirmDialogOk(String action) {
		if (action.equals(DIALOG_ACTION_LOGIN)){
			String account = null;
			if (mRegisterccountType){
				account = textPhone.getText().toString().trim();
			} else {
				account = textEmail.getText().toString().trim();
			}
			pageSwitchRegisterToLogin(account);
		}
	}

	@Override
	public void onConfirmDialogCancel(String action) {
		
	}

	/**
	 * The opt code is read from the stored user info that the preceding loginByToken filled in.
	 * Code 0 starts the task service, goes to the pending intent or the auto-upload setup, marks
	 * success and finishes. Codes 1 and 2 open merge screens without finishing this activity. Any
	 * other code stops after the toast.
	 */
	private void registerOk() {
		// 注册跳转到邮箱合并界面
		dismissProgressDialog();
		Nornevik.getInstance().getNornevikHandler()
				.sendToastMsg(R.string.reg_ok);

		UserInfoPreference userPrefe = NornevikAppRuntime.getInstance()
				.getUserInfoPreference();
		int optCode = userPrefe.getUserInfo().getOptCode();
		if (optCode == 0) {
			// The service may not be running yet, so startupTask is called only when the service
			// manager returns one.
			if (((NornevikService) NornevikServiceManager.getInstance()
					.getNornevikService()) != null) {
				((NornevikService) NornevikServiceManager.getInstance()
						.getNornevikService()).startupTask();
			}

			// With no pending intent, registration always continues to the auto-upload setting
			// screen; isIntent checks a prompt state first.
			if (Nornevik.mIntent == null) {
				Nornevik.mIntent = null;
				AutoUploadSetting.actionAutoUploadSetting(this, "login");
			} else {
				// A pending intent stored in Nornevik.mIntent takes priority over the default next
				// screen, and it is cleared so it is used once.
				startActivity(Nornevik.mIntent);
				Nornevik.mIntent = null;
			}

			loginSuccess = true;
			finish();
			return;
		} else if (optCode == 1) {
			MergeAccountAgreeNornevikService
					.actionMergeAccountAgreeNornevikService(Welcome.this,
							mUserNameEmail);
			return;
		} else if (optCode == 2) {
			MergeAccount.actionMergeAccount(Welcome.this, mUserNameEmail);
			return;
		}
	}

	/**
	 * Called from MyPagerAdapter when the last pager page is instantiated, after the register
	 * panel views are found.
	 */
	public void initRegister() {
		ResizeLinearLayout srootLayout;

		mRegisterRottScroll = (ScrollView) UiUtilities.getView(this,
				R.id.welcome_register_root_scroll);
		// 阅读协议
		UiUtilities.getView(this, R.id.reg_user_protocol)
				.setOnClickListener(this);
		/** 打开协议 */
		UiUtilities.getView(this, R.id.reg_user_protocol_iv)
				.setOnClickListener(this);
		// 下面四句代码是将键盘弹出时适应输入框的顶部
		this.closedScreenRotation();
		srootLayout = (ResizeLinearLayout) UiUtilities.getView(this,
				R.id.welcome_register);
		// A height shrink (typically the soft keyboard opening) is posted with a 200 ms delay, so
		// the layout has settled before handleMessage scrolls the form.
		srootLayout.setOnResizeListener(new ResizeLinearLayout.OnResizeListener() {

			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				boolean heightShrank;
				if (h < oldh) {
					heightShrank = true;
				} else {
					heightShrank = false;
				}
				Message msg = mMainHandler.obtainMessage(MSG_ROOTLAYOUT_RESIZE);
				msg.obj = heightShrank;
				mMainHandler.sendMessageDelayed(msg, 200);
			}
		});

		mIvCurrTabSign = (ImageView) UiUtilities.getView(this,
				R.id.iv_tab_selectsign);

		UiUtilities.getView(this, R.id.register_phone).setOnClickListener(this);
		UiUtilities.getView(this, R.id.register_mail).setOnClickListener(this);

		// 计算标签界面切换滑动条的宽度
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		float scale = getResources().getDisplayMetrics().density;
		// Converts 34 dp to pixels, rounding to nearest. For example, at density 2 the width is
		// (int)(68 + 0.5) = 68 px, and on a 720 px screen one = 360 - 68 = 292. The tab indicator
		// is given that width, and onPageSelected slides it by the same amount.
		int width = (int) (34 * scale + 0.5f);
		one = (screenWidth / 2) - width;// 布局滑动的距离
		RelativeLayout.LayoutParams sLayoutParams = new RelativeLayout.LayoutParams(
				one, RelativeLayout.LayoutParams.WRAP_CONTENT);
		sLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.rg_main_tab);
		mIvCurrTabSign.setLayoutParams(sLayoutParams);

		// 手机/邮箱注册分页
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setOnPageChangeListener(this);
		LayoutInflater lf = LayoutInflater.from(this);
		mRegisterPhone = lf.inflate(R.layout.kb_register_phone, null);
		mRegisterEmail = lf.inflate(R.layout.kb_register_email, null);

		viewList = new ArrayList<View>();// 将要分页显示的View装入数组中
		viewList.add(mRegisterPhone);
		viewList.add(mRegisterEmail);
		// The two tab pages are built once and kept in viewList. instantiateItem re-adds the same
		// view objects and wires that page's controls, so textPhone and textEmail stay null until
		// their page has been instantiated.
		mPagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return viewList.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				// Removes the view from the container but keeps it in viewList, so the same
				// instance, with its typed text, can be added again later.
				container.removeView(viewList.get(position));
			}

			@Override
			public int getItemPosition(Object object) {
				return super.getItemPosition(object);
			}


			@Override
			public CharSequence getPageTitle(int position) {
				return null;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(viewList.get(position));
				if (position == 0) {
					// Position 0 is the phone tab and position 1 the email tab, matching the order
					// the views were added to viewList.
					controlInit();
				}
				if (position == 1) {
					controlInitEmail();
				}

				return viewList.get(position);
			}
		};

		mViewPager.setAdapter(mPagerAdapter);
	}

	/**
	 * Wires the phone tab: button listeners, focus listeners, and watchers that show the clear and
	 * show-password buttons only while the matching field has text. The show-password flag is
	 * reset to false because the password field starts masked.
	 */
	private void controlInit() {

		mIsShowPhoneRegisterPwdBool = false;
		// 注册
		UiUtilities.getView(this, R.id.btn_reg).setOnClickListener(this);
		// 注册显示登录按钮（文字）
		UiUtilities.getView(this, R.id.reg_login).setOnClickListener(this);
		// 注册页用户名清除按钮
		UiUtilities.getView(this, R.id.register_img_clear_mail)
				.setOnClickListener(this);
		// 注册页密码清除按钮
		UiUtilities.getView(this, R.id.register_img_clear_pwd)
				.setOnClickListener(this);
		// 注册页显示密码切换按钮
		UiUtilities.getView(this, R.id.register_phone_showpassword_rl)
				.setOnClickListener(this);

		textPhone = (AutoCompleteTextViewErrorFixed) findViewById(R.id.reg_mail);
		textPasswordPhone = (EditTextErrorFixed) findViewById(R.id.reg_pwd);
		// 监听键盘回车事件
		textPasswordPhone.setOnEditorActionListener(this);
		// 注册aotucompletetextview帐号联想
		NornevikPreference preference = NornevikAppRuntime.getInstance()
				.getNornevikPreference();
		// Appends the stored addresses each time this runs, so mregisterList grows with every
		// call.
		ArrayList<String> sList = preference.getEmailAddressList();
		for (int i = 0; i < sList.size(); i++) {
			mregisterList.add(sList.get(i));
		}
		textPhone.setOnFocusChangeListener(this);
		textPasswordPhone.setOnFocusChangeListener(this);
		textPhone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Typing clears any field error and restores the normal background, which the
				// focus-loss checks may have set to the warn or disable style.
				textPhone.setError(null);
				// 这段代码的意思是，当输入为空的时候不显示清空按钮
				if (s == null || s.length() == 0) {
					UiUtilities.setVisibilitySafe(Welcome.this,
							R.id.register_img_clear_mail, View.GONE);
				} else {
					UiUtilities.setVisibilitySafe(Welcome.this,
							R.id.register_img_clear_mail, View.VISIBLE);
				}
				UiUtilities.getView(Welcome.this, R.id.register_phone_mail_rl)
						.setBackgroundResource(R.drawable.kb_bg_edittext);
			}
		});
		// 注册页面密码输入框输入事件，如果输入为空时，清除按钮和显示密码按钮不显示
		textPasswordPhone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				textPasswordPhone.setError(null);
				if (s == null || s.length() == 0) {
					UiUtilities.setVisibilitySafe(Welcome.this,
							R.id.register_img_clear_pwd, View.GONE);
					UiUtilities.setVisibilitySafe(Welcome.this,
							R.id.register_phone_showpassword_btn, View.GONE);
				} else {
					UiUtilities.setVisibilitySafe(Welcome.this,
							R.id.register_img_clear_pwd, View.VISIBLE);
					UiUtilities.setVisibilitySafe(Welcome.this,
							R.id.register_phone_showpassword_btn, View.VISIBLE);
				}
				UiUtilities.getView(Welcome.this, R.id.reg_pwd_rl)
						.setBackgroundResource(R.drawable.kb_bg_edittext);
			}
		});
		// 从通信录中取号码并検証
		String phoneNumber = Common.getPhoneNumber(this);
		if (Common.isPhoneNumber(phoneNumber)) {
			textPhone.setText(phoneNumber);
			textPhone.setSelection(phoneNumber.length());
		}
	}

	/**
	 * Wires the email tab in the same way as controlInit. It also gives the account field an
	 * auto-complete list of address suffixes.
	 */
	private void controlInitEmail() {

		mIsShowEmailRegisterPwdBool = false;
		// 注册
		UiUtilities.getView(this, R.id.register_email_reg)
				.setOnClickListener(this);
		// 注册显示登录按钮（文字）
		UiUtilities.getView(this, R.id.register_email_login).setOnClickListener(
				this);
		// 注册页用户名清除按钮
		UiUtilities.getView(this, R.id.register_email_img_clear_mail)
				.setOnClickListener(this);
		// 注册页密码清除按钮
		UiUtilities.getView(this, R.id.register_email_img_clear_pwd)
				.setOnClickListener(this);
		// 注册页显示密码切换按钮
		UiUtilities.getView(this, R.id.register_email_showpassword_rl)
				.setOnClickListener(this);

		textEmail = (AutoCompleteTextViewErrorFixed) findViewById(R.id.register_email_mail);
		String[] mEmailSuffix = getResources().getStringArray(
				R.array.email_address);
		// Each suffix gains a leading "@", for example "example.com" becomes "@example.com".
		CustomArrayAdapter<String> adapterEmail = new CustomArrayAdapter<String>(
				this, android.R.layout.select_dialog_item,
				getRegisterEmailSuffix(mEmailSuffix));
		textEmail.setAdapter(adapterEmail);

		textPasswordEmail = (EditTextErrorFixed) findViewById(R.id.register_email_pwd);
		// 键盘“回车表示”开始注册
		textPasswordEmail.setOnEditorActionListener(this);
		// 注册aotucompletetextview帐号联想
		NornevikPreference preference = NornevikAppRuntime.getInstance()
				.getNornevikPreference();
		ArrayList<String> sList = preference.getEmailAddressList();
		for (int i = 0; i < sList.size(); i++) {
			mregisterList.add(sList.get(i));
		}
		textEmail.setOnFocusChangeListener(this);
		textPasswordEmail.setOnFocusChangeListener(this);
		textEmail.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				textEmail.setError(null);
				// 输入不是合法的邮箱或手机号时显示清空按钮
				String str = String.valueOf(s);
				if (str.length() > 0) {
					if (Common.isEmail(String.valueOf(s))) {
						if (s.length() < 56) {
							// 合法邮箱不显示清空按钮
						} else {
							UiUtilities.setVisibilitySafe(Welcome.this,
									R.id.register_email_img_clear_mail,
									View.VISIBLE);
						}
					} else if (s.length() == 11
							&& Common.isPhoneNumber(String.valueOf(s))) {
						// 合法手机号不显示清空按钮
					} else {
						UiUtilities.setVisibilitySafe(Welcome.this,
								R.id.register_email_img_clear_mail,
								View.VISIBLE);
					}
				}
				UiUtilities.getView(Welcome.this, R.id.register_email_mail_rl)
						.setBackgroundResource(R.drawable.kb_bg_edittext);
			}
		});
		// 注册页面密码输入框输入事件，如果输入为空时，清除按钮和显示密码按钮不显示
		textPasswordEmail.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				textPasswordEmail.setError(null);
				if (s == null || s.length() == 0) {
					UiUtilities.setVisibilitySafe(Welcome.this,
							R.id.register_email_img_clear_pwd, View.GONE);
					UiUtilities.setVisibilitySafe(Welcome.this,
							R.id.register_email_showpassword_btn, View.GONE);
				} else {
					UiUtilities.setVisibilitySafe(Welcome.this,
							R.id.register_email_img_clear_pwd, View.VISIBLE);
					UiUtilities.setVisibilitySafe(Welcome.this,
							R.id.register_email_showpassword_btn, View.VISIBLE);
				}
				UiUtilities.getView(Welcome.this, R.id.register_email_pwd_rl)
						.setBackgroundResource(R.drawable.kb_bg_edittext);
			}
		});
	}

	/**
	 * Wires the login panel and the same delayed-scroll resize handling as the register panel.
	 * Called from MyPagerAdapter for the last page, just before initRegister.
	 */
	public void initLogin() {
		ResizeLinearLayout srootLayout;

		mLoginRootScroll = (ScrollView) UiUtilities.getView(this,
				R.id.welcome_login_root_scroll);
		controlLoginInit();
		// 下面四句代码是将键盘弹出时适应输入框的顶部
		this.closedScreenRotation();
		srootLayout = (ResizeLinearLayout) UiUtilities.getView(this, R.id.welcome_login);
		srootLayout.setOnResizeListener(new ResizeLinearLayout.OnResizeListener() {
			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				boolean heightShrank;
				if (h < oldh) {
					heightShrank = true;
				} else {
					heightShrank = false;
				}
				Message msg = mMainHandler.obtainMessage(MSG_ROOTLAYOUT_RESIZE);
				msg.obj = heightShrank;
				mMainHandler.sendMessageDelayed(msg, 200);
			}
		});
	}

	@Override
	public boolean handleMessage(Message msg) {
		// The base class gets the first chance at every message. Only messages it does not consume
		// reach this switch.
		if (!super.handleMessage(msg)) {
			switch (msg.what) {
			case MSG_ROOTLAYOUT_RESIZE:
				// Scrolls only when the height shrank. The target is the password field's bottom
				// plus 500 px, so the field and the button below it clear the keyboard. On the
				// register panel the phone tab's password field is used even when the email tab is
				// open.
				if (((Boolean) msg.obj).booleanValue()) {
					if (mCurrentPage == PAGE_REGISTER) {
						mRegisterRottScroll.scrollTo(0,
								textPasswordPhone.getBottom() + 500);
					} else {
						mLoginRootScroll.scrollTo(0, mLoginPwd.getBottom() + 500);
					}
				}
				return true;
			case MSG_LOGIN_OK:
				// Set before loginOk so that the finish reached through isIntent does not trigger
				// the logout in onDestroy.
				loginSuccess = true;
				loginOk();
				break;
			default:
				break;
			}
		}
		return false;
	}

	/**
	 * Runs on the main handler after a plain login (opt code 0) has succeeded. It starts the task
	 * service if one exists, then leaves the screen through isIntent while isResume is true.
	 */
	private void loginOk() {
		// 启动：登录成功之后开启任务队列服务
		if (((NornevikService) NornevikServiceManager.getInstance()
				.getNornevikService()) != null) {
			((NornevikService) NornevikServiceManager.getInstance()
					.getNornevikService()).startupTask();
		}
		if (isResume) {
			isIntent();
		}
	}

	private void isIntent() {
		// Logs the time from the login button press to this point.
		Log.info("statistic_time",
				("Welcom : login spend time : " + (System.currentTimeMillis() - loginDebugTime)));

		// A stored pending intent takes priority and is cleared once it is used. Otherwise a
		// checkNeedPrompt result of 4 leads to the auto-upload setting screen and any other value
		// leads to the main screen. In every case the progress dialog is dismissed and the
		// activity is finished.
		if (Nornevik.mIntent == null) {
			Nornevik.mIntent = null;
			if (AutoUploadUtil.getInstance().checkNeedPrompt() == 4) {
				AutoUploadSetting.actionAutoUploadSetting(this, "login");
			} else {
				MainActivity.actionMainActivity(mContext);
			}
		} else {
			startActivity(Nornevik.mIntent);
			Nornevik.mIntent = null;
		}
		dismissProgressDialog();
		mActivityBaseController.finishActivity();
	}

	/**
	 * Wires the login panel's buttons, its suggestion list and its watchers, and resets the
	 * password to masked to match the show-password flag.
	 */
	private void controlLoginInit() {
		mLoginIsShowPwd = false;

		// 登陆按钮
		UiUtilities.getView(this, R.id.welcome_login_login).setOnClickListener(
				this);

		mLoginAccount = (AutoCompleteTextViewErrorFixed) findViewById(R.id.welcome_login_mail);
		mLoginPwd = (EditTextErrorFixed) findViewById(R.id.welcome_login_pwd);
		// 键盘“回车表示”开始登录
		mLoginPwd.setOnEditorActionListener(this);
		mLoginErrorTip = (TextView) findViewById(R.id.kb_tv_user_login_error_tip);

		// 注册
		UiUtilities.getView(this, R.id.welcome_login_reg).setOnClickListener(
				this);
		// 忘记密码
		UiUtilities.getView(this, R.id.welcome_login_forget_password)
				.setOnClickListener(this);
		// 登陆页用户名清除按钮
		UiUtilities.getView(this, R.id.welcome_login_img_clear_mail)
				.setOnClickListener(this);
		// 登陆页密码清除按钮
		UiUtilities.getView(this, R.id.welcome_login_img_clear_pwd)
				.setOnClickListener(this);
		// 登陆页显示密码切换按钮
		UiUtilities.getView(this, R.id.welcome_login_showpassword_rl)
				.setOnClickListener(this);

		// 注册aotucompletetextview帐号联想
		NornevikPreference preference = NornevikAppRuntime.getInstance()
				.getNornevikPreference();
		ArrayList<String> sList = preference.getEmailAddressList();

		for (int i = 0; i < sList.size(); i++) {
			mloginList.add(sList.get(i));
		}
		// The suggestion list holds the stored login names first, followed by each email suffix
		// with a leading "@".
		String[] mEmailSuffix = getLoginAssociate(
				getResources().getStringArray(R.array.email_address),
				NornevikAppRuntime.getInstance().getNornevikPreference()
						.getLoginUserHashMap());
		CustomArrayAdapter<String> adapterMail = new CustomArrayAdapter<String>(
				this, android.R.layout.select_dialog_item, mEmailSuffix);
		mLoginAccount.setAdapter(adapterMail);
		mLoginAccount.setOnFocusChangeListener(this);
		mLoginPwd.setOnFocusChangeListener(this);

		mLoginAccount.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s == null || s.length() == 0) {
					UiUtilities.setVisibilitySafe(Welcome.this,
							R.id.welcome_login_img_clear_mail, View.GONE);
				} else {
					UiUtilities.setVisibilitySafe(Welcome.this,
							R.id.welcome_login_img_clear_mail, View.VISIBLE);
				}
				((RelativeLayout) UiUtilities.getView(Welcome.this,
						R.id.welcome_login_mail_rl))
						.setBackgroundResource(R.drawable.kb_bg_edittext);
			}
		});

		mLoginPwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Unlike the account watcher, this one resets the password background only when
				// text is present.
				if (s == null || s.length() == 0) {
					UiUtilities.setVisibilitySafe(Welcome.this,
							R.id.welcome_login_img_clear_pwd, View.GONE);
					UiUtilities.setVisibilitySafe(Welcome.this,
							R.id.welcome_login_showpassword_btn, View.GONE);
				} else {
					UiUtilities.setVisibilitySafe(Welcome.this,
							R.id.welcome_login_img_clear_pwd, View.VISIBLE);
					UiUtilities.setVisibilitySafe(Welcome.this,
							R.id.welcome_login_showpassword_btn, View.VISIBLE);
					UiUtilities.getView(Welcome.this,
							R.id.welcome_login_pwd_rl).setBackgroundResource(
							R.drawable.kb_bg_edittext);
				}
			}
		});

		// Prefills the last login name with all of it selected, so the first key typed replaces
		// it.
		String userName = NornevikAppRuntime.getInstance()
				.getUserInfoPreference().getUserInfo().getloginName();
		if (userName != null && userName.length() > 0) {
			mLoginAccount.setText(userName);
			mLoginAccount.setSelection(0, userName.length());
		}
	}

	/**
	 * RGB_565 stores 2 bytes per pixel instead of 4, so a 1080 x 1920 decode takes about 4 MB
	 * instead of 8 MB. The input stream is handed straight to BitmapFactory.
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;

		// 获取资源图片
		InputStream is = context.getResources().openRawResource(resId);
		return BitmapFactory.decodeStream(is, null, opt);
	}

	/**
	 * Slides the indicator cursor between the five slots of the intro pager. The slot distances
	 * are fixed when this listener is constructed, so offset and bmpW must already hold their
	 * final values.
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Because offset is ((Bglength / 5) - bmpW) / 2, one equals the slot width Bglength / 5,
		 * give or take rounding. At density 2, bmpW = 110, Bglength = 440, offset = -11, so one =
		 * -22 + 110 = 88, two = 176 and four = 352.
		 */
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;
		int three = one * 3;
		int four = one * 4;

		@Override
		public void onPageSelected(int position) {
			// Each case builds a translation from the slot of the previous page (currIndex) to the
			// slot of the selected page. For example, moving from page 1 to page 3 animates from
			// one to three.
			Animation animation = null;
			switch (position) {
			case 0:
				if (currIndex == 1) {
					animation = new TranslateAnimation(one, 0, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, 0, 0, 0);
				}  else if (currIndex == 3) {
					animation = new TranslateAnimation(three, 0, 0, 0);
				}  else if (currIndex == 4) {
					animation = new TranslateAnimation(four, 0, 0, 0);
				}
				break;
			case 1:
				if (currIndex == 0) {
					animation = new TranslateAnimation(0, one, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, one, 0, 0);
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(three, one, 0, 0);
				} else if (currIndex == 4) {
					animation = new TranslateAnimation(four, one, 0, 0);
				}
				break;
			case 2:
				if (currIndex == 0) {
					animation = new TranslateAnimation(0, two, 0, 0);
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(one, two, 0, 0);
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(three, two, 0, 0);
				} else if (currIndex == 4) {
					animation = new TranslateAnimation(four, two, 0, 0);
				}
				break;
			case 3:
				if (currIndex == 0) {
					animation = new TranslateAnimation(0, three, 0, 0);
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(one, three, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, three, 0, 0);
				} else if (currIndex == 4) {
					animation = new TranslateAnimation(four, three, 0, 0);
				}
				break;
			case 4:
				if (currIndex == 0) {
					animation = new TranslateAnimation(0, four, 0, 0);
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(one, four, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(three, four, 0, 0);
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(three, four, 0, 0);
				}
				break;

			}
			// Stored before animating, so the next selection starts from this slot. fillAfter
			// keeps the cursor drawn at the end position, because the animation does not move the
			// view itself.
			currIndex = position;
			animation.setFillAfter(true);// true:图片停在动画结束位置
			animation.setDuration(300);
			cursor.startAnimation(animation);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	/**
	 * Builds the five pager pages. Each intro image is square, sized to the screen width minus 18
	 * dp, and taken from LruBitmapCache or decoded at half the screen width. The page that hosts
	 * the login and register panels is added last.
	 */
	private void InitViewPager(boolean isBack) {
		mPager = (UnScrollableViewPager) findViewById(R.id.vPager);

		openViewPagerScroll();

		listViews = new ArrayList<View>();
		LayoutInflater mInflater = getLayoutInflater();
		View view1 = mInflater.inflate(R.layout.kb_welcome_1, null);
		ImageView image1=(ImageView) view1.findViewById(R.id.kb_welcome_slide);
		if (image1 != null) {  
			// The hint image moves 5 px right and back, 200 ms each way, repeating without end.
			TranslateAnimation alphaAnimation = new TranslateAnimation(0.0f,5.0f,0.0f,0.0f);// 创建水平平移动画
			alphaAnimation.setDuration(200);// 设置动画的持续时间 (200ms)
			alphaAnimation.setRepeatCount(-1);// -1 表示重复
			alphaAnimation.setRepeatMode(Animation.REVERSE);// Animation.REVERSE
			image1.setAnimation(alphaAnimation);//将动画设置到View对象中
			alphaAnimation.start();//开始动画 
		}
		ImageView anzhilogo =  (ImageView) UiUtilities.getView(view1, R.id.iv_anzhilogo);
		// 判斷 是否為安智網 正在运行的图标
		if (NorneVikApp.getInstance().getAlibabaChannelNo().equals("702008")) {
			anzhilogo.setVisibility(View.VISIBLE);
		}
		int width = getWindowManager().getDefaultDisplay().getWidth();

		ImageView sIvOne = (ImageView) UiUtilities.getView(view1,
				R.id.kb_welcome_image_1);
		// Side of the square image. For example, on a 720 px screen at density 2 it is 720 - 36 =
		// 684 px.
		sIvOne.setLayoutParams(new LinearLayout.LayoutParams(width
				- Common.dip2px(this, 18), width - Common.dip2px(this, 18)));
		Bitmap sImgWelcome1 = LruBitmapCache.getInstance().get(
				"kb_welcome_image_1", 0, 0);
		// On a cache miss the image is decoded. If decoding returns null, the cache is emptied to
		// free memory and the decode is tried once more. If it is still null, the ImageView keeps
		// no bitmap and nothing is cached.
		if (sImgWelcome1 == null) {
			sImgWelcome1 = Common.decodeResources(getResources(),
					R.drawable.kb_welcome_image_accountmerger, Nornevik
							.getInstance().getScreentWidth() / 2);
			if (sImgWelcome1 == null) {
				LruBitmapCache.getInstance().clean();
				sImgWelcome1 = Common.decodeResources(getResources(),
						R.drawable.kb_welcome_image_accountmerger, Nornevik
								.getInstance().getScreentWidth() / 2);
			}
		}
		if (sImgWelcome1 != null) {
			LruBitmapCache.getInstance()
					.put("kb_welcome_image_1", sImgWelcome1);
			sIvOne.setImageBitmap(sImgWelcome1);
		}

		View view2 = mInflater.inflate(R.layout.kb_welcome_2, null);
		ImageView sIvTwo = (ImageView) UiUtilities.getView(view2,
				R.id.kb_welcome_image_2);
		sIvTwo.setLayoutParams(new LinearLayout.LayoutParams(width
				- Common.dip2px(this, 18), width - Common.dip2px(this, 18)));
		TextView sTextView2 = (TextView) UiUtilities.getView(view2,
				R.id.kb_welcome_summary_2);
		sTextView2.setText(R.string.kb_guide_welcome_2);
		Bitmap sImgWelcome2 = LruBitmapCache.getInstance().get(
				"kb_welcome_image_2", 0, 0);
		if (sImgWelcome2 == null) {
			sImgWelcome2 = Common.decodeResources(getResources(),
					R.drawable.kb_welcome_image_2, Nornevik.getInstance()
							.getScreentWidth() / 2);
			if (sImgWelcome2 == null) {
				LruBitmapCache.getInstance().clean();
				sImgWelcome2 = Common.decodeResources(getResources(),
						R.drawable.kb_welcome_image_2, Nornevik.getInstance()
								.getScreentWidth() / 2);
			}
		}
		if (sImgWelcome2 != null) {
			LruBitmapCache.getInstance()
					.put("kb_welcome_image_2", sImgWelcome2);
			sIvTwo.setImageBitmap(sImgWelcome2);
		}

		// The third page reuses the second page's layout and ids, with its own summary text and
		// image. The cache keys differ, so the two images do not overwrite each other.
		View view3 = mInflater.inflate(R.layout.kb_welcome_2, null);
		ImageView sIvThree = (ImageView) UiUtilities.getView(view3,
				R.id.kb_welcome_image_2);
		sIvThree.setLayoutParams(new LinearLayout.LayoutParams(width
				- Common.dip2px(this, 18), width - Common.dip2px(this, 18)));
		TextView sTextView3 = (TextView) UiUtilities.getView(view3,
				R.id.kb_welcome_summary_2);
		sTextView3.setText(R.string.kb_guide_welcome_1);
		Bitmap sImgWelcome3 = LruBitmapCache.getInstance().get(
				"kb_welcome_image_3", 0, 0);
		if (sImgWelcome3 == null) {
			sImgWelcome3 = Common.decodeResources(getResources(),
					R.drawable.kb_welcome_image_1, Nornevik.getInstance()
							.getScreentWidth() / 2);
			if (sImgWelcome3 == null) {
				LruBitmapCache.getInstance().clean();
				sImgWelcome3 = Common.decodeResources(getResources(),
						R.drawable.kb_welcome_image_1, Nornevik.getInstance()
								.getScreentWidth() / 2);
			}
		}
		if (sImgWelcome3 != null) {
			LruBitmapCache.getInstance()
					.put("kb_welcome_image_3", sImgWelcome3);
			sIvThree.setImageBitmap(sImgWelcome3);
		}

		View view4 = mInflater.inflate(R.layout.kb_welcome_4, null);
		ImageView ivFour = (ImageView) UiUtilities.getView(view4,
				R.id.kb_welcome_image_4);
		ivFour.setLayoutParams(new LinearLayout.LayoutParams(width
				- Common.dip2px(this, 18), width - Common.dip2px(this, 18)));
		Bitmap bpWelcome4 = LruBitmapCache.getInstance().get(
				"kb_welcome_image_4", 0, 0);
		if (bpWelcome4 == null) {
			bpWelcome4 = Common.decodeResources(getResources(),
					R.drawable.kb_welcome_image_4, Nornevik.getInstance()
							.getScreentWidth() / 2);
			if (bpWelcome4 == null) {
				LruBitmapCache.getInstance().clean();
				bpWelcome4 = Common.decodeResources(getResources(),
						R.drawable.kb_welcome_image_4, Nornevik.getInstance()
								.getScreentWidth() / 2);
			}
		}
		if (bpWelcome4 != null) {
			LruBitmapCache.getInstance()
					.put("kb_welcome_image_4", bpWelcome4);
			ivFour.setImageBitmap(bpWelcome4);
		}

		listViews.add(view1);
		listViews.add(view2);
		listViews.add(view3);
		listViews.add(view4);
		listViews.add(mInflater.inflate(R.layout.kb_welcome_3, null));

		mPager.setAdapter(new MyPagerAdapter(listViews));
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// Five is the page count, so every page stays attached. The last page, with the login and
		// register panels, is instantiated during setup even when the pager starts on page 0, and
		// the panel fields it sets are ready before any button can use them.
		mPager.setOffscreenPageLimit(5);
		// Direct entry to login or register starts on the last page. MyPagerAdapter then picks the
		// panel from mCurrentPage.
		if (isBack) {
			mPager.setCurrentItem(4);
		} else {
			mPager.setCurrentItem(0);
		}
	}

	/**
	 * UnScrollableViewPager's flag controls swiping. It is closed while the login or register
	 * panel is shown, so a swipe cannot leave the last page, and reopened when the home panel
	 * returns.
	 */
	private void openViewPagerScroll() {
		mPager.setScrollable(true);
	}

	private void closeViewPagerScroll() {
		mPager.setScrollable(false);
	}

	/**
	 * Positions the indicator strip. For example, on a 720 px screen at density 2, Bglength = 440
	 * and paddingLeft = (720 - 440) / 2 = 140, which centres the strip, and the -11 px offset
	 * shifts the 110 px cursor so it is centred on the 88 px first slot.
	 */
	private void InitImageView() {
		cursor = (ImageView) UiUtilities.getView(this, R.id.cursor);
		mCursorBasementLL  = (LinearLayout) UiUtilities.getView(this, R.id.cursor_basement_ll);
		mCursorLL  = (LinearLayout) UiUtilities.getView(this, R.id.cursor_Layout);
		// 图片宽度
		bmpW = Common.dip2px(this, 55);

		// 获取分辨率宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		int Bglength = Common.dip2px(this, 220);// 背景布局的长来，i这里的220是实验出来的
		int paddingLeft = (screenW-Bglength)/2;//padding
		// 计算偏移量
		offset = ((Bglength / 5) - bmpW) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		// 初始位置
		mCursorLL.setPadding(paddingLeft, 0, 0, 0);
		cursor.setImageMatrix(matrix);// 将平移矩阵复制给位图矩阵
	}

	/**
	 * Jumps the intro pager to a fixed page index when its view is clicked.
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	}

	/**
	 * Adapter for the intro pager, over a fixed list of prebuilt views. Items are added at child
	 * index 0 and removed by looking up the same list position.
	 */
	public class MyPagerAdapter extends PagerAdapter {
		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;// 构造方法，参数是我们的页卡，这样比较方便。
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);
			// Runs when the last page is attached. It wires the home buttons, finds the three
			// panels, starts the sliding background, shows the panel that matches mCurrentPage,
			// then builds the login and register forms.
			if (position == 4) {
				// 注册页面的注册按钮
				UiUtilities.getView(Welcome.this, R.id.welcome_btn_reg)
						.setOnClickListener(Welcome.this);
				// 注册页面的登录按钮
				UiUtilities.getView(Welcome.this, R.id.welcome_btn_login)
						.setOnClickListener(Welcome.this);
				mPicWallRL = (RelativeLayout) UiUtilities.getView(Welcome.this,
						R.id.bg_fl);
				
				mWelcome3Ment = (RelativeLayout) UiUtilities.getView(
						Welcome.this, R.id.welcome_home_page);
				mLoginMent = (ResizeLinearLayout) UiUtilities.getView(
						Welcome.this, R.id.welcome_login);
				mRegisterMent = (ResizeLinearLayout) UiUtilities.getView(
						Welcome.this, R.id.welcome_register);
				switcherView =(KBWindowBgSlidingImageVeiw)UiUtilities.getView(
						Welcome.this, R.id.login_bg_pic_wall);

				switcherView.setScaleType(ImageView.ScaleType.CENTER_CROP);

				switcherView.setImageBitmap(mResizedBitmap);

				// Passes this activity as the callback. The sliding view later calls
				// generateSlidingImageView, which adds a second view that draws the same bitmap.
				switcherView.startSliding(mScreenWidth, mScreenHeight,
						mPicWallRL, Welcome.this);

				// On direct entry the intro cursor is hidden and swiping is locked. On the home
				// panel swiping stays on.
				if (mCurrentPage == PAGE_LOGIN) {
					mWelcome3Ment.setVisibility(View.GONE);
					mLoginMent.setVisibility(View.VISIBLE);
					mRegisterMent.setVisibility(View.GONE);
					mCursorBasementLL.setVisibility(View.GONE);
					mCursorLL.setVisibility(View.GONE);
					mPager.setScrollable(false);
				} else if (mCurrentPage == PAGE_REGISTER) {
					mWelcome3Ment.setVisibility(View.GONE);
					mLoginMent.setVisibility(View.GONE);
					mRegisterMent.setVisibility(View.VISIBLE);
					mCursorBasementLL.setVisibility(View.GONE);
					mCursorLL.setVisibility(View.GONE);
					mPager.setScrollable(false);
				} else {
					mWelcome3Ment.setVisibility(View.VISIBLE);
					mLoginMent.setVisibility(View.GONE);
					mRegisterMent.setVisibility(View.GONE);
					mPager.setScrollable(true);
				}

				initLogin();
				initRegister();
			}

			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 邮箱注册页用户名清除按钮
		case R.id.register_email_img_clear_mail:
			textEmail.setText("");
			break;

		// 邮箱注册页密码清除按钮
		case R.id.register_email_img_clear_pwd:
			textPasswordEmail.setText("");
			break;

		// Toggles the email password between visible and masked. The checkbox drawable is swapped
		// to match, and the cursor is moved back to the end after the input type changes.
		case R.id.register_email_showpassword_rl:
			mIsShowEmailRegisterPwdBool = !mIsShowEmailRegisterPwdBool;
			if (mIsShowEmailRegisterPwdBool) {
				UiUtilities.getView(this, R.id.register_email_showpassword_btn)
						.setBackgroundResource(R.drawable.kb_checkbox_login_normal);
				textPasswordEmail
						.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				textPasswordEmail.setSelection(textPasswordEmail.length());
			} else {
				UiUtilities.getView(this, R.id.register_email_showpassword_btn)
						.setBackgroundResource(R.drawable.kb_checkbox_login_pressed);
				textPasswordEmail.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				textPasswordEmail.setSelection(textPasswordEmail.length());
			}
			break;

		// 注册页面点击注册按钮提交事件
		case R.id.btn_reg:
		// Both tabs' register buttons share this path: a statistics event, hiding the keyboard,
		// then actionRegister, which reads the tab from lastCurrTab.
		case R.id.register_email_reg:
			Statistics.getInstance().setEvent("E32");
			Statistics.getInstance().setHappened_at(System.currentTimeMillis());
			Statistics.getInstance().asyncPostTrackData();
			hideKeyBoard();
			actionRegister();
			break;

		case R.id.register_email_login:
		case R.id.reg_login:
			pageSwitchRegisterToLogin("");
			break;

		// 注册页用户名清除按钮
		case R.id.register_img_clear_mail:
			textPhone.setText("");
			break;

		// 注册页密码清除按钮
		case R.id.register_img_clear_pwd:
			textPasswordPhone.setText("");
			break;

		case R.id.register_phone_showpassword_rl:
			mIsShowPhoneRegisterPwdBool = !mIsShowPhoneRegisterPwdBool;
			if (mIsShowPhoneRegisterPwdBool) {
				UiUtilities.getView(this,
						R.id.register_phone_showpassword_btn)
						.setBackgroundResource(
								R.drawable.kb_checkbox_login_normal);
				textPasswordPhone
						.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				textPasswordPhone.setSelection(textPasswordPhone.length());
			} else {
				UiUtilities.getView(this,
						R.id.register_phone_showpassword_btn)
						.setBackgroundResource(
								R.drawable.kb_checkbox_login_pressed);
				textPasswordPhone.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				textPasswordPhone.setSelection(textPasswordPhone.length());
			}
			break;

		// Opens the external web registration page in RegisterWebAcitivty with a "login" tag, then
		// posts a statistics event.
		case R.id.welcome_btn_reg:
			RegisterWebAcitivty
					.actionRegisterWebAcitivty(
							this,
							"http://u.m.taobao.com/reg/newUser.htm?v=0&ttid=12ali0000013",
							"login");
			// Statistics
			Statistics.getInstance().setEvent("E31");
			Statistics.getInstance().setHappened_at(System.currentTimeMillis());
			Statistics.getInstance().asyncPostTrackData();

			break;

		case R.id.welcome_btn_login:
			// The home panel stays visible while it animates out and is hidden at the end of that
			// animation, when the keyboard is raised for the account field.
			mCurrentPage = PAGE_LOGIN;
			// 这个时候闪一下不让viewPager滚动
			closeViewPagerScroll();
			mWelcome3Ment.setVisibility(View.VISIBLE);
			mLoginMent.setVisibility(View.VISIBLE);
			mRegisterMent.setVisibility(View.GONE);
			Animation animationNML1 = AnimationUtils.loadAnimation(this,
					R.anim.kb_login_activity_open);
			Animation animationNML2 = AnimationUtils.loadAnimation(this,
					R.anim.kb_login_activity_exit);
			animationNML2.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mWelcome3Ment.setVisibility(View.GONE);
					showKeyBoard(mLoginAccount);
				}
			});
			mCursorBasementLL.setVisibility(View.GONE);
			mCursorLL.setVisibility(View.GONE);
			mWelcome3Ment.setAnimation(animationNML2);
			mLoginMent.setAnimation(animationNML1);

			break;

		// 登陆页用户名清除按钮
		case R.id.welcome_login_img_clear_mail:
			mLoginAccount.setText("");
			break;

		// 登陆页密码清除按钮
		case R.id.welcome_login_img_clear_pwd:
			mLoginPwd.setText("");
			break;

		case R.id.welcome_login_showpassword_rl:
			mLoginIsShowPwd = !mLoginIsShowPwd;
			if (mLoginIsShowPwd) {
				mLoginPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				mLoginPwd.setSelection(mLoginPwd.length());
				UiUtilities.getView(this, R.id.welcome_login_showpassword_btn)
						.setBackgroundResource(R.drawable.kb_checkbox_login_normal);
			} else {
				mLoginPwd.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				mLoginPwd.setSelection(mLoginPwd.length());
				UiUtilities.getView(this, R.id.welcome_login_showpassword_btn)
						.setBackgroundResource(R.drawable.kb_checkbox_login_pressed);
			}
			break;

		case R.id.welcome_login_forget_password:
			Common.openUrl(
					this,
					ConfigManager.API.HAWANA_FIND_PWD.getURL());
			break;

		case R.id.welcome_login_login:
			hideKeyBoard();
			// Starting time for the elapsed-time log in isIntent.
			loginDebugTime = System.currentTimeMillis();
			actionLoginToHawana();
			break;

		case R.id.welcome_login_reg:
			RegisterWebAcitivty
					.actionRegisterWebAcitivty(
							this,
							"http://u.m.taobao.com/reg/newUser.htm?v=0&ttid=12ali0000013",
							"login");
			// Statistics
			Statistics.getInstance().setEvent("E31");
			Statistics.getInstance().setHappened_at(System.currentTimeMillis());
			Statistics.getInstance().asyncPostTrackData();
			break;
		case R.id.register_phone:
			// Acts only when switching from the other tab. setCurrentItem with false jumps without
			// a smooth scroll, and onPageSelected updates lastCurrTab. Both fields of the new tab
			// get the disable background and the account field takes focus.
			if (lastCurrTab == 1) {
				mViewPager.setCurrentItem(0, false);
				UiUtilities.getView(
						Welcome.this, R.id.register_phone_mail_rl).setBackgroundResource(R.drawable.kb_bg_edittext_disable);
				UiUtilities.getView(
						Welcome.this, R.id.reg_pwd_rl).setBackgroundResource(R.drawable.kb_bg_edittext_disable);
				textPhone.setFocusable(true);
				textPhone.setFocusableInTouchMode(true);
				textPhone.requestFocus();
			}
			break;
		case R.id.register_mail:
			if (lastCurrTab == 0) {
				mViewPager.setCurrentItem(1, false);
				UiUtilities.getView(
						Welcome.this, R.id.register_email_mail_rl).setBackgroundResource(R.drawable.kb_bg_edittext_disable);
				UiUtilities.getView(
						Welcome.this, R.id.register_email_pwd_rl).setBackgroundResource(R.drawable.kb_bg_edittext_disable);
				textEmail.setFocusable(true);
				textEmail.setFocusableInTouchMode(true);
				textEmail.requestFocus();
			}
			break;
		case R.id.reg_user_protocol:
		case R.id.reg_user_protocol_iv:
			// 打开阅读协议
			Common.openUrl(this, ConfigManager.API.KB_USER_PROTOCAL.getURL());
			break;

		default:
			break;
		}
	}

	/**
	 * 从注册界面切换到登陆界面.
	 * 
	 * @param userName
	 *            包含当前输入框输入的用户名的字符串.
	 */
	public void pageSwitchRegisterToLogin(String userName) {
		mCurrentPage = PAGE_LOGIN;
		closeViewPagerScroll();
		mWelcome3Ment.setVisibility(View.GONE);
		mLoginMent.setVisibility(View.VISIBLE);
		mRegisterMent.setVisibility(View.VISIBLE);
		Animation animationGR1 = AnimationUtils.loadAnimation(this,
				R.anim.kb_login_activity_open);
		Animation animationGR2 = AnimationUtils.loadAnimation(this,
				R.anim.kb_login_activity_exit);
		animationGR2.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// 如果taobao用户被占用，这里直接输密码就好了
				if (!TextUtils.isEmpty(userName)) {
					mLoginPwd.setFocusable(true);
					mLoginPwd.setFocusableInTouchMode(true);
					mLoginPwd.requestFocus();
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mRegisterMent.setVisibility(View.GONE);
				// 如果taobao用户被占用，这里直接输密码就好了
				if (!TextUtils.isEmpty(userName)) {
					mLoginAccount.setText(userName);
					showKeyBoard(mLoginPwd);
				} else {
					showKeyBoard(mLoginAccount);
				}
			}
		});
		mCursorBasementLL.setVisibility(View.GONE);
		mCursorLL.setVisibility(View.GONE);
		mRegisterMent.setAnimation(animationGR2);
		mLoginMent.setAnimation(animationGR1);
	}

	/**
	 * 从登录、注册界面切换到欢迎界面.
	 */
	public void switchPageToWelecome(int goalPage, View view1, View view2,
			final View welcome) {
		// welcome is the home panel that animates in. view1 animates out and view2 is hidden at
		// once. When view1's animation ends, both are hidden, the intro cursor returns and swiping
		// is enabled again.
		mCurrentPage = goalPage;
		welcome.setVisibility(View.VISIBLE);
		view1.setVisibility(View.VISIBLE);
		view2.setVisibility(View.GONE);
		Animation animationWNML1 = AnimationUtils.loadAnimation(this,
				R.anim.kb_welcome_activity_open);
		Animation animationWNML2 = AnimationUtils.loadAnimation(this,
				R.anim.kb_welcome_activity_exit);
		animationWNML2.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view1.setVisibility(View.GONE);
				view2.setVisibility(View.GONE);
				mCursorBasementLL.setVisibility(View.VISIBLE);
				mCursorLL.setVisibility(View.VISIBLE);
				openViewPagerScroll();
			}
		});
		welcome.setAnimation(animationWNML1);
		view1.setAnimation(animationWNML2);
	}

	@Override
	public View makeView() {
		return null;
	}
	
	/**
	 * Installs a launcher shortcut once. It is skipped for two channel numbers and one device
	 * model. If the launcher already lists a shortcut with the app's name, only the preference
	 * flag is saved. The duplicate extra set to false asks the launcher not to add a second copy.
	 */
	private void addShortcut() {
		String cannelNo = Common.getChannelNoNornevik();
		if (cannelNo.equals("20130") || cannelNo.equals("20173")){
			return;
		}
		boolean isAddedShortCut = NornevikAppRuntime.getInstance()
										.getNornevikPreference().IsAddedShortCut();
		if (!isAddedShortCut) {
			// GT-I5700 机型不添加快捷方式
			String sDeviceMode = NornevikAppRuntime.getInstance().getConfiguration()
														.getDeviceInfo().getDeviceModel();
			if (sDeviceMode != null && sDeviceMode.equals("GT-I5700")) {
				return;
			}
			if (shortCutIsExist()) {
				// 快捷方式已存在，只记录状态
				NornevikAppRuntime.getInstance().getNornevikPreference().setIsAddedShortCut(true);
				NornevikAppRuntime.getInstance().getNornevikPreference().save();
			} else {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.setComponent(new ComponentName(this.getPackageName(), this
						.getPackageName() + ".Main"));
	
				Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
				shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
				shortcut.putExtra("duplicate", false);
				shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
				Parcelable iconRes = Intent.ShortcutIconResource.fromContext(this, R.drawable.icon);
				shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
				sendBroadcast(shortcut);
				NornevikAppRuntime.getInstance().getNornevikPreference().setIsAddedShortCut(true);
				NornevikAppRuntime.getInstance().getNornevikPreference().save();
			}
		}
	}
	
	/**
	 * Looks up a favorites entry titled with the app's name in the first launcher provider, and in
	 * the second only if the first query returns no cursor. More than zero rows means the shortcut
	 * exists, and the cursor is closed on both branches.
	 */
	private boolean shortCutIsExist() {
		boolean isExist = false;
		String AUTHORITY = "com.android.launcher.settings";
		String AUTHORITY2 = "com.android.launcher2.settings";
		String TABLE_FAVORITES = "favorites";
		Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_FAVORITES + "?notify=true");
		Uri CONTENT_URI2 = Uri.parse("content://" + AUTHORITY2 + "/" + TABLE_FAVORITES + "?notify=true");
		Cursor mCursor = getContentResolver().query(
				CONTENT_URI, 
				null, 
				"title=?", 
				new String[] { getString(R.string.app_name) },
				null);
		
		if (mCursor == null){
			mCursor = getContentResolver().query(
					CONTENT_URI2, 
					null, 
					"title=?", 
					new String[] { getString(R.string.app_name) },
					null);
		}
		
		if(mCursor != null && mCursor.getCount()>0){
			mCursor.close();
			return true;
		}else{
			if (mCursor != null){
				mCursor.close();
			}
			return isExist;
		}
	}

	/**
	 * 安排滑动图片
	 */
	@Override
	public void generateSlidingImageView() {
		mTowImageView = new KBWindowBgSlidingImageVeiw(this);

		mTowImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		mTowImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		mTowImageView.setImageBitmap(mResizedBitmap);

		mPicWallRL.addView(mTowImageView);

		mTowImageView.startSlidingParentRight(mScreenWidth, mScreenHeight,
				mPicWallRL, this);

	}

	/**
	 * 结束当前页面
	 */
	@Override
	public void finishActivity() {
		finish();
	}

	// 容器监听焦点
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {

		// 邮箱注册页中的用户名输入框
		case R.id.register_email_mail:
			emailTextFocusChangeOperation(hasFocus);
			break;

		// 邮箱注册页中的密码输入框
		case R.id.register_email_pwd:
			emailRegisterPasswordTextFocusChangeOperation(hasFocus);
			break;

		// 当注册页中的输入框
		case R.id.reg_mail:
			mailTextFocusChange(hasFocus);
			break;

		// 当注册页中的密码输入框
		case R.id.reg_pwd:
			passwordTextFocusChange(hasFocus);
			break;

		// 当登陆页中的用户名输入框
		case R.id.welcome_login_mail:
			loginAccountTextFocusChange(hasFocus);
			break;

		// 当登陆页中的密码输入框
		case R.id.welcome_login_pwd:
			loginPasswordTextFocusChange(hasFocus);
			break;

		default:
			break;
		}
	}

	/**
	 * On focus loss, empty text gets the warn style. Text that fits the phone pattern gets warn
	 * plus the clear button only if it fails isPhoneNumber, and otherwise keeps its background. A
	 * valid email under 56 characters is marked accepted. Anything else gets warn plus the clear
	 * button.
	 */
	private void mailTextFocusChange(boolean hasFocus) {
		if (!hasFocus) {
			String mail = textPhone.getText().toString().trim();
			if (mail == null || mail.length() == 0) {
				UiUtilities.getView(
						Welcome.this, R.id.register_phone_mail_rl).setBackgroundResource(R.drawable.kb_bg_edittext_warn);
			} else {
				if (Common.isFitPhoneNumber(mail)) {
					if (!Common.isPhoneNumber(mail)) {
						UiUtilities.getView(
								Welcome.this, R.id.register_phone_mail_rl).setBackgroundResource(R.drawable.kb_bg_edittext_warn);
						UiUtilities.setVisibilitySafe(
								Welcome.this, R.id.register_img_clear_mail, View.VISIBLE);
					}
				} else if (Common.isEmail(mail) && mail.length() < 56) {
					UiUtilities.getView(
							Welcome.this, R.id.register_phone_mail_rl).setBackgroundResource(R.drawable.kb_bg_edittext_disable);
				} else {
					UiUtilities.getView(
							Welcome.this, R.id.register_phone_mail_rl).setBackgroundResource(R.drawable.kb_bg_edittext_warn);
					UiUtilities.setVisibilitySafe(
							Welcome.this, R.id.register_img_clear_mail, View.VISIBLE);
				}

			}

		} else {
			UiUtilities.getView(
					Welcome.this, R.id.register_phone_mail_rl).setBackgroundResource(R.drawable.kb_bg_edittext);
		}
	}

	/**
	 * Same rules as the phone tab without the phone branch. Only a valid email shorter than 56
	 * characters is marked accepted.
	 */
	private void emailTextFocusChangeOperation(boolean hasFocus) {
		if (!hasFocus) {
			String mail = textEmail.getText().toString().trim();
			if (mail == null || mail.length() == 0) {
				UiUtilities.getView(Welcome.this, R.id.register_email_mail_rl)
						.setBackgroundResource(R.drawable.kb_bg_edittext_warn);
			} else {
				if (Common.isEmail(mail) && mail.length() < 56) {
					UiUtilities.getView(Welcome.this, R.id.register_email_mail_rl)
							.setBackgroundResource(R.drawable.kb_bg_edittext_disable);
				} else {
					UiUtilities.getView(Welcome.this, R.id.register_email_mail_rl)
							.setBackgroundResource(R.drawable.kb_bg_edittext_warn);
					UiUtilities.setVisibilitySafe(Welcome.this,
							R.id.register_email_img_clear_mail, View.VISIBLE);
				}

			}

		} else {
			UiUtilities.getView(Welcome.this, R.id.register_email_mail_rl)
					.setBackgroundResource(R.drawable.kb_bg_edittext);
		}
	}

	/**
	 * Accepts 6 to 34 characters after trimming. For example, 5 gives warn, while 6 and 34 are
	 * accepted, and 35 gives warn.
	 */
	private void passwordTextFocusChange(boolean hasFocus) {
		if (!hasFocus) {
			String pwd = textPasswordPhone.getText().toString().trim();
			if (pwd.length() < 6 || pwd.length() > 34) {
				UiUtilities.getView(Welcome.this, R.id.reg_pwd_rl).setBackgroundResource(
						R.drawable.kb_bg_edittext_warn);
			} else {
				textPasswordPhone.setError(null);
				UiUtilities.getView(Welcome.this, R.id.reg_pwd_rl).setBackgroundResource(
						R.drawable.kb_bg_edittext_disable);
			}
		} else {
			UiUtilities.getView(Welcome.this, R.id.reg_pwd_rl).setBackgroundResource(
					R.drawable.kb_bg_edittext);
		}
	}

	private void emailRegisterPasswordTextFocusChangeOperation(boolean hasFocus) {
		if (!hasFocus) {
			String pwd = textPasswordEmail.getText().toString().trim();
			if (pwd.length() < 6 || pwd.length() > 34) {
				UiUtilities.getView(Welcome.this, R.id.register_email_pwd_rl)
						.setBackgroundResource(R.drawable.kb_bg_edittext_warn);
			} else {
				textPasswordEmail.setError(null);
				UiUtilities.getView(Welcome.this, R.id.register_email_pwd_rl)
						.setBackgroundResource(R.drawable.kb_bg_edittext_disable);
			}
		} else {
			UiUtilities.getView(Welcome.this, R.id.register_email_pwd_rl)
					.setBackgroundResource(R.drawable.kb_bg_edittext);
		}
	}

	/**
	 * On focus loss the account is warned when empty or longer than 56 characters, and accepted
	 * otherwise. No format check is made here.
	 */
	private void loginAccountTextFocusChange(boolean hasFocus) {
		if (!hasFocus) {
			String mail = mLoginAccount.getText().toString().trim();
			if (mail == null || mail.length() == 0) {
				UiUtilities.getView(this, R.id.welcome_login_mail_rl).setBackgroundResource(
						R.drawable.kb_bg_edittext_warn);
			} else {
				if (mail.length() > 56) {
					UiUtilities.getView(this, R.id.welcome_login_mail_rl).setBackgroundResource(
							R.drawable.kb_bg_edittext_warn);
				} else {
					((RelativeLayout) UiUtilities.getView(Welcome.this,
							R.id.welcome_login_mail_rl))
							.setBackgroundResource(R.drawable.kb_bg_edittext_disable);
				}
			}
		} else {
			UiUtilities.getView(this, R.id.welcome_login_mail_rl).setBackgroundResource(
					R.drawable.kb_bg_edittext);
		}
	}

	/**
	 * The range is written as <= 5 or >= 35, which is the same 6 to 34 accepted range as
	 * registration.
	 */
	private void loginPasswordTextFocusChange(boolean hasFocus) {
		if (!hasFocus) {
			String pwd = mLoginPwd.getText().toString().trim();
			if (pwd.length() <= 5 || pwd.length() >= 35) {
				UiUtilities.getView(this, R.id.welcome_login_pwd_rl).setBackgroundResource(
						R.drawable.kb_bg_edittext_warn);
			} else {
				UiUtilities.getView(this, R.id.welcome_login_pwd_rl).setBackgroundResource(
						R.drawable.kb_bg_edittext_disable);
			}
		} else {
			UiUtilities.getView(this, R.id.welcome_login_pwd_rl).setBackgroundResource(
					R.drawable.kb_bg_edittext);
		}
	}

	/**
	 * 键盘“回车表示”开始登录或注册
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean isEvent = false;
		switch (v.getId()) {
		// 登陆密码输入框
		case R.id.welcome_login_pwd:
			if (actionId == EditorInfo.IME_ACTION_GO) {
				actionLoginToHawana();
				isEvent = true;
			}
			break;
		case R.id.register_email_pwd:
			if (actionId == EditorInfo.IME_ACTION_GO) {
				actionRegister();
				isEvent = true;
			}
			break;

		default:
			break;
		}
		return isEvent;
	}

	/**
	 * 注册事件
	 */
	private void actionRegister() {
		Log.debug(TAG, "actionRegister()");
		if (NornevikAppRuntime.getInstance().getNetworkStatus().isConnected()) {
			if (checkRegUserInfo()) {
				String account = null;
				if (lastCurrTab == 0) {
					account = textPhone.getText().toString().trim();
				} else {
					account = textEmail.getText().toString().trim();
				}
				if (Common.isPhoneNumber(account)) {
					// 手机号码
					NornevikController.getInstance().checkUser(account);
					showProgressDialog(R.string.progressdialog_reg);
				} else {
					// 邮箱
					showProgressDialog(R.string.progressdialog_reg);
					mUserNameEmail = textEmail.getText().toString().trim();
					mUserPwdEmail = textPasswordEmail.getText().toString().trim();
					NornevikController.getInstance().register(mUserNameEmail,
							mUserPwdEmail, null);
					Log.debug(TAG, "\tNornevikController.getInstance().register(mUserNameE");
				}
			}
		} else {
			createDialog(DialogId.DIALOG_NET_ERROR);
		}
	}

	/**
	 * Checks only the fields of the current tab, stopping at the first failure, which gets a toast
	 * and a warn background. Phone: non-empty, exactly 11 characters, isFitPhoneNumber,
	 * isPhoneNumber, then a password of 6 to 34 characters. Email: non-empty, isEmail, at most 55
	 * characters, then the same password rule. For example, a 7-digit number fails on the length
	 * check.
	 */
	public boolean checkRegUserInfo() {
		String mail = null;
		String pwd = null;
		boolean isok = true;
		if (lastCurrTab == 0) {
			mail = textPhone.getText().toString().trim();
			pwd = textPasswordPhone.getText().toString().trim();
			if (mail == null || mail.length() == 0) {
				isok = false;
				showToast(R.string.error_phone_none);
				UiUtilities.getView(Welcome.this, R.id.register_phone_mail_rl)
						.setBackgroundResource(R.drawable.kb_bg_edittext_warn);
			} else {
				if (mail.length() != 11) {
					isok = false;
					showToast(R.string.error_phone_register);
					UiUtilities.getView(Welcome.this, R.id.register_phone_mail_rl)
							.setBackgroundResource(R.drawable.kb_bg_edittext_warn);
				} else {
					if (!Common.isFitPhoneNumber(mail)) {
						isok = false;
						showToast(R.string.error_phone_register_fit_phone);
						UiUtilities.getView(Welcome.this, R.id.register_phone_mail_rl)
								.setBackgroundResource(R.drawable.kb_bg_edittext_warn);
					} else if (!Common.isPhoneNumber(mail)) {
						isok = false;
						showToast(R.string.error_phone_register_phone_format);
						UiUtilities.getView(Welcome.this, R.id.register_phone_mail_rl)
								.setBackgroundResource(R.drawable.kb_bg_edittext_warn);
					} else if (pwd == null || pwd.length() == 0) {
						isok = false;
						showToast(R.string.error_password_none);
						UiUtilities.getView(Welcome.this, R.id.reg_pwd_rl)
								.setBackgroundResource(R.drawable.kb_bg_edittext_warn);
					} else if (pwd.length() < 6) {
						isok = false;
						showToast(R.string.error_password_less_six_bigits);
						UiUtilities.getView(Welcome.this, R.id.reg_pwd_rl)
								.setBackgroundResource(R.drawable.kb_bg_edittext_warn);
					} else if (pwd.length() > 34) {
						isok = false;
						showToast(R.string.error_password_more_34_bigits);
						UiUtilities.getView(Welcome.this, R.id.reg_pwd_rl)
								.setBackgroundResource(R.drawable.kb_bg_edittext_warn);
					}
				}
			}
		}
		if (lastCurrTab == 1) {
			mail = textEmail.getText().toString().trim();
			pwd = textPasswordEmail.getText().toString().trim();
			if (mail == null || mail.length() == 0) {
				showToast(R.string.error_email_none);
				isok = false;
				UiUtilities.getView(Welcome.this, R.id.register_email_mail_rl)
						.setBackgroundResource(R.drawable.kb_bg_edittext_warn);
			} else {
				if (!Common.isEmail(mail)) {
					showToast(R.string.error_email_format);
					isok = false;
					UiUtilities.getView(Welcome.this, R.id.register_email_mail_rl)
							.setBackgroundResource(R.drawable.kb_bg_edittext_warn);
				} else if (mail.length() > 55) {
					showToast(R.string.error_email_more_55_bigits);
					isok = false;
					UiUtilities.getView(Welcome.this, R.id.register_email_mail_rl)
							.setBackgroundResource(R.drawable.kb_bg_edittext_warn);
				} else if (pwd == null || pwd.length() == 0) {
					isok = false;
					showToast(R.string.error_password_none);
					UiUtilities.getView(Welcome.this, R.id.register_email_pwd_rl)
							.setBackgroundResource(R.drawable.kb_bg_edittext_warn);
				} else if (pwd.length() < 6) {
					isok = false;
					showToast(R.string.error_password_less_six_bigits);
					UiUtilities.getView(Welcome.this, R.id.register_email_pwd_rl)
							.setBackgroundResource(R.drawable.kb_bg_edittext_warn);
				} else if (pwd.length() > 34) {
					isok = false;
					showToast(R.string.error_password_more_34_bigits);
					UiUtilities.getView(Welcome.this, R.id.register_email_pwd_rl)
							.setBackgroundResource(R.drawable.kb_bg_edittext_warn);
				}
			}
		}
		return isok;
	}

	/**
	 * 使用token登录到Kanbox服务器.
	 */
	private void actionLoginToKanserverByToken() {
		if (Common.checkNetWorkStateWithToast(this)) {
			String user = mLoginAccount.getText().toString().trim();
			String token = NornevikAppRuntime.getInstance().getUserInfoPreference().getHawanaReturnedTokenInfo().getAccess_token();
			NornevikController.getInstance().loginByToken(user, token);
		}
	}

	/**
	 * Same second step, used after registration with the registered address.
	 */
	private void actionRegisterLoginToKanserverByToken(String user) {
		if (Common.checkNetWorkStateWithToast(this)) {
			String token = NornevikAppRuntime.getInstance().getUserInfoPreference().getHawanaReturnedTokenInfo().getAccess_token();
			NornevikController.getInstance().loginByToken(user, token);
		}
	}

	/**
	 * The statistics event is sent before any check, so failed attempts are counted too. The token
	 * request runs only when there is a network and the form passes validation, and its result
	 * comes back in loginToGetTokenCallback.
	 */
	private void actionLoginToHawana() {
		Log.debug(TAG, "in actionLoginToHawana ");
		// Statistics Event
		Statistics.getInstance().setEvent("E19");
		Statistics.getInstance().setHappened_at(System.currentTimeMillis());
		Statistics.getInstance().asyncPostTrackData();

		if (Common.checkNetWorkStateWithToast(this)) {
			if (checkLoginUserInfo()) {
				showProgressDialog(R.string.progressdialog_login);
				String user = mLoginAccount.getText().toString().trim();
				String pwd = mLoginPwd.getText().toString().trim();
				NornevikController.getInstance().loginToGetToken(user, pwd, null, null);
			}
		}
	}

	private void actionReigsterLoginToHawana(String user, String pwd) {
		Log.debug(TAG, "in actionReigsterLoginToHawana ");
		if (Common.checkNetWorkStateWithToast(this)) {
			NornevikController.getInstance().loginToGetToken(user, pwd, null, null);
		}
	}

	/**
	 * Checks in this order: account empty, password empty, password under 6, password over 34,
	 * account over 55. The account length is reached only once the password passes, and only the
	 * first failure is reported.
	 */
	public boolean checkLoginUserInfo() {
		String mail = null;
		String pwd = null;
		boolean isok = true;
		mail = mLoginAccount.getText().toString().trim();
		pwd = mLoginPwd.getText().toString().trim();
		if (mail == null || mail.length() == 0) {
			isok = false;
			showToast(R.string.account_none_err);
			UiUtilities.getView(this, R.id.welcome_login_mail_rl).setBackgroundResource(
					R.drawable.kb_bg_edittext_warn);
		} else {
			if (pwd == null || pwd.length() == 0) {
				showToast(R.string.error_password_none);
				isok = false;
				UiUtilities.getView(this, R.id.welcome_login_pwd_rl)
						.setBackgroundResource(R.drawable.kb_bg_edittext_warn);
			} else if (pwd.length() < 6) {
				showToast(R.string.error_password_less_six_bigits);
				isok = false;
				UiUtilities.getView(this, R.id.welcome_login_pwd_rl)
						.setBackgroundResource(R.drawable.kb_bg_edittext_warn);
			} else if (pwd.length() > 34) {
				showToast(R.string.error_password_more_34_bigits);
				isok = false;
				UiUtilities.getView(this, R.id.welcome_login_pwd_rl)
						.setBackgroundResource(R.drawable.kb_bg_edittext_warn);
			} else if (mail.length() > 55) {
				showToast(R.string.account_err);
				isok = false;
				UiUtilities.getView(this, R.id.welcome_login_mail_rl).setBackgroundResource(
						R.drawable.kb_bg_edittext_warn);
			}
		}
		return isok;
	}

	/***
	 * KanServer 登录、注册事件监听。
	 */
	class welcomeNornevikListener extends NornevikListener {
		private static final int OPTCODE_LOGIN = 0;
		private static final int OPTCODE_TAOBAO_LOGIN = 3;
		private static final int OPTCODE_NORNEVIK_LOGIN = 4;
		/**
		 * User directory recorded when loginByToken starts. It is passed to Common.initUserConf
		 * when the login succeeds.
		 */
		private String oldName;

		public welcomeNornevikListener() {
		}

		@Override
		public void loginToGetTokenCallback(MessagingException result, int progress) {
			Log.debug(TAG, ("progress" + String.valueOf(progress)));
			if (mCurrentPage == PAGE_LOGIN) {
				// HAWANA是否登录成功，进度为100就进入到Kanbox服务器登录
				if (result != null || progress != 0) {
					if (progress == 100) {
						actionLoginToKanserverByToken();
					} else {
						if (result != null) {
							// 显示登录错误提示文字
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									mLoginErrorTip.setVisibility(View.VISIBLE);
								}
							});

							dismissProgressDialog();
							if (result.getNornevikType() != null) {
								HawanaReturnedTokenInfo sHawanaTokenInfo = HawanaReturnedTokenInfo.getInstance();
								// This error number means the token step wants a check code. The
								// typed account and password, the cc id and the check code URL are
								// handed to the verification screen.
								if (sHawanaTokenInfo.getErrno() == NornevikClientHttpApi.LOGIN_HAWANA_OAUTH_RETURN_ERROR_CODE_NEED_CHECK_CODE) {
									String user = mLoginAccount.getText().toString().trim();
									String pwd = mLoginPwd.getText().toString().trim();
									MergeAccountVerificationCode.actionMergeAccountVerificationCode(
											Welcome.this, user, pwd,
											sHawanaTokenInfo.getCc_id(),
											sHawanaTokenInfo.getCheck_code_url());

								} else if ((sHawanaTokenInfo
										.getError_description() != null)
										&& (!sHawanaTokenInfo
												.getError_description().equals(""))) {
									showToast(sHawanaTokenInfo
											.getError_description());
								} else {
									showToast(R.string.login_other_err);
									Log.error(TAG, "login havana error 1");
								}
							} else {
								showToast(R.string.login_other_err);
								Log.error(TAG, "login havana error 2");
							}
						}
					}
				}
			}
			if (mCurrentPage == PAGE_REGISTER) {
				// After registration the token step is followed by the token sign-in with the
				// registered address. A failure shows the message for a registration that
				// succeeded but whose login failed.
				if (result != null || progress != 0) {
					if (progress == 100) {
						actionRegisterLoginToKanserverByToken(mUserNameEmail);
					} else {
						if (result != null) {
							dismissProgressDialog();
							showToast(R.string.register_success_login_err);
						}
					}
				}
			}
		}

		@Override
		public void loginByTokenCallback(MessagingException result, int progress) {
			Log.debug(TAG, "loginByTokenCallback");
			if (mCurrentPage == PAGE_LOGIN) {
				// Start signal for the token sign-in. It saves the current user's directory before
				// the sign-in replaces the stored user.
				if (result == null && progress == 0) {
					// 开始登录，记录原用户目录
					UserInfo localUserInfo = NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo();
					if (localUserInfo != null) {
						oldName = localUserInfo.getUserDir();
					}
				} else {

					if (progress == 100) {
						int optCode = NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo().getOptCode();
						String user = mLoginAccount.getText().toString().trim();
						// Opt codes 3 and 4 go to the two merge screens with the typed account,
						// and this activity stays open. Only code 0 continues through MSG_LOGIN_OK
						// to loginOk.
						switch (optCode) {
						case OPTCODE_LOGIN:
							Common.initUserConf(oldName);
							mMainHandler.sendEmptyMessage(MSG_LOGIN_OK);
							break;
						case OPTCODE_NORNEVIK_LOGIN:
							dismissProgressDialog();
							MergeAccountForNornevik
									.actionMergeAccountForNornevik(Welcome.this,
											user);
							break;
						case OPTCODE_TAOBAO_LOGIN:
							dismissProgressDialog();
							MergeAccountForTaobao
									.actionMergeAccountForTaobao(Welcome.this,
											user);
							break;
						default:
							break;
						}

					} else {
						if (result != null) {
							// 显示登录错误提示文字
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									mLoginErrorTip.setVisibility(View.VISIBLE);
								}
							});

							dismissProgressDialog();
							if (result.getNornevikType() != null) {
								UserInfo sUserInfo = UserInfo.getInstances();
								// 10221 opens the upgrade URL and closes the screen. 10203 and
								// 10204 give the user-not-found toast, 10211 and 10212 the
								// wrong-password toast, and any other number the generic login
								// toast.
								if (sUserInfo.getErrno() == 10221) {
									Common.openUrl(Welcome.this,
											sUserInfo.getUpgradeUrl());
									finish();
								} else if ((sUserInfo.getErrno() == 10203)
										|| (sUserInfo.getErrno() == 10204)) {
									showToast(R.string.user_not_exists);
								} else if ((sUserInfo.getErrno() == 10211)
										|| (sUserInfo.getErrno() == 10212)) {
									showToast(R.string.login_password_err);
								} else {
									showToast(R.string.login_other_err);
								}
							} else {
								showToast(R.string.login_other_err);
							}
						}
					}
				}
			}
			if (mCurrentPage == PAGE_REGISTER) {
				if (result != null || progress != 0) {
					// Registration sign-in succeeded. It creates the user's directory under
					// PATH_DIR_ROOT if it is missing, records the uid with the login name and the
					// address for suggestions, saves, and lets mHandler run registerOk.
					if (result == null && progress == 100) {
						// 注册成功登录成功后跳转合并界面。

						UserInfoPreference sUserInfoPreference = NornevikAppRuntime.getInstance().getUserInfoPreference();
						UserInfo localUserInfo = sUserInfoPreference.getUserInfo();
						String sLoginName = localUserInfo.getloginName();
						String sUid = localUserInfo.getUid();
						File sFile = new File(Const.PATH_DIR_ROOT + "/" + sLoginName);
						if (!sFile.exists()) {
							sFile.mkdirs();
						}
						NornevikPreference sNornevikPreference = NornevikAppRuntime.getInstance().getNornevikPreference();
						sNornevikPreference.addLoginUser(sUid, sLoginName);
						sNornevikPreference.addEmailAddress(UserInfo.getInstances().getloginName());
						sNornevikPreference.save();
						mHandler.sendEmptyMessage(HANDLER_REG_OK);
					} else {
						if (result != null) {
							dismissProgressDialog();
							showToast(R.string.register_success_login_err);
						}
					}
				}
			}
		}

		@Override
		public void registerCallback(MessagingException result, int progress) {
			// On success, local tables, stored print pictures and the user preferences are cleared
			// before the token login starts with the address and password kept by actionRegister.
			if ((result != null) || (progress != 0)) {
				if ((result == null) && (progress == 100)) {
					NornevikProvider.clearDBTable(getApplicationContext());
					PrintPictureModel.deleteAllPictures();
					// 清除注册信息
					UserInfoPreference sUserInfoPreference = NornevikAppRuntime
							.getInstance().getUserInfoPreference();
					sUserInfoPreference.clearPreference();
					sUserInfoPreference.save();

					// 登陆到HAWANA获取token
					actionReigsterLoginToHawana(mUserNameEmail, mUserPwdEmail);
				} else {
					if (result != null) {
						dismissProgressDialog();
						// 10201 and 203 report an existing user on the current tab. 201 and 202
						// show a rule violation toast. 213 and 206 open the back-to-login dialog
						// with arg1 0, marking the email field. 10203 shows a not-found toast, and
						// anything else the generic registration error.
						if (result.getStateNo() == 10201) {
							mHandler.sendEmptyMessage(HANDLER_REG_USER_EXISTS);
						} else if (result.getStateNo() == 203) {
							mHandler.sendEmptyMessage(HANDLER_REG_USER_EXISTS);
						} else if (result.getStateNo() == 201
								|| result.getStateNo() == 202) {
							showToast(R.string.error_kb_welcome_user_violate);
						} else if (result.getStateNo() == 213
								|| result.getStateNo() == 206) {
							Message msg = mHandler.obtainMessage(HANDLER_REG_BACK_LOGIN);
							msg.arg1 = 0;
							mHandler.sendMessage(msg);
						} else if (result.getStateNo() == 10203) {
							showToast(R.string.error_kb_welcome_user_is_not_exist);
						} else {
							showToast(R.string.register_other_err);
						}
					}
				}
			}
		}

		@Override
		public void checkUserCallBack(MessagingException result, int progress) {
			if (result == null) {
				if (progress != 0) {
					// 验证成功进行发送验证码
					NornevikController.getInstance().sendRegisterCode(
							textPhone.getText().toString().trim());
				}
			} else {
				dismissProgressDialog();
				if (result.getExceptionType() == MessagingException.STATE_ERROR) {
					int returnType = result.getStateNo();
					proCheckUserReturnType(returnType);
				} else {
					mHandler.sendEmptyMessage(HANDLER_REG_ERROR);
				}

			}
		}

		@Override
		public void sendRegisterCodeCallBack(MessagingException result, int progress) {
			// The code is sent: the check screen takes it with the number and password typed here.
			if (result == null) {
				if (progress != 0) {
					dismissProgressDialog();
					PhoneRegisterCheck.actionPhoneRegister(Welcome.this, textPhone.getText().toString().trim(),
							textPasswordPhone.getText().toString().trim());
				}
			} else {
				dismissProgressDialog();
				if (result.getExceptionType() == MessagingException.STATE_ERROR) {
					procRegisterCodeError(result.getStateNo());
				} else {
					mHandler.sendEmptyMessage(HANDLER_REG_ERROR);
				}
			}
		}

		/**
		 * 1 and 2 show toasts through the app-wide handler. 3 opens the back-to-login dialog with
		 * arg1 1, so the phone number is carried over. Any other value shows the registration
		 * error dialog.
		 */
		private void proCheckUserReturnType(int returnType) {
			switch (returnType) {
			case 1:
				Nornevik.getInstance().getNornevikHandler()
						.sendToastMsg(R.string.check_user_error_exist_actived);
				break;

			case 2:
				Nornevik.getInstance()
						.getNornevikHandler()
						.sendToastMsg(
								R.string.check_user_error_exist_not_active);
				break;

			case 3:
				Message msg = mHandler.obtainMessage(HANDLER_REG_BACK_LOGIN);
				msg.arg1 = 1;
				mHandler.sendMessage(msg);
				break;

			default:
				mHandler.sendEmptyMessage(HANDLER_REG_ERROR);
				break;
			}
		}

		/**
		 * 1 and 3 have their own toasts. Any other number gets the generic registration error.
		 */
		private void procRegisterCodeError(int errNo) {
			switch (errNo) {
			case 1:
				Nornevik.getInstance().getNornevikHandler()
						.sendToastMsg(R.string.phone_error);
				break;
			case 3:
				Nornevik.getInstance().getNornevikHandler()
						.sendToastMsg(R.string.send_rate_limit);
				break;
			default:
				Nornevik.getInstance().getNornevikHandler().sendToastMsg(R.string.reg_err);
				break;
			}
		}
	}

	private String[] getLoginAssociate(String[] mEmailSuffix,
			Map<String, String> map) {
		int len = mEmailSuffix.length;
		Set<String> setKey = map.keySet();
		Iterator<String> itor = setKey.iterator();
		List<String> list = new ArrayList<String>();
		while (itor.hasNext()) {
			String key = itor.next();
			list.add(map.get(key));
		}
		for (int j = 0; j < len; j++) {
			list.add(getRegisterEmailSuffix(mEmailSuffix)[j]);
		}
		return list.toArray(new String[len]);
	}

	/**
	 * Returns a new array of the same length in which each entry has "@" in front.
	 */
	private String[] getRegisterEmailSuffix(String[] str) {
		String[] array = new String[str.length];
		for (int i = 0; i < str.length; i++) {
			array[i] = "@" + str[i];
		}
		return array;
	}

	/**
	 * Created on the thread that builds the activity, so it runs on the main thread. Each message
	 * handled here dismisses the progress dialog before its case runs.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			boolean sAccountType;
			dismissProgressDialog();
			switch (msg.what) {
			case HANDLER_REG_ERROR:
				createDialog(DialogId.DIALOG_REG_ERROR);
				break;

			case HANDLER_REG_OK:
				registerOk();
				break;

			case HANDLER_NET_ERROR:
				createDialog(DialogId.DIALOG_NET_ERROR);
				break;

			case HANDLER_LOGIN_ERROR:
				createDialog(DialogId.DIALOG_LOGIN_ERROR);
				break;

			case HANDLER_REG_USER_EXISTS:
				if (lastCurrTab == 0) {
					showToast(R.string.reg_err_user_exists_phone);
					UiUtilities.getView(Welcome.this,
							R.id.register_phone_mail_rl).setBackgroundResource(
							R.drawable.kb_bg_edittext_warn);
				} else {
					showToast(R.string.reg_err_user_exists_email);
					UiUtilities.getView(Welcome.this,
							R.id.register_email_mail_rl).setBackgroundResource(
							R.drawable.kb_bg_edittext_warn);
				}

				break;

			case HANDLER_REG_BACK_LOGIN:
				// arg1 == 1 comes from the phone check and 0 from email registration. The result
				// is stored for onConfirmDialogOk, which runs after the user confirms.
				sAccountType = (msg.arg1 == 1) ? true : false;
				mRegisterccountType = sAccountType;
				ConfirmDialog sDialog;
				sDialog = ConfirmDialog.newInstanceByConfirm(
						(sAccountType ? R.string.register_error_conflict_taobao_alert_phone
								: R.string.register_error_conflict_taobao_alert_mail),
						(sAccountType ? R.string.register_error_conflict_taobao_title_phone
								: R.string.register_error_conflict_taobao_title_mail),
						R.string.register_back_to_login, R.string.btn_cancel,
						DIALOG_ACTION_LOGIN);
				// Uses the same string as the action and the fragment tag, so onConfirmDialogOk
				// can recognise this dialog.
				sDialog.show(getSupportFragmentManager(), DIALOG_ACTION_LOGIN);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		if (position == 0) {
			UiUtilities.getView(this, R.id.register_phone_text1).setVisibility(View.VISIBLE);
			UiUtilities.getView(this, R.id.register_phone_text2).setVisibility(View.GONE);
			UiUtilities.getView(this, R.id.register_mail_text1).setVisibility(View.VISIBLE);
			UiUtilities.getView(this, R.id.register_mail_text2).setVisibility(View.GONE);
			Animation animation = new TranslateAnimation(one, 0, 0, 0);
			animation.setFillAfter(true);
			animation.setDuration(300);
			mIvCurrTabSign.startAnimation(animation);
			lastCurrTab = 0;
		}
		if (position == 1) {
			UiUtilities.getView(this, R.id.register_phone_text1).setVisibility(View.GONE);
			UiUtilities.getView(this, R.id.register_phone_text2).setVisibility(View.VISIBLE);
			UiUtilities.getView(this, R.id.register_mail_text1).setVisibility(View.GONE);
			UiUtilities.getView(this, R.id.register_mail_text2).setVisibility(View.VISIBLE);
			Animation animation = new TranslateAnimation(0, one, 0, 0);
			animation.setFillAfter(true);
			animation.setDuration(300);
			mIvCurrTabSign.startAnimation(animation);
			lastCurrTab = 1;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}
	
	@Override
	public void finish() {
		super.finish();
	}
	
	private void hideKeyBoard(){
		InputMethodManager inputMethadManger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if(inputMethadManger!=null&& getCurrentFocus()!=null&& getCurrentFocus().getWindowToken()!=null){
			inputMethadManger.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
		}
	}
	
	
	/**
	 * SHOW_FORCED keeps the keyboard up until it is hidden explicitly, as hideKeyBoard and onPause
	 * do.
	 */
	private void showKeyBoard(EditText submitBt){
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(submitBt, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * Registered in onCreate and unregistered in onDestroy. The action is checked again before the
	 * screen is closed.
	 */
	class WelcomeFinishBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ACTION_BROADCAST_WELCOME_FINISH)) {
				loginSuccess = true;
				finish();
			}
		}
	}
	/**
	 * Assigned in onCreate. onDestroy tests it for null before unregistering.
	 */
	private WelcomeFinishBroadcastReceiver mWelcomeFinishBroadcastReceiver;
}
