/*
 * Runs a five-page swipeable guide using a ViewSwitcher with two inflated guide_item pages. Before
 * each switch, the hidden page is filled with the image and index drawables for the new position.
 * Horizontal flings and clicks on buttons inside the pages move position forward or back, and the
 * title shows it as "n/total". Stepping past the last page, tapping close or pressing back starts
 * Welcome with a page chosen from the firstShow extra, then finishes this activity.
 */
package com.nornevik.wp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;
import com.nornevik.wp.activity.entrance.Welcome;

/**
 * Needed for the single-argument GestureDetector constructor used in onCreate.
 */
@SuppressWarnings("deprecation")
public class FirstLoginGuide extends Activity implements View.OnTouchListener, View.OnClickListener{

	private GestureDetector mGestureDetector;
	private MyGestureListener mGestureListener;
	/**
	 * Minimum horizontal travel in pixels, from the down event to the up event of a fling, before
	 * the page changes.
	 */
	public static final int FLING_MIN_DISTANCE = 120;

	/**
	 * Zero-based index into guide_resource and index_resource of the page on screen, kept between
	 * 0 and length minus 1.
	 */
	private int position;
	private ViewSwitcher mViewSwitcher;
	
	private Animation mMenuInAnimation;
	private Animation mMenuOutAnimation;
	
	private ImageView btn_backward;
	private ImageView btn_forward;
	private TextView text_close;
	private TextView currentPage;
	
	private int[] guide_resource;
	private int[] index_resource;
	
/**
 * Starts the guide in a new task and clears any activities above an existing instance; fromStart
 * is read back as firstShow, which defaults to true when absent.
 */
public static void actionGuide(Context fromActivity, boolean fromStart) {
		
		Intent sIntent = new Intent(fromActivity, FirstLoginGuide.class);
		// 在新任务中启动；如果该activity已经在栈中，则结束其之上的activity
		sIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		sIntent.putExtra("firstShow", fromStart);
		fromActivity.startActivity(sIntent);
	}
	public void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);           
		
		// The custom title feature must be requested before setContentView, and its layout set
		// after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
		this.setContentView(R.layout.first_login_guide);   
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.guide_title);  
		
		currentPage = (TextView)findViewById(R.id.guide_title_index);
		
		guide_resource = new int[] {
				R.drawable.guide_1,
				R.drawable.guide_2,
				R.drawable.guide_3,
				R.drawable.guide_4,
				R.drawable.guide_5
		};
		
		index_resource = new int[] {
				R.drawable.p1,
				R.drawable.p2,
				R.drawable.p3,
				R.drawable.p4,
				R.drawable.p5
		};
		
		mMenuInAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_action_in);
		mMenuOutAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_action_out);
		mViewSwitcher = (ViewSwitcher) findViewById(R.id.guide_view_switcher);
		mViewSwitcher.setInAnimation(mMenuInAnimation);
		mViewSwitcher.setOutAnimation(mMenuOutAnimation);
		mViewSwitcher.setFactory(new SlideViewFactory(this));
		mViewSwitcher.setOnTouchListener(this);
		mGestureListener = new MyGestureListener();
		mGestureDetector = new GestureDetector(mGestureListener);
		currentPage.setText("1/"+guide_resource.length);
		
		// Only btn_backward is bound here, from the activity layout; btn_forward and text_close
		// stay null until the first page change rebinds all three from a page view.
		btn_backward = (ImageView) findViewById(R.id.guide_backword);
		btn_backward.setOnClickListener(this);
	}
	
	protected void onResume() {
		super.onResume();
	}
	
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Flings are detected here, on touch events that no view consumed.
		mGestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			// firstShow true leads to PAGE_WELCOME and false to PAGE_LOGIN, the same choice as the
			// other exits; returning true consumes every key.
			Welcome.actionWelcome(this, !getIntent().getBooleanExtra("firstShow", true) ? Welcome.PAGE_LOGIN : Welcome.PAGE_WELCOME);
			this.finish();
		}
		return true;
	}
	
	
	private void showNextView() {
		if (position >= guide_resource.length - 1) {
			Welcome.actionWelcome(this, getIntent().getBooleanExtra("firstShow", true) ? Welcome.PAGE_WELCOME : Welcome.PAGE_LOGIN);
			this.finish();
		} else {
			// Fills the hidden view with page position+1; for example, at position 0 it gets
			// guide_2 and p2, and after the switch the title reads "2/5".
			RelativeLayout mLayout = (RelativeLayout) mViewSwitcher.getNextView();
			ImageView bitmap_guide = (ImageView) mLayout.findViewById(R.id.guide_item_pic);
	       	ImageView bitmap_index = (ImageView) mLayout.findViewById(R.id.guide_item_index);
	       	bitmap_guide.setImageResource(guide_resource[position + 1]);
	       	bitmap_index.setImageResource(index_resource[position + 1]);
	       	
	       	// The fields are rebound to the incoming page so that onClick and setViewVisible act
	       	// on the controls being shown.
	       	btn_backward = (ImageView) mLayout.findViewById(R.id.guide_backword);
	       	btn_forward = (ImageView) mLayout.findViewById(R.id.guide_forword);
	       	text_close = (TextView) mLayout.findViewById(R.id.guide_close);
	       	
	       	btn_backward.setOnClickListener(this);
	       	btn_forward.setOnClickListener(this);
	       	text_close.setOnClickListener(this);
	       	
			mViewSwitcher.showNext();
			position ++;
			setViewVisible(position);
			currentPage.setText((position+1)+"/"+guide_resource.length);
		}
	}
	
	private void showPreviousView() {
		if (position > 0) {
			// With two children, the view from getNextView is also the one showPrevious reveals,
			// so filling it with page position-1 is what appears.
			RelativeLayout mLayout = (RelativeLayout) mViewSwitcher.getNextView();
			ImageView bitmap_guide = (ImageView) mLayout.findViewById(R.id.guide_item_pic);
	       	ImageView bitmap_index = (ImageView) mLayout.findViewById(R.id.guide_item_index);
	       	bitmap_guide.setImageResource(guide_resource[position - 1]);
	       	bitmap_index.setImageResource(index_resource[position - 1]);
	       	
	       	btn_backward = (ImageView) mLayout.findViewById(R.id.guide_backword);
	       	btn_forward = (ImageView) mLayout.findViewById(R.id.guide_forword);
	       	text_close = (TextView) mLayout.findViewById(R.id.guide_close);
	       	
	       	btn_backward.setOnClickListener(this);
	       	btn_forward.setOnClickListener(this);
	       	text_close.setOnClickListener(this);
	       	
			mViewSwitcher.showPrevious();
			position --;
			setViewVisible(position);
			currentPage.setText((position+1)+"/"+guide_resource.length);
		}
	}
	
	class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			
			boolean result = true;
			// For example, down at x=400 and up at x=250 gives 150, which is over 120, so a
			// leftward swipe goes to the next page; shorter moves fall through to the default.
			if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE) {
				showNextView();
				} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE) {
				showPreviousView();
				} else {
					result = super.onFling(e1, e2, velocityX, velocityY);
				}
			
			return result;
		}
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
	        return super.onSingleTapUp(e);
		}
	}
	class SlideViewFactory implements ViewSwitcher.ViewFactory {
		
		Context mContext;
		LayoutInflater mInflater;
		
		public SlideViewFactory(Context context) {
			mInflater = LayoutInflater.from(context);
			mContext = context;
		}

		@Override
		public View makeView() {
	        return LayoutInflater.from(mContext).inflate(R.layout.guide_item, null);
		}
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false lets the switcher's own touch handling run instead of consuming the
		// event here.
		return false;
	}
	@Override
	public void onClick(View v) {
        // Compares by identity against the fields most recently rebound, so only controls on the
        // page filled last will match.
        if(v == btn_backward) {
        	showNextView();
        } else if (v == btn_forward) {
        	showPreviousView();
        } else if(v == text_close) {
        	Welcome.actionWelcome(this, getIntent().getBooleanExtra("firstShow", true) ? Welcome.PAGE_WELCOME : Welcome.PAGE_LOGIN);
        	this.finish();
        }
	}
	
	private void setViewVisible(int index) {
		// Case 4 is the last index of the five-entry arrays and must track their length; it hides
		// backward and shows close, while case 0 hides forward.
		switch (index) {
		case 0:
			btn_forward.setVisibility(View.GONE);
			btn_backward.setVisibility(View.VISIBLE);
			text_close.setVisibility(View.GONE);
			break;
		case 4:
			btn_forward.setVisibility(View.VISIBLE);
			btn_backward.setVisibility(View.GONE);
			text_close.setVisibility(View.VISIBLE);
			break;
		default:
			btn_forward.setVisibility(View.VISIBLE);
			btn_backward.setVisibility(View.VISIBLE);
			text_close.setVisibility(View.GONE);
			break;
		}
	}
}
