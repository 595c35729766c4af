/*
 * A focusable, clickable TextView chip that stands for one entry inside a ContactEntry parent and
 * carries a display text, a key and a typed payload. It sizes itself by measuring its text and
 * adding a fixed margin. With the delete key it removes itself from the parent and notifies the
 * delete listener. The left and right arrow keys move focus to neighbouring items, or from the
 * last item to the parent's input field. Changing the text rewrites the parent's text list and
 * rebuilds the parent's layout. setParent and setIndexInParent must be called before key handling
 * or a text change reaches the parent.
 */
package com.nornevik.wp.share.file;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.nornevik.wp.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * T is the payload stored with setData and returned by getData; the item itself never reads it.
 */
public class ContactItem<T> extends TextView {
	
	private Context mContext;
	private ColorStateList mTextColor;
	/**
	 * The arrow-key handlers look up neighbours in the parent's list with this index, so the
	 * parent must keep it in step with the list.
	 */
	private int mIndexInParent;
	private int mLineNumInParent;
	private ContactEntry<T> mParent;
	
	private String mItemText;
	private T mData;
	
	private ContactEntry.OnContactItemClickListener mClickListener;
	private ContactEntry.OnContactItemDeleteListener mDeleteListener;
	
	/**
	 * When false, onKeyDown ignores every key and returns false, and setEditable also turns off
	 * focusability.
	 */
	private boolean mEditable = true;

    //item的宽度
    private int mItemWidth;

    //item键值
    private String mKey;

    //item的高度
    private int mItemHeight;

	//键盘管理
	private InputMethodManager mImm;

	
	public ContactItem(Context context, String text) {
		super(context);
		init(context, text);
	}

	/**
	 * setText below reaches changeContactItemText while mItemText is still null, so that method
	 * returns before touching mParent, which is not set yet when the constructor runs this.
	 */
	public void init(Context context, String text) {
		//获取上下文
		mContext = context;

		//设置item可点击属性
		setClickable(true);

		//设置文本居中方式
		setGravity(Gravity.CENTER);

		//设置item可获取焦点属性
		setFocusableInTouchMode(true);

		//获取item文字颜色
		mTextColor = getContext().getResources().getColorStateList(R.color.kb_widget_contactentry_item_textcolor);

		setSingleLine(true);

		//设置item文本
		setText(text);

		setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

		//设置item上的文本
		this.mItemText = text;

		//获取系统键盘管理
		mImm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

		//计算item的高度和宽度
		int w = View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST);
		// Measures the text within upper bounds of 1280 by 42 pixels. The width then gets 30 extra
		// pixels, so text measuring 80 wide gives an mItemWidth of 110.
		int h = View.MeasureSpec.makeMeasureSpec(42, View.MeasureSpec.AT_MOST);
		measure(w,h);

		//取得item的测量高度和规定的宽度
		mItemHeight = getMeasuredHeight();

		//设置item的宽度
		mItemWidth = getMeasuredWidth() + 30;

		//设置item的宽度及高度
		setWidth(mItemWidth);
		setHeight(mItemHeight);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		//不可编辑返回失败
		if (!mEditable){
			// Non-editable items also skip super, so no key reaches the default TextView handling.
			return false;
		}

		//删除键移除item
		if (keyCode == KeyEvent.KEYCODE_DEL) {
			// The item is removed before the listener runs, so the listener sees the parent
			// without it.
			mParent.removeItem(this);
			if (mDeleteListener != null) {
				mDeleteListener.onItemDelete(this);
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			//向左键把焦点移到前一个item
			ArrayList<ContactItem<T>> contactItems = mParent.getContactItems();
			if (contactItems != null && contactItems.size() > 0) {
				ContactItem<T> contactItem = null;
				// The first item consumes the key and keeps the focus where it is.
				if (mIndexInParent == 0) {
					return true;
				}
				if (mIndexInParent - 1 >= 0) {
					contactItem = contactItems.get(mIndexInParent - 1);
				}
				if (contactItem != null) {
					contactItem.clearFocus();
					contactItem.requestFocusFromTouch();
					return true;
				}
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			//向右键把焦点移到后一个item或输入框
			ArrayList<ContactItem<T>> contactItems = mParent.getContactItems();
			if (contactItems != null && contactItems.size() > 0) {
				ContactItem<T> contactItem = null;
				if (mIndexInParent + 1 <= contactItems.size() - 1) {
					contactItem = contactItems.get(mIndexInParent + 1);
				} else if (mIndexInParent == contactItems.size() - 1) {
					mParent.getInputEditText().requestFocus();
					return true;
				}
				if (contactItem != null) {
					contactItem.clearFocus();
					contactItem.requestFocusFromTouch();
					return true;
				}
			}
		}
		// Other keys, and arrow keys when the parent's list is empty, fall through to TextView.
		return super.onKeyDown(keyCode, event);
	}

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean flag = false;

        //可用且事件为抬起事件时弹出键盘
        if (isEnabled() && event.getAction() == MotionEvent.ACTION_UP) {
            super.onTouchEvent(event);
            mImm.showSoftInput(this, 0);
        } else {
            flag = super.onTouchEvent(event);
        }
        return flag;
    }

    @Override
    public boolean performClick() {
        // The item listener runs before the standard click handling in super.
        if (mClickListener != null) {
            mClickListener.onItemClick(this);
        }
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
    //设置item的父组件
    public void setParent(ContactEntry<T> parent) {
        this.mParent = parent;
    }

    public int getItemWidth() {
        return mItemWidth;
    }

    public void setLineNumInParent(int numInParent) {
        this.mLineNumInParent = numInParent;
    }

    public int getLineNumInParent() {
        return mLineNumInParent;
    }
    //设置item在父组件中的索引
    public void setIndexInParent(int index) {
        this.mIndexInParent = index;
    }

    public String getItemText() {
        return mItemText;
    }

    public void setData(T d) {
        this.mData = d;
    }

    public T getData() {
        return mData;
    }

    public void setContactItemClickListener(ContactEntry.OnContactItemClickListener listener) {
        this.mClickListener = listener;
    }

    public void setContactItemDeleteListener(ContactEntry.OnContactItemDeleteListener listener){
        this.mDeleteListener = listener;
    }

    public void setEditable(boolean editable){
        this.mEditable = editable;
        //是否可编辑
        setFocusable(editable);
        //是否可编辑
        setFocusableInTouchMode(editable);
    }

    public String getKey() {
        return mKey;
    }

    public void setKey(String key) {
        this.mKey = key;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // Every text change, including setContactItemText and the call made from init, goes
        // through changeContactItemText.
        changeContactItemText(text.toString());
    }

    public void setContactItemText(String text){
        setText(text);
    }

    /**
     * Turns off the parent's focus handling through isFocusChangeAllow, then replaces this item's
     * entry in the parent's text list at the index found by identity. It remeasures this item,
     * clears the parent layout, reattaches every item in list order and reapplies the parent's
     * current status.
     */
    void changeContactItemText(String text) {
        // A null mItemText occurs only before init stores the first text. Equal text needs no
        // relayout.
        if (mItemText == null || mItemText.equals(text.toString())) {
            return;
        }
        mParent.isFocusChangeAllow = false;
        ArrayList<ContactItem<T>> contactItems = mParent.getContactItems();
        ArrayList<String> contactItemTexts = mParent.getContactItemTexts();
        boolean bFlag = true;
        int pos = -1;
        for (int i = 0; i < contactItems.size() && bFlag; ++i) {
            if (contactItems.get(i) == this) {
                bFlag = false;
                pos = i;
            }
        }

        contactItemTexts.remove(pos);
        contactItemTexts.add(pos, text);
        mItemText = text;
        // A separate white, single-line, ellipsized TextView measures the new text, bounded to
        // 1280 by 38 rather than the 42 used in init.
        TextView itemTextView = new TextView(mContext);
        itemTextView.setClickable(true);
        itemTextView.setGravity(Gravity.CENTER);
        itemTextView.setFocusableInTouchMode(true);
        itemTextView.setTextColor(0xffffffff);
        itemTextView.setSingleLine(true);
        itemTextView.setEllipsize(TextUtils.TruncateAt.END);
        itemTextView.setText(text);
        int w = View.MeasureSpec.makeMeasureSpec(1280,
                View.MeasureSpec.AT_MOST);
        int h = View.MeasureSpec.makeMeasureSpec(38, View.MeasureSpec.AT_MOST);

        itemTextView.measure(w, h);
        mItemHeight = itemTextView.getMeasuredHeight();
        // Uses the same 30-pixel margin as init.
        mItemWidth = itemTextView.getMeasuredWidth() + 30;

        setWidth(mItemWidth);
        setHeight(mItemHeight);
        // Clears the layout and then reattaches the items in list order, so the new width is laid
        // out together with all the others.
        mParent.cleanLayout(true);
        Iterator<ContactItem<T>> iterator = contactItems.iterator();
        while(iterator.hasNext()){
            ContactItem<T> item = iterator.next();
            mParent.attachContactItem(item, false);
        }
        // Reapplies whichever status the parent is already in.
        mParent.changeToNormalStatus(mParent.isNormalStatus());
        // Focus changes are allowed again only after the rebuild is complete.
        mParent.isFocusChangeAllow = true;
    }
}
