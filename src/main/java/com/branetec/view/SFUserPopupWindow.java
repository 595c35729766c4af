/*
 * Builds a popup user menu from a layout and shows a different set of entries depending on whether
 * there is a session and where the menu was opened from. The constructor inflates the menu and
 * sizes it to just under half the display width. It then looks up the entries in initWidget,
 * applies one of two visibility sets and the source rule, and attaches the shared click listener
 * to the entries that set uses. A tap released above the pop_layout area dismisses the window.
 */
package com.branetec.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.branetec.R;
import com.branetec.util.SFLogger;

public class SFUserPopupWindow extends PopupWindow {
	
	private final static SFLogger sLogger = SFLogger.getInstance(SFUserPopupWindow.class.getName());
	//user is a guest, show account information
	//user isn't a guest, just have a login operation.
	public SFUserPopupWindow(Activity activity, View.OnClickListener menuItemClickListener, boolean hasSession, int source) {
		super(activity);
		LayoutInflater inflater = (LayoutInflater) activity
		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_menuView = inflater.inflate(R.layout.sf_view_user_menu, null);
		
		// calculate window width
		Point outSize = new Point();		
		activity.getWindowManager().getDefaultDisplay().getSize(outSize);
		int width = outSize.x;
		int height = outSize.y;
		sLogger.info("width:"+width+"|height:"+height);
		
		this.setContentView(m_menuView);
		// Half the display width less 30 pixels, e.g. a display 1080 pixels wide gives 510.
		this.setWidth(width/2 - 30);
		this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.SF_window_user_menu);
		
		// Fully transparent, so only the inflated menu itself is visible.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		this.setBackgroundDrawable(dw);

		m_menuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Compares the release point with the top of pop_layout within its parent; a
				// release above it closes the window. Returning true consumes every touch on the
				// menu view.
				int height = m_menuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
		// Must run before the visibility methods, which use the fields it fills.
		initWidget();
		if(hasSession){
			setWidgetWithGuestAccount();
			//about user information
			m_llMyAccount.setOnClickListener(menuItemClickListener);
			m_llSwitchAccount.setOnClickListener(menuItemClickListener);
			m_llOrderHistory.setOnClickListener(menuItemClickListener);
		}else{
			setWidgetWithDummyAccount();
			m_llLogin.setOnClickListener(menuItemClickListener);
		}
		//in photo select view, options are: Account, Register & Settings
		//in other views, options are: Account, Switch Account,Register, Setting & Order History
		setSource(source);
		m_llSettings.setOnClickListener(menuItemClickListener);		
	}
	
	private void initWidget() {
		m_llMyAccount = (LinearLayout) m_menuView.findViewById(R.id.sf_ll_view_my_account);
		m_tvDivide01 = (TextView) m_menuView.findViewById(R.id.sf_tv_view_divide_01);
		m_llSwitchAccount = (LinearLayout) m_menuView.findViewById(R.id.sf_ll_view_switch_account);
		m_tvDivide02 = (TextView) m_menuView.findViewById(R.id.sf_tv_view_divide_02);
		m_llLogin = (LinearLayout) m_menuView.findViewById(R.id.sf_ll_window_login);
		m_tvDivide03 = (TextView) m_menuView.findViewById(R.id.sf_tv_view_divide_03);
		m_llSettings = (LinearLayout) m_menuView.findViewById(R.id.sf_ll_view_setting);
		m_tvDivide04 = (TextView) m_menuView.findViewById(R.id.sf_tv_view_divide_04);
		m_llOrderHistory = (LinearLayout) m_menuView.findViewById(R.id.sf_ll_view_order_history);
	}
	
	/**
	 * Divider 02 stays hidden even in this set, and divider 03 is left to setSource.
	 */
	private void setWidgetWithGuestAccount() {
		m_llMyAccount.setVisibility(View.VISIBLE);
		m_tvDivide01.setVisibility(View.VISIBLE);
		m_llSwitchAccount.setVisibility(View.VISIBLE);
		m_tvDivide02.setVisibility(View.GONE);
		m_llLogin.setVisibility(View.GONE);
		m_tvDivide04.setVisibility(View.VISIBLE);
		m_llOrderHistory.setVisibility(View.VISIBLE);
	}
	
	private void setWidgetWithDummyAccount() {
		
		m_llMyAccount.setVisibility(View.GONE);
		m_tvDivide01.setVisibility(View.GONE);
		m_llSwitchAccount.setVisibility(View.GONE);
		m_tvDivide02.setVisibility(View.GONE);
		m_llLogin.setVisibility(View.VISIBLE);
		m_tvDivide04.setVisibility(View.GONE);
		m_llOrderHistory.setVisibility(View.GONE);

	}
	
	/**
	 * Source 1 hides settings and its divider, source 2 shows them, and any other value keeps the
	 * layout's own visibility.
	 */
	private void setSource(int source) {
		if (source == 1) {
			m_tvDivide03.setVisibility(View.GONE);
			m_llSettings.setVisibility(View.GONE);
		} else if (source == 2) {
			m_tvDivide03.setVisibility(View.VISIBLE);
			m_llSettings.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Filled by initWidget; the constructor attaches the listener only to the entries the session
	 * state shows, plus settings.
	 */
	private LinearLayout m_llMyAccount;
	private LinearLayout m_llSwitchAccount;
	private LinearLayout m_llLogin;
	private LinearLayout m_llSettings;
	private LinearLayout m_llOrderHistory;

	//prevent dent with divider
	private TextView m_tvDivide01;
	private TextView m_tvDivide02;
	private TextView m_tvDivide03;
	private TextView m_tvDivide04;
	private View m_menuView;
}
