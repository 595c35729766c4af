/*
 * Builds a horizontal strip of buttons from a Menu and shows it in a PopupWindow placed above or
 * below an anchor view; setMenuItems must run before show. A long menu is split into pages: a More
 * button with item id 0 rebuilds the strip from mCurrentShowItem through showOtherMenu, and a
 * button with a submenu rebuilds it from that submenu. Each rebuild closes the current popup and
 * opens a new one, so mPopupMenuFlag counts these internal closes and onDismiss tells
 * mDismissListener only about the others. Other buttons go to mListener and then close the menu.
 */
package com.nornevik.wp.view;

import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.nornevik.android.library.legacy.util.Common;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.uiutilities.UiUtilities;

/**
 * @ClassName: Context Menu
 * @Description: Context Menu
 */
public class NornevikListMenu implements PopupWindow.OnDismissListener {
	/**
	 * TYPE_SHOW_ICON context Menu show icon , TYPE_UNSHOW_ICON Context Menu
	 * unshown icon
	 **/
	public static final int TYPE_SHOW_ICON = 1;
	public static final int TYPE_UNSHOW_ICON = 2;

	/**
	 * Any value other than TYPE_SHOW_ICON is laid out the way TYPE_UNSHOW_ICON is.
	 */
	private int mShowType = 0;
	private int mPopupMenuFlag = 0;
	private PopupWindow mPopupWindow;
	private Menu mMenu;
	/**
	 * Index of the first menu item not yet shown, where the next page begins.
	 */
	private int mCurrentShowItem;
	private SherlockFragmentActivity mActivity;
	private LayoutInflater mLayoutInflater;
	private View mAnchorView;
	private OnContextMenuClickListener mListener;
	private LinearLayout mLinearLayout;
	private OnDismissListener mDismissListener;

	/**
	 * @Description: Constructor
	 * @param activity
	 * @param flag
	 *            is or not icon
	 */
	public NornevikListMenu(SherlockFragmentActivity activity, int flag) {
		mShowType = flag;
		mActivity = activity;
		mLayoutInflater = LayoutInflater.from(mActivity);
		initView();

	}

	/**
	 * Replaces the strip with a new empty LinearLayout; the rebuild paths call this before adding
	 * items, since adding only appends.
	 */
	private void initView() {
		LinearLayout.LayoutParams sLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mLinearLayout = new LinearLayout(mActivity);
		mLinearLayout.setLayoutParams(sLayoutParams);
		mLinearLayout.setPadding(0,
				Common.px2dip(mActivity, (float) 30.0),
				0,
				Common.px2dip(mActivity, (float) 15.0));
		mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
	}

	/**
	 * @Desciption: set menu item ClickListener
	 * @param listener
	 */
	public void setOnMenuItemClickListener(OnContextMenuClickListener listener) {
		mListener = listener;
	}

	/**
	 * @description: ListMenu is dismiss
	 * @param listener
	 */
	public void setOnDismissListener(OnDismissListener listener) {
		mDismissListener = listener;
	}

	/**
	 * @description: set the item
	 * @param menurRes
	 *            : ID
	 */
	public void setMenuItems(int menurRes) {
		MenuBuilder sMenu = new MenuBuilder(mActivity);
		mActivity.getSupportMenuInflater().inflate(menurRes, sMenu);
		this.setMenuItems(sMenu);
	}

	/**
	 * @description: set Menu
	 * @param menu
	 *            Menu
	 */
	public void setMenuItems(Menu menu) {
		// Items are appended to the current strip. With more than four items only the first three
		// are added, then More, and paging starts at index 3: six items show 0, 1, 2 and More.
		// Exactly four are all shown.
		mMenu = (Menu) menu;
		int sMenuLength = mMenu.size();
		int sShowMenuCount = 4;
		for (int i = 0; i < sMenuLength; i++) {
			if (sMenuLength > sShowMenuCount && i + 1 == sShowMenuCount) {
				addMoreMenuItem();
				mCurrentShowItem = i;
				break;
			} else {
				addMenuItem(mMenu.getItem(i));
			}
		}
	}

	/**
	 * Adds items while their estimated total width stays below the display width and puts More
	 * where the next item would reach it. Width 300 on a 1080 px display gives 300, 600, 900, then
	 * 1200, so three items and More. The last page has no More.
	 */
	private void showOtherMenu() {
		// Raised before dismiss so the close this causes does not reach mDismissListener.
		mPopupMenuFlag++;
		dismiss();
		initView();
		int sMenuLength = mMenu.size();
		for (int i = mCurrentShowItem; i < sMenuLength; i++) {
			int sWidth = (i - mCurrentShowItem + 1) * getMenuItemWidth();
			WindowManager mWM = mActivity.getWindow().getWindowManager();
			int wmWidth = mWM.getDefaultDisplay().getWidth();
			if (sWidth >= wmWidth) {
				addMoreMenuItem();
				mCurrentShowItem = i;
				break;
			}
			addMenuItem(mMenu.getItem(i));
		}
		show(mAnchorView);
	}

	private void addMenuItem(final MenuItem menuItem) {
		View itemView;
		Button itemBtn;
		// The icon layout's root is itself the Button, with the icon drawn above the text; the
		// other layout wraps a Button with id btn_menu.
		if (mShowType == TYPE_SHOW_ICON) {
			itemBtn = (Button) mLayoutInflater.inflate(R.layout.kb_contextmenu_item,
							null);
			itemView = itemBtn;
			itemBtn.setCompoundDrawablesWithIntrinsicBounds(null,
					menuItem.getIcon(), null, null);
		} else {
			itemView = mLayoutInflater.inflate(
							R.layout.kb_contextmenu_item_button, null);
			itemBtn = (Button) UiUtilities.getView(itemView, R.id.btn_menu);
		}

		// Weight 1 gives every button an equal share of the strip width.
		LinearLayout.LayoutParams sLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
		itemView.setLayoutParams(sLayoutParams);
		itemBtn.setText(menuItem.getTitle());
		mLinearLayout.addView(itemView);
		itemBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (menuItem.hasSubMenu()) {
					showSubMenu(menuItem.getSubMenu());
				} else {
					// Id 0 marks the More item, so any item with id 0 pages forward instead of
					// reaching the listener.
					if (menuItem.getItemId() == 0) {
						showOtherMenu();
					} else {
						if (mListener != null) {
							mListener.onContextMenuItemClick(menuItem,
									mAnchorView);
						}
						dismiss();
					}
				}
			}
		});
	}

	private void addMoreMenuItem() {
		MenuItem menuItem = new ActionMenuItem(mActivity, 0, 0, 0, 0,
				mActivity.getString(R.string.menu_more));
		menuItem.setIcon(R.drawable.kb_ic_more);
		addMenuItem(menuItem);
	}

	/**
	 * Same steps as showOtherMenu, but the strip is filled from the submenu, under the same
	 * four-item limit.
	 */
	private void showSubMenu(SubMenu subMenu) {
		mPopupMenuFlag++;
		dismiss();
		initView();
		setMenuItems(subMenu);
		show(mAnchorView);
	}

	/**
	 * @description: show the context menu
	 * @param anchor
	 *            anchor view
	 */
	public void show(View anchor) {
		mAnchorView = anchor;
		int height = (int) mActivity.getResources().getDimension(
				R.dimen.kb_list_menu_height);
		int width = LinearLayout.LayoutParams.MATCH_PARENT;
		mPopupWindow = new PopupWindow(mLinearLayout, width, height);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOnDismissListener(this);

		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0],
				location[1] + anchor.getHeight());

		int rootHeight = height;
		WindowManager mWindowManager = (WindowManager) anchor.getContext()
				.getSystemService("window");
		int screenHeight = mWindowManager.getDefaultDisplay().getHeight();
		int dyTop = anchorRect.top;
		int dyBottom = screenHeight - anchorRect.bottom;
		// Above the anchor when the menu height exceeds the space below less the action bar
		// height: screen 1920, anchor bottom 1800, menu 200, bar 96 give 120 − 96 = 24, so above.
		boolean onTop = (rootHeight > dyBottom - mActivity.getResources()
				.getDimension(R.dimen.abs__action_bar_default_height));
		int yPos = 0;
		if (onTop) {
			// With no room above either it sits 15 px down. Above the anchor it is then moved 23
			// dp down; below, it is raised 23 dp, so either way it overlaps the anchor edge.
			if (rootHeight > dyTop) {
				yPos = 15;
			} else {
				yPos = anchorRect.top - rootHeight;
			}
			yPos += Common.dip2px(mActivity, 23);
			mLinearLayout.setBackgroundResource(R.drawable.kb_bg_contextmenu_down);
		} else {
			yPos = anchorRect.bottom - Common.dip2px(mActivity, 23);
			mLinearLayout.setBackgroundResource(R.drawable.kb_bg_contextmenu_up);
		}

		mPopupWindow.setContentView(mLinearLayout);
		mPopupWindow.showAtLocation(mAnchorView, Gravity.NO_GRAVITY, 0, yPos);
	}

	/**
	 * @description: Dismiss context menu
	 */
	public void dismiss() {
		if (mPopupWindow != null) {
			mLinearLayout.setVisibility(View.GONE);
			mPopupWindow.dismiss();
		}
	}

	public View getAnchorView() {
		return mAnchorView;
	}

	/**
	 * The inflated button is never laid out, so getWidth gives 0 and the estimate is four text
	 * sizes plus horizontal padding.
	 */
	private int getMenuItemWidth() {
		Button sButton = (Button) mLayoutInflater.inflate(
				R.layout.kb_contextmenu_item, null);
		int sTextSize = 4;
		float textSize = sButton.getTextSize();

		float textWidth = sTextSize * textSize;
		int width = (sButton.getWidth() + sButton.getPaddingLeft() + sButton
				.getPaddingRight());
		float totalWidth = width + textWidth;
		return (int) totalWidth;
	}

	@Override
	public void onDismiss() {
		// Tapping More raises the flag to 1, and the close it causes brings it back to 0 without
		// notifying the listener.
		if (mPopupMenuFlag < 1) {
			if (mDismissListener != null) {
				mDismissListener.onNornevikListMenuDismiss(mAnchorView);
			}
		} else {
			mPopupMenuFlag--;
		}
	}

	/**
	 * @Description: context menu click interface
	 */
	public interface OnContextMenuClickListener {
		void onContextMenuItemClick(MenuItem menuItem, View anchorView);
	}

	/**
	 * @description: Dismiss listener
	 */
	public interface OnDismissListener {
		void onNornevikListMenuDismiss(View anchorView);
	}

}
