/*
 * Lays out contact items in wrapping rows inside a vertical LinearLayout, with an autocomplete
 * input kept as the last view of the current row. Each attached item is placed by tracking how
 * much width is left on every row. The entry can also collapse into a "normal status": all rows
 * and items are hidden and one summary TextView on the first row lists the item texts plus a count
 * of the ones that do not fit. Focus changes on the container, the input and each item switch
 * between the two modes, but only while isFocusChangeAllow and mIsAutoChangeAllow are both true.
 * isFocusChangeAllow is cleared around every rebuild so that rebuild focus shuffles do not flip
 * the mode. A full rebuild runs in onDraw whenever isFirst is set: cleanLayout runs, then every
 * item is re-attached. Typed separators, Enter and suggestion picks are reported to the
 * enter-pressed listener, which decides what to attach.
 */
package com.nornevik.wp.share.file;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.nornevik.android.library.legacy.util.ContactsEntry;
import com.nornevik.wp.R;

import java.util.ArrayList;

public class ContactEntry<T> extends LinearLayout implements View.OnKeyListener, View.OnFocusChangeListener {

    public static final boolean DEBUG = false;

    /**
     * Smallest width in pixels the input may keep on a row; computeAfterAttachItem starts a new
     * row once the remaining width drops to this or below.
     */
    public static final int mInputMinWidth = 65;

	private Context mContext;

	private InputMethodManager mImm;

	private LinearLayout mFirstLine;

	private MultiAutoCompleteTextView mInputEditText;

	private boolean mHasTitle = false;

	private LinearLayout mTitleLayout;

	private int mTitleViewWidth;
	/**
	 * Index at which the next item is inserted into the current row, so items stay before the
	 * input; it starts at 1 on a titled first row so items follow the title container.
	 */
	private int mCurrentItemIndex;

	/**
	 * Running index handed to each placed item through setIndexInParent; cleanLayout resets it to
	 * zero.
	 */
	private int mTotalItemNum;

	/**
	 * Child index of the row that currently holds the input, where 0 is mFirstLine.
	 */
	private int mCurrentLineNum;

	/**
	 * Width in pixels still free on the current row; -1 means not yet computed, and
	 * attachContactItem then replaces it with getWidth() - 10, minus the title width when a title
	 * exists.
	 */
	private int mCurrentLineSurplus = -1;

	/**
	 * When true, the next onDraw rebuilds the layout; while it is true, changeToNormalStatus only
	 * records the requested mode in mPreNormalStatus.
	 */
	private boolean isFirst = true;

	private boolean mNormalStatus = false;

	private boolean mIsRequestFocus = false;

	/**
	 * Free width of each completed row, indexed by row number; addLine appends the outgoing row's
	 * value, so index n matches child n.
	 */
	private ArrayList<Integer> mEachLineSurplus = new ArrayList<Integer>();

	/**
	 * mItems, mItemTexts and mData are appended together in attachContactItem and trimmed together
	 * in removeItem, so position i in each refers to the same contact.
	 */
	private ArrayList<ContactItem<T>> mItems = new ArrayList<ContactItem<T>>();

	private ArrayList<String> mItemTexts = new ArrayList<String>();

	private ArrayList<T> mData = new ArrayList<T>();

	private LinearLayout.LayoutParams mFirstLineLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);

	/**
	 * One params object is shared by every added row; addLine sets its top margin before each use.
	 */
	private LinearLayout.LayoutParams mLineLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);

	private LinearLayout.LayoutParams mInputEditLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);

	public String mStringBeforeNum = "there is ";

	public String mStringAfterNum = " more person";

	/**
	 * Summary view shown in normal status; leaving normal status removes it only if it is still a
	 * child of mFirstLine.
	 */
	private TextView itemText = null;

	/**
	 * Gate checked by both focus listeners; cleared during rebuilds, removals and mode switches so
	 * the focus moves they cause do not trigger a mode change.
	 */
	boolean isFocusChangeAllow = true;

	private boolean mIsAutoChangeAllow = true;

	/**
	 * Format resource that takes one int argument, the number of contacts left out of the summary.
	 */
	private int mNormalStatusTextRes = R.string.app_name;

	/**
	 * mTextHint holds the input's hint while items exist: it is saved and cleared when the first
	 * item is attached, and restored when removeItem empties the list.
	 */
	private boolean mTextHintShowing = true;

	private String mTextHint = "";

	/**
	 * One-shot request: the next onLayout sets isFirst and invalidates, so the following draw
	 * rebuilds the rows for the new size.
	 */
	private boolean mSupportlayout = false;

	private boolean mLayoutFinished = true;

	/**
	 * Marks that the typed text was temporarily appended to mItemTexts to show it in the summary;
	 * it is removed again once the summary is built.
	 */
	private boolean mInputTextIsAdd = false;

	/**
	 * Mode requested before the first rebuild; onDraw applies it once isFirst has been cleared.
	 */
	private boolean mPreNormalStatus = false;

	/**
	 * Used to post listener callbacks so they run after the current text-watcher call returns.
	 */
	private Handler mHandler = new Handler();
	
	public void setNormalStatusTextRes(int resid) {
		mNormalStatusTextRes = resid;
	}

	/**
	 * cleanLayout(true) detaches all item views and puts the input back on the first row before
	 * the three parallel lists are cleared.
	 */
	public void removeAllItem() {

		cleanLayout(true);

		mData.clear();

		mItems.clear();

		mItemTexts.clear();
	}

	public ContactEntry(Context context) {
		super(context);
		init(context);
	}

	public ContactEntry(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		mImm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

		// mFirstLine is always child 0 of this layout; cleanLayout and hideItems treat every child
		// above index 0 as a wrapped row.
		mFirstLine = new LinearLayout(mContext);
		mFirstLine.setOrientation(LinearLayout.HORIZONTAL);
		mFirstLine.setGravity(Gravity.CENTER_VERTICAL);
		// Lets the focus and pressed state of the input show on the row and, through the
		// container's own flag below, on the container background.
		mFirstLine.setAddStatesFromChildren(true);
		mFirstLine.addStatesFromChildren();
		
		initInputEditText();

		setOrientation(VERTICAL);

		addView(mFirstLine, mFirstLineLP);

		setBackgroundResource(R.drawable.kb_bg_edittext);
        setPadding(0, 6, 0, 6);
		setAddStatesFromChildren(true);
		addStatesFromChildren();
		
		setFocusable(true);

		setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				// This listener is on the container itself and, like the per-child listener
				// below, acts only when changes are allowed and auto switching is on.
				if (isFocusChangeAllow && mIsAutoChangeAllow) {
					// 自动改变
					boolean focused = isContactEntryFocused();
					// A mismatch means focused while collapsed, or unfocused while expanded, so
					// the mode is flipped to match focus.
					if (focused == mNormalStatus) {
						changeToNormalStatus(!focused);
					}
				}
			}
		});
	}

	/**
	 * The input is created once and reused, but it is added to mFirstLine on every call, so
	 * callers must detach it first; cleanLayout does this by clearing every row and removing
	 * EditText children from mFirstLine.
	 */
	private void initInputEditText() {

		if (mInputEditText == null) {
			mInputEditText = new MultiAutoCompleteTextView(mContext);
			mInputEditText.setBackgroundDrawable(null);
			mInputEditText.setOnKeyListener(this);
			mInputEditText.setSingleLine(true);
			mInputEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			mInputEditText.setTextColor(getResources().getColor(R.color.kb_color_shared_edittext));
			// 初始状态显示hint
			mInputEditText.setHint(R.string.message_share_hint);
			mInputEditText.setGravity(Gravity.CENTER_VERTICAL);

			mInputEditText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(final CharSequence s, final int start, final int before,
						final int count) {
					if (mEnterPressedListener != null) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mEnterPressedListener.onTextChanged(s, start, before, count);
							}
						});
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Only text longer than one character is checked, so a lone separator leaves c
					// empty and is not reported. For example, "bob," has length 4, c is ",", and
					// the listener receives the value "bob".
					final String after = s.toString();
					final int length = s.length();

					String c = "";
					if (length > 1) {
						c = c + s.charAt(length - 1);
					}

					// 中文输入法输入逗号
					if (c.equals(",") || c.equals(";") || c.equals("，") || c.equals("；")) {
						if (mEnterPressedListener != null) {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									ContactsEntry sContactsEntry = new ContactsEntry();
									// Drops the trailing separator, whether it is an ASCII or a
									// full-width comma or semicolon.
									sContactsEntry.value = after.substring(0, length - 1);
									mEnterPressedListener.onEnterPressed(sContactsEntry);
								}
							});
						}
					}
				}
			});
		}

		mFirstLine.addView(mInputEditText, mInputEditLP);

	}

	public void hideSoftInputFromWindow() {
		if (mImm != null) {
			mImm.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
		}
	}

	/**
	 * The first call inserts a title container at index 0 of mFirstLine and, while no row has
	 * wrapped yet, bumps mCurrentItemIndex so items go after it. Later calls only swap the view
	 * inside that container. Either way, the view is measured with an at-most spec of 1280 by 38,
	 * and its width is kept in mTitleViewWidth for the free-width calculations.
	 */
	public void setContactEntryTitle(View view) {
		if (!mHasTitle) {
			mTitleLayout = new LinearLayout(mContext);
			mTitleLayout.setGravity(Gravity.CENTER);
			mFirstLine.addView(mTitleLayout, 0, new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.MATCH_PARENT));
			mTitleLayout.addView(view);
			mHasTitle = true;

			if (mEachLineSurplus.size() <= 0) {
                mCurrentItemIndex++;
			}
		} else {
			mTitleLayout.removeAllViews();
			mTitleLayout.addView(view);
		}
		int widthSpec = MeasureSpec.makeMeasureSpec(1280, MeasureSpec.AT_MOST);
		int heightSpec = MeasureSpec.makeMeasureSpec(38, MeasureSpec.AT_MOST);
		view.measure(widthSpec, heightSpec);
		mTitleViewWidth = view.getMeasuredWidth();
	}

	/**
	 * 打开执行onDraw方法，重新计算布局
	 */
	public void refreshLayoutOnSizeChange() {
		mSupportlayout = true;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		if (isFirst) {
			// The rebuild re-attaches items with addtolist false, so they are placed again without
			// being added to the lists or given listeners a second time.
			isFocusChangeAllow = false;
			cleanLayout(true);
			for (ContactItem<T> tmp : mItems) {
				attachContactItem(tmp, false);
			}
			isFirst = false;
			
			// isFirst is already false here, so changeToNormalStatus applies the stored mode
			// instead of just recording it again.
			changeToNormalStatus(mPreNormalStatus);
			
			if (isEnabled()) {
				if (!mNormalStatus) {
					mInputEditText.setVisibility(View.VISIBLE);
				}

				// One-shot request set by setRequestFocusOnFirstTime; it is honoured only when the
				// entry is enabled.
				if (mIsRequestFocus) {
					mInputEditText.requestFocus();
					mImm.showSoftInput(mInputEditText, 0);
					mIsRequestFocus = false;
				}

			} else {
				mInputEditText.setVisibility(View.GONE);
			}

			// The input's focus listener is attached only here, so focus changes of the input
			// before the first rebuild never reach onFocusChange.
			mInputEditText.setOnFocusChangeListener(this);

			isFocusChangeAllow = true;
		}

	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {

		// Returning true from this branch consumes the key, so a hardware comma or semicolon is
		// never inserted into the text.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_COMMA || keyCode == KeyEvent.KEYCODE_SEMICOLON)) {// 软键盘enter

			String itemText = "";

			boolean inPopup = false;
			// A highlighted suggestion in the open popup takes priority over the typed text; the
			// adapter's items are cast to String here.
			int position = mInputEditText.getListSelection();
			if (mInputEditText.isPopupShowing() && position >= 0) {
				itemText = (String) mInputEditText.getAdapter().getItem(position);
				inPopup = true;
			}

			if (!inPopup) {

				itemText = mInputEditText.getText().toString();

				if (itemText != null
						&& (itemText.equals("") || itemText.length() == 0 || itemText.equals(",") || itemText
								.equals(";"))) {
					// Empty input or a lone separator is consumed without notifying the listener.
					return true;
				}

				// The comma or semicolon key is handled before its character is inserted, so only
				// a separator already at the end of the text is dropped.
				if ((keyCode == KeyEvent.KEYCODE_COMMA || keyCode == KeyEvent.KEYCODE_SEMICOLON)
						&& (itemText.endsWith(",") || itemText.endsWith(";"))) {
					// For example, "ann;" with the semicolon key pressed gives "ann".
					itemText = itemText.substring(0, itemText.length() - 1);
				}
			}

			if (mEnterPressedListener != null) {
				ContactsEntry sContactsEntry = new ContactsEntry();
				sContactsEntry.value = itemText;

				mEnterPressedListener.onEnterPressed(sContactsEntry);
			}

			return true;
		}

		else if (keyCode == KeyEvent.KEYCODE_DEL && mInputEditText.getText().toString().equals("")
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Delete on an empty input moves focus to the last item; it returns false, so the key
			// is not consumed.
			if (mItems != null && mItems.size() > 0) {

				mItems.get(mItems.size() - 1).requestFocusFromTouch();

			}
		}

		else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
			String text = mInputEditText.getText().toString();
			// Right arrow on an empty input jumps to the first item and consumes the key.
			if (mItems != null && mItems.size() > 0 && (text.length() == 0 || text.equals(""))) {
				mItems.get(0).requestFocus();

				return true;
			}
		}

		return false;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Here the adapter item is cast to ContactsEntry and passed to the listener as is.
		ContactsEntry itemText = (ContactsEntry) mInputEditText.getAdapter().getItem(position);
		if (mEnterPressedListener != null) {

			mEnterPressedListener.onEnterPressed(itemText);
		}
	}

	/**
	 * Appends a new row and pushes the outgoing row's free width onto mEachLineSurplus. The new
	 * row starts with getMeasuredWidth() - 10 free, for example 470 when the container is 480
	 * wide, and insertion restarts at index 0.
	 */
	private void addLine() {
		LinearLayout newLine = new LinearLayout(mContext);
		newLine.setGravity(Gravity.CENTER_VERTICAL);
		newLine.setAddStatesFromChildren(true);
		newLine.addStatesFromChildren();
      
		mLineLP.topMargin = 6;
		
		addView(newLine, mLineLP);
		mCurrentLineNum++;
		mEachLineSurplus.add(mCurrentLineSurplus);

		mCurrentLineSurplus = getMeasuredWidth() - 10;

		mCurrentItemIndex = 0;

	}

	/**
	 * Moves the input to the end of row mCurrentLineNum, keeping it the last view of the current
	 * row.
	 */
	private void refreshInputEditText() {
		if (mInputEditText != null) {
			if (mInputEditText.getParent() != null) {
				((ViewGroup) mInputEditText.getParent()).removeView(mInputEditText);
			}
			LinearLayout currentLine = (LinearLayout) getChildAt(mCurrentLineNum);
			currentLine.addView(mInputEditText, mInputEditLP);
			mInputEditText.requestFocus();
		}
	}

	/**
	 * 
	 * @param item
	 *            需要添加的contact item
	 */
	public void attachContactItem(ContactItem<T> item) {
		attachContactItem(item, true);
	}

	/**
	 * With addtolist true, the item is registered in the lists and given the stored listeners
	 * first. In normal status, placement is deferred to a rebuild in the next draw. Otherwise each
	 * item costs its width plus a 10 px right margin.
	 */
	void attachContactItem(ContactItem<T> item, boolean addtolist) {

		if (item != null) {
			if (mTextHintShowing) {
				if (mInputEditText.getHint() != null) {
					mTextHint = mInputEditText.getHint().toString();
					mInputEditText.setHint("");
				}

				mTextHintShowing = false;
			}

			if (addtolist) {
				// 对每个item设置内置监听
				item.setOnFocusChangeListener(this);
				mItems.add(item);
				mItemTexts.add(item.getItemText());
				
				mData.add(item.getData());

				// 外部设置的监听要全部设置到各个item
				if (mItemClickListener != null) {
					item.setContactItemClickListener(mItemClickListener);
				}
				if (mItemLongClickListener != null) {
					item.setOnLongClickListener(mItemLongClickListener);
				}
				if (mItemDeleteListener != null) {
					item.setContactItemDeleteListener(mItemDeleteListener);
				}
			}

			if (mNormalStatus) {
				isFirst = true;
				invalidate();
			} else {
				boolean addToLastLine = false;
				isFocusChangeAllow = false;

				item.setIndexInParent(mTotalItemNum);
				mTotalItemNum++;

				// 需要加的item的宽度
				int itemWidth = item.getItemWidth();

				// 如果一个item长度就大于一行的总长度，那么让它的长度等于一行的宽度
				if (itemWidth > getMeasuredWidth() - getPaddingLeft() - getPaddingRight()) {

					int widthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft()
							- getPaddingRight() - 10, MeasureSpec.AT_MOST);
					int heightSpec = MeasureSpec.makeMeasureSpec(38, MeasureSpec.AT_MOST);

					item.measure(widthSpec, heightSpec);

					itemWidth = item.getMeasuredWidth();
					item.setWidth(item.getMeasuredWidth());
				}

				if (mCurrentLineSurplus == -1) {
					mCurrentLineSurplus = getWidth() - 10;
					if (mHasTitle) {

						mCurrentLineSurplus = mCurrentLineSurplus - mTitleViewWidth;

					}
				}

				// 上一行还有空间时，尝试把item加到上一行
				if (mEachLineSurplus.size() > 0) {
					int lastLineSurplus = mEachLineSurplus.get(mCurrentLineNum - 1);

					LinearLayout currentLine = (LinearLayout) getChildAt(mCurrentLineNum);
					if (lastLineSurplus > itemWidth + 10 && currentLine.getChildCount() <= 1) {
						ViewGroup lastLine = (ViewGroup) getChildAt(mCurrentLineNum - 1);
						item.setParent(this);
						item.setLineNumInParent(mCurrentLineNum - 1);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemWidth,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						lp.rightMargin = 10;
						lastLine.addView(item, lp);

						lastLineSurplus = lastLineSurplus - itemWidth - 10;

						mEachLineSurplus.set(mCurrentLineNum - 1, lastLineSurplus);

						addToLastLine = true;

					}
				}

				if (!addToLastLine) {
					// 判断当前行能不能添加这个item
					if (mCurrentLineSurplus <= itemWidth + 10) {
						// 新加一行
						addLine();
						refreshInputEditText();
					}

					// 计算当前行剩余长度
					mCurrentLineSurplus = mCurrentLineSurplus - itemWidth;
					mCurrentLineSurplus = mCurrentLineSurplus - 10;

					item.setParent(this);
					item.setLineNumInParent(mCurrentLineNum);

					ViewGroup currentLine = (ViewGroup) getChildAt(mCurrentLineNum);

					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemWidth,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.rightMargin = 10;
					// Inserting at mCurrentItemIndex rather than appending keeps the item ahead of
					// the input at the row's end.
					currentLine.addView(item, mCurrentItemIndex, lp);

					mCurrentItemIndex++;
				}

				computeAfterAttachItem();
				mInputEditText.requestFocus();
				
				isFocusChangeAllow = true;
			}
		}

	}

	/**
	 * If 65 px or less remain after placing an item, for example 60, the input moves to a fresh
	 * row so it keeps usable width.
	 */
	private void computeAfterAttachItem() {
		if (mCurrentLineSurplus <= mInputMinWidth) {
			addLine();
			refreshInputEditText();
		}
	}

	/**
	 * Returns the internal list itself, so changes made by callers bypass the layout and the
	 * parallel lists.
	 */
	public ArrayList<ContactItem<T>> getContactItems() {
		return mItems;
	}

	public ArrayList<String> getContactItemTexts() {
		return mItemTexts;
	}

	/**
	 * Text and data are removed by value, which drops the first equal entry. The delete listener
	 * is told before the whole layout is rebuilt from the remaining items.
	 */
	public void removeItem(ContactItem<T> item) {

		isFocusChangeAllow = false;

		mItems.remove(item);

		mItemTexts.remove(item.getItemText());

		mData.remove(item.getData());

		if (mItemDeleteListener != null) {
			mItemDeleteListener.onItemDelete(item);
		}

		cleanLayout(true);

		for (ContactItem<T> tmp : mItems) {
			attachContactItem(tmp, false);
		}

		if (mItems.size() == 0) {

			mInputEditText.setHint(mTextHint);

			mTextHintShowing = true;

		}

		mInputEditText.requestFocus();
		
		isFocusChangeAllow = true;

	}

	/**
	 * Removes every wrapped row, then every item, EditText and TextView child of mFirstLine; the
	 * title container is a LinearLayout and stays. Counters are then reset. The free width becomes
	 * getWidth() - 10, or getWidth() minus the title width when titled, and insertion starts after
	 * the title.
	 */
	void cleanLayout(boolean initInput) {
		int totalLineNum = getChildCount();
		isFocusChangeAllow = false;
		if (totalLineNum > 1) {

			// Rows are removed from the last index down so the pending indices do not shift.
			for (int i = totalLineNum - 1; i > 0; i--) {
				ViewGroup child = (ViewGroup) getChildAt(i);
				if (child != null) {
					child.removeAllViews();
					removeView(child);
				}
			}
		}

		int firstLineChildNum = mFirstLine.getChildCount();
		if (firstLineChildNum > 0) {

			for (int i = firstLineChildNum - 1; i >= 0; i--) {
				View child = mFirstLine.getChildAt(i);
				if (child instanceof ContactItem || child instanceof EditText || child instanceof TextView) {
					mFirstLine.removeView(child);
				}
			}

		}

		if (initInput) {
			initInputEditText();
		}

		mEachLineSurplus.clear();
		mCurrentItemIndex = 0;
		mTotalItemNum = 0;
		mCurrentLineNum = 0;
		mCurrentLineSurplus = getWidth() - 10;
		if (mHasTitle) {
            mCurrentItemIndex++;
			mCurrentLineSurplus = getWidth() - mTitleViewWidth;
		}
		isFocusChangeAllow = true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		if (mSupportlayout) {
			isFirst = true;
			invalidate();
			mSupportlayout = false;

			mLayoutFinished = false;

		}
	}

	/**
	 * Uses the same child selection as cleanLayout but only toggles visibility: wrapped rows are
	 * hidden whole, and on the first row only items, the input and text views are hidden.
	 */
	private void hideItems(boolean hide) {

		int totalLineNum = getChildCount();

		if (totalLineNum > 1) {

			for (int i = totalLineNum - 1; i > 0; i--) {
				ViewGroup child = (ViewGroup) getChildAt(i);
				if (child != null) {
					child.setVisibility(hide ? View.GONE : View.VISIBLE);
				}
			}
		}

		int firstLineChildNum = mFirstLine.getChildCount();
		if (firstLineChildNum > 0) {

			for (int i = 0; i < firstLineChildNum; i++) {
				View child = mFirstLine.getChildAt(i);
				if (child instanceof ContactItem || child instanceof EditText || child instanceof TextView) {
					child.setVisibility(hide ? View.GONE : View.VISIBLE);
				}
			}

		}

	}

	/**
	 * Before the first rebuild, this only records the mode. With no items, it records the mode
	 * and, for editing, focuses the input, without notifying the status listener. Otherwise it
	 * builds or removes the summary, then records the mode and notifies the listener.
	 */
	public void changeToNormalStatus(boolean normal) {
		if (isFirst) {
			mPreNormalStatus = normal;
		}
		else {
			if ((mNormalStatus == normal)) {
				// ignore
			} else {
				mLayoutFinished = true;
			}

			if (mItems.size() == 0) {
				if (!normal) {
					mInputEditText.requestFocus();
				}

				mNormalStatus = normal;
				mPreNormalStatus = normal;
				return;
			} else {
				isFocusChangeAllow = false;
				if (normal) {
					// changeToNormalStatus
					itemText = new TextView(mContext);
					hideItems(true);

					StringBuffer sb = new StringBuffer();
					String tmp = mInputEditText.getText().toString();
					// Non-blank typed text is appended temporarily so it shows in the summary like
					// an item.
					if (tmp != null && tmp.trim().length() > 0) {
						mItemTexts.add(tmp);
						mInputTextIsAdd = true;
					}

					int itemSize = mItemTexts.size();
					if (mItemTexts != null && itemSize > 0) {

						boolean isShorter = true;

						int[] textWidths = new int[itemSize];
						String[] textStrings = new String[itemSize];

						// 顺序计算已有item长度，直到超出编辑框宽度
						for (int i = 0; i < itemSize && isShorter; i++) {
							itemText = new TextView(mContext);
							sb.append(mItemTexts.get(i));
							if (i != itemSize - 1) {
								sb.append(",");
							}

							itemText.setText(sb.toString());
							int widthSpec = MeasureSpec.makeMeasureSpec(1280, MeasureSpec.AT_MOST);
							int heightSpec = MeasureSpec.makeMeasureSpec(38, MeasureSpec.AT_MOST);
							itemText.measure(widthSpec, heightSpec);

							textWidths[i] = itemText.getMeasuredWidth();
							textStrings[i] = sb.toString();

							int availSize = getWidth() - mTitleViewWidth - getPaddingLeft() - getPaddingRight()
									- 10;
							if (itemText.getMeasuredWidth() >= availSize) {
								isShorter = false;

								boolean isLonger = true;
								// 倒着开始计算
								for (int m = 0; m < i && isLonger; m++) {

									itemText = new TextView(mContext);
									String text = mContext.getResources().getString(mNormalStatusTextRes,
											itemSize - i - 1 + m + 1);

									itemText.setText(textStrings[i - m - 1] + text);

									int widthSpec2 = MeasureSpec.makeMeasureSpec(1280, MeasureSpec.AT_MOST);
									int heightSpec2 = MeasureSpec.makeMeasureSpec(38, MeasureSpec.AT_MOST);
									itemText.measure(widthSpec2, heightSpec2);

									int itemWidth = itemText.getMeasuredWidth();

									if (itemWidth <= getWidth() - mTitleViewWidth) {
										isLonger = false;
									}
								}

								// When even the first item alone is too wide, its text is
								// ellipsized with a 16-size paint into the available width, minus
								// the count text's width when other items exist.
								if (i == 0) {
									TextPaint p = new TextPaint();
									p.setTextSize(16);

									String endText = "";
									int endTextLenght = -1;

									int hiddenNum = itemSize - 1;
									if (hiddenNum > 0) {
										endText = mContext.getResources().getString(mNormalStatusTextRes,
												hiddenNum);
										endTextLenght = (int) (p.measureText(endText) + 1);
									}

									String text = (String) TextUtils.ellipsize(mItemTexts.get(i) + ",", p,
											hiddenNum > 0 ? availSize - endTextLenght : availSize,
											TextUtils.TruncateAt.END);

									itemText = new TextView(mContext);
									itemText.setText(hiddenNum > 0 ? (text + endText) : text);
								}
							}
						}
					} else {
						itemText = new TextView(mContext);
						itemText.setText("");
					}

					itemText.setSingleLine(true);
					itemText.setMinWidth(100);
					itemText.setTextColor(0xFF3A3A3A);
					itemText.setGravity(Gravity.CENTER_VERTICAL);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 38);
					lp.weight = 1;

					// Any earlier summary view is detached before the new one replaces it in
					// mOrigTextView.
					if (mOrigTextView == null) {
						mOrigTextView = new TextView(mContext);
					} else {
						if (mOrigTextView.getParent() != null) {
							((ViewGroup) mOrigTextView.getParent()).removeView(mOrigTextView);
						}
					}
					mOrigTextView = itemText;
					mFirstLine.addView(itemText, lp);

					int firstLineChildNum = mFirstLine.getChildCount();
					// Takes the temporarily appended typed text back out of mItemTexts.
					if (mInputTextIsAdd) {
						if (mItemTexts.contains(tmp)) {
							mItemTexts.remove((Object) tmp);
						}
						mInputTextIsAdd = false;
					}

				} else {

					// changeToEditTxtStatus

					if (itemText != null && itemText.getParent() == mFirstLine) {
						mFirstLine.removeView(itemText);
						hideItems(false);
						isFirst = true;
						invalidate();

						for (ContactItem<T> item : mItems) {
							if (item.getVisibility() == View.GONE) {
								item.setVisibility(View.VISIBLE);
							}
						}

						mImm.showSoftInput(mInputEditText, 0);

						if (!isEnabled()) {
							mInputEditText.setVisibility(View.GONE);
						} else {
							mInputEditText.setVisibility(View.VISIBLE);
							mInputEditText.requestFocus();
						}

					}

				}
			}
			mNormalStatus = normal;
			mPreNormalStatus = normal;
			if (mContactEntryChangeStatusListener != null) {
				mContactEntryChangeStatusListener.onContactEntryChangeStatus(mNormalStatus);
			}
			
			isFocusChangeAllow = true;
		}
	}

	private TextView mOrigTextView;

	public boolean isNormalStatus() {
		return mNormalStatus;
	}

	/**
	 * In normal status, a touch down expands the entry and returns true, which intercepts the
	 * whole gesture from the children; in editing mode, a down event is not intercepted.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean handled = false;
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (mNormalStatus) {
				changeToNormalStatus(false);
				for (ContactItem item : mItems) {
					if (item.getVisibility() == View.GONE) {
						item.setVisibility(View.VISIBLE);
					}
				}

				mImm.showSoftInput(mInputEditText, 0);

				handled = true;
			}
		} else {
			handled = super.onInterceptTouchEvent(ev);
		}

		return handled;
	}

	/**
	 * Focus-driven mode changes are blocked while the enabled state spreads to every ContactItem
	 * through setEditable. Enabling expands the entry and shows the input; disabling hides the
	 * input and makes the container unfocusable.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		isFocusChangeAllow = false;
		super.setEnabled(enabled);

		setChildrenEnabled(this, enabled);

		if (enabled) {
			if (mNormalStatus) {
				changeToNormalStatus(false);
			}

			mInputEditText.setVisibility(View.VISIBLE);
			mInputEditText.requestFocus();
		} else {
			mInputEditText.setVisibility(View.GONE);

			setFocusable(false);
		}
		
		isFocusChangeAllow = true;

	}

	/**
	 * Recurses through nested groups so items inside the row layouts are reached.
	 */
	private void setChildrenEnabled(ViewGroup view, boolean enabled) {

		if (view != null && view instanceof ViewGroup) {

			int childCount = view.getChildCount();

			if (childCount > 0) {
				for (int i = 0; i < childCount; i++) {
					View child = view.getChildAt(i);
					if (child instanceof ViewGroup) {
						setChildrenEnabled((ViewGroup) child, enabled);
					}

					if (child instanceof ContactItem) {
						((ContactItem) child).setEditable(enabled);
					}
				}
			}
		}
	}

	public MultiAutoCompleteTextView getInputEditText() {
		return mInputEditText;
	}

	/**
	 * Stored listeners are also applied by attachContactItem to items added later; this setter and
	 * the two below update the items already present.
	 */
	public void setContactItemClickListener(OnContactItemClickListener l) {
		mItemClickListener = l;

		for (ContactItem<T> item : mItems) {
			item.setContactItemClickListener(l);
		}
	}

	public void setContactItemLongClickListener(OnLongClickListener l) {
		mItemLongClickListener = l;

		for (ContactItem<T> item : mItems) {
			item.setOnLongClickListener(l);
		}
	}

	public void setContactItemDeleteListener(OnContactItemDeleteListener l) {
		mItemDeleteListener = l;

		for (ContactItem<T> item : mItems) {
			item.setContactItemDeleteListener(l);
		}
	}

	public void setContactEntryEnterPressedListener(OnContactEntryEnterPressedListener l) {
		mEnterPressedListener = l;
	}

	/**
	 * 联系人的item被点击的监听
	 */
	private OnContactItemClickListener mItemClickListener;

	private OnLongClickListener mItemLongClickListener;

	/**
	 * 联系人的删除监听
	 */
	private OnContactItemDeleteListener mItemDeleteListener;

	/**
	 * 软键盘的enter按键事件的监听
	 */
	private OnContactEntryEnterPressedListener mEnterPressedListener;

	/**
	 * 联系人item的点击
	 */
	public interface OnContactItemClickListener {
		/**
		 * 
		 * @param item
		 *            点击的联系人
		 */
		public void onItemClick(ContactItem item);
	}

	/**
	 * 
	 * 联系人item的删除操作
	 */
	public interface OnContactItemDeleteListener {
		/**
		 * 
		 * @param item
		 *            点击的联系人
		 */
		public void onItemDelete(ContactItem item);
	}

	/**
	 * 软键盘事件的监听
	 */
	public interface OnContactEntryEnterPressedListener {
		/**
		 * 提供软键盘点击enter了的接口
		 * 
		 * @param entry
		 *            输入框输入的文字
		 */
		public void onEnterPressed(ContactsEntry entry);

		/**
		 * Called through mHandler after each input text change.
		 */
		public void onTextChanged(CharSequence s, int start, int before, int count);
	}

	/**
	 * A single saved slot shared by all items: changeItemToBadMode keeps the colours and
	 * background of the most recent item it marked.
	 */
	private ColorStateList color;

	private Drawable mDrawable;

	/**
	 * Returns true if any item, the input or the container has focus.
	 */
	private boolean isContactEntryFocused() {
		boolean focused = true;

		for (ContactItem<T> item : mItems) {
			if (item.isFocused()) {
				return focused;
			}
		}

		if (mInputEditText.isFocused() || isFocused()) {
			focused = true;
		} else {
			focused = false;
		}

		return focused;
	}

	/**
	 * Registered on each item in attachContactItem and on the input in onDraw.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
        if (isFocusChangeAllow && mIsAutoChangeAllow) {
            // 自动改变
            boolean focused = isContactEntryFocused();
            if (focused == mNormalStatus) {
                changeToNormalStatus(!focused);
            }
        }
	}

	/**
	 * 设置是否自动根据edittext 是否有焦点来切换正常模式和编辑模式
	 * 
	 * @param auto
	 *            true：自动允许切换 （默认） false：不允许自动切换
	 */
	public void setAutoChangeLayout(boolean auto) {
		mIsAutoChangeAllow = auto;
	}

	/**
	 * @return true:可以自动切换
	 */
	public boolean getAutoChangeLayout() {
		return mIsAutoChangeAllow;
	}

	/**
	 * 切换到编辑模式并让输入框获取焦点
	 */
	public void contactRequestFocus() {
		if (mNormalStatus) {
			changeToNormalStatus(false);
		}

		mInputEditText.requestFocus();
	}

	/**
	 * Passing true saves the item's colours and background into the shared slot and applies the
	 * disabled look; passing false restores them only if a save has happened.
	 */
	public void changeItemToBadMode(ContactItem item, boolean b) {
		if (b) {
			color = item.getTextColors();
			mDrawable = item.getBackground();
			item.setBackgroundResource(R.drawable.kb_widget_contact_item_bg_disable);
			item.setTextColor(0xFF937755);

		} else {

			if (color != null && mDrawable != null) {
				item.setTextColor(color);
				item.setBackgroundDrawable(mDrawable);
			}
		}

	}

	public void setRequestFocusOnFirstTime(boolean b) {
		mIsRequestFocus = b;

	}

	private OnContactEntryChangeStatusListener mContactEntryChangeStatusListener;

	public interface OnContactEntryChangeStatusListener {
		public void onContactEntryChangeStatus(boolean normal);
	}

	public void setContactEntryChangeStatusListener(OnContactEntryChangeStatusListener l) {
		mContactEntryChangeStatusListener = l;
	}

	/**
	 * Returns the hint saved when the first item was attached; it is empty until then.
	 */
	String getContactTextHint() {
		return mTextHint;
	}

	void setShowTextHint(boolean b) {
		mTextHintShowing = b;
	}
}
