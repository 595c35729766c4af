/*
 * Screen listing the user's account promotions. onCreate subscribes an event listener and adds a
 * hidden, window-level TextView overlay for the no-data message. When a session exists, it also
 * shows a non-cancelable progress dialog and starts an asynchronous promotion request. The
 * listener parses the event's JSON into AccountPromotion items and shows them in an expandable
 * list with every group expanded, or reveals the overlay when there are none. Tapping a child
 * opens the detail screen with that promotion passed as a JSON string extra. The overlay must
 * leave the window manager once: home and back remove it and null m_windowManager, and onDestroy
 * removes it only while that field is still set.
 */
package com.branetec.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.branetec.R;
import com.branetec.android.generated.bean.AccountPromotion;
import com.branetec.android.generated.bean.AccountPromotionList;
import com.branetec.checkout.BranetecCheckout;
import com.branetec.internal.event.SFAccountPromotionEvent;
import com.branetec.internal.event.SFEventManager;
import com.branetec.internal.event.SFIEventListener;
import com.branetec.util.SFAccountPromotionListExpandableAdapter;
import com.branetec.util.SFActivityListApplication;
import com.branetec.util.SFActivityUtils;
import com.branetec.util.SFLogger;
import com.branetec.util.SFUiUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the promotion list view.
 * 
 */
public class SFAccountPromotionActivity extends SFBaseActivity
{
	
	private static final SFLogger sLogger = SFLogger.getInstance(SFAccountPromotionActivity.class.getName());

	// display offers list
	private ExpandableListView m_accountPromotionExpandableListView;
	private SFAccountPromotionListExpandableAdapter m_accountPromotionAdapter;
	private TextView m_tvNoData;
	/**
	 * Non-null only while the overlay is attached. Nulling it after removal is what stops
	 * onDestroy from removing the view a second time.
	 */
	private WindowManager m_windowManager;
	private Activity m_activity;
	private Context m_ctx;

	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sf_activity_account_promotion);
		
		m_activity = this;
		m_ctx = this;
		
		// Registered before the request starts, so the listener is already in place when the
		// answer event comes. onDestroy unsubscribes this same listener instance.
		SFEventManager.subscribe(m_ctx, SFAccountPromotionEvent.class, m_accountPromotionEventListener);
		
		SFActivityUtils.displayHomeAsUp(m_activity);

        //add activity to the list
        SFActivityListApplication.getInstance().addActivity(m_activity);

        SFUiUtils.hideStrick();

		// Created before the request so that m_tvNoData already exists when the listener needs to
		// show the no-data message.
		setAccountPromotionOverlay();
		
		// Without a session, no request is made and no progress dialog appears, so the list stays
		// empty.
		if (getSession() != null)
		{
			showProgressDialogNonCancelable(getString(R.string.sf_progress_please_wait),
													getString(R.string.sf_progress_my_account_promotion));
			BranetecCheckout.asyncGetAccountPromotion(getSession());
		}
		
		m_accountPromotionExpandableListView = (ExpandableListView) findViewById(R.id.sf_elv_ll_account_promotion);
		m_accountPromotionExpandableListView.setOnChildClickListener(m_accountPromotionChildClickListener);
		
	}
	
	/**
	 * Deals with the messages handled by the event.
	 */
	private SFIEventListener<SFAccountPromotionEvent>
	m_accountPromotionEventListener = new SFIEventListener<SFAccountPromotionEvent>()
	{
		@Override
		public void onEvent(SFAccountPromotionEvent event) 
		{
			// The dialog is hidden for every event, including null ones and failed parses. A failed
			// request posts no promotions; the task's error reports it, and the list stays empty.
			hideProgressDialog();
			
			if (event != null && event.getAccountPromotion() != null)
			{
				JSONObject accountPromotionJo = event.getAccountPromotion();
				try {
					
					// The test looks at the whole serialized text, so "entry" appearing anywhere,
					// even inside a value, triggers the unwrap. If "entry" is not a key holding an
					// object, getJSONObject throws, and the catch below only logs it.
					if (accountPromotionJo != null && accountPromotionJo.toString().contains("entry"))
					{
						accountPromotionJo = accountPromotionJo.getJSONObject("entry");
					}
					
					AccountPromotionList accountPromotionList = AccountPromotionList.newFromJSON(accountPromotionJo);
					List<AccountPromotion> accountPromotions = accountPromotionList.getAccountPromotionList();
					
					// A null or empty list leads to the overlay message instead of an adapter.
					if (accountPromotions != null && !accountPromotions.isEmpty())
					{
						m_accountPromotionAdapter = new SFAccountPromotionListExpandableAdapter(m_ctx, accountPromotions);
						
						if (m_accountPromotionAdapter != null)
						{
							m_accountPromotionExpandableListView.setAdapter(m_accountPromotionAdapter);
							m_accountPromotionExpandableListView.setDivider(null);
						}
						// Every group starts expanded, so all promotions are visible without a
						// tap.
						for(int i = 0; i < m_accountPromotionAdapter.getGroupCount(); i++){
							m_accountPromotionExpandableListView.expandGroup(i);
							} 
						m_accountPromotionExpandableListView.setOnScrollListener(m_accountPromotionScrollListener);
					}
					else
					{
						 // The overlay lives in its own window, so making it visible is what puts
						 // the message on screen. The text is centered within it.
						 m_tvNoData.setVisibility(View.VISIBLE);
						 m_tvNoData.setTextColor(getResources().getColor(R.color.sf_button_pressed));
						 m_tvNoData.setText(m_activity.getString(R.string.sf_promition_no_record));
						 m_tvNoData.setGravity(Gravity.CENTER);
					}
				} catch (JSONException e) {
					// A parse failure leaves the list as it was and shows no message.
					sLogger.error(e.getMessage());
				}
				
			}
		}
	};
	
	
	/**
	 * When the activity is destroyed.
	 */
	@Override
	protected void onDestroy() 
	{
		// Unsubscribing here is paired with the subscription made in onCreate, so an answer that
		// arrives while the activity is paused still fills the list and hides the progress dialog.
		SFEventManager.unsubscribe(m_ctx, SFAccountPromotionEvent.class, m_accountPromotionEventListener);
		// The overlay is still attached when the activity ends other than by home or back, such
		// as on rotation.
		if (m_windowManager != null)
		{
			// removeView throws IllegalArgumentException for a view that is not attached. That is
			// why home and back null the field after removing the overlay themselves.
			m_windowManager.removeView(m_tvNoData);
		}
		super.onDestroy();
	}
	
	/**
	 * When the option item is selected.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean outcome;
		
		if (item.getItemId() == android.R.id.home)
		{
			if (m_windowManager != null)
			{
				// The overlay is removed before finish and the field is nulled, so onDestroy skips
				// a second removal.
				m_windowManager.removeView(m_tvNoData);
				m_windowManager = null;
			}
			finish();
			outcome = true;
		}
		else
		{
			outcome = super.onOptionsItemSelected(item);
		}
		
		return outcome;
	}
	
	
	private ExpandableListView.OnChildClickListener m_accountPromotionChildClickListener = new ExpandableListView.OnChildClickListener()
	{
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			// The list has no adapter until onEvent sets one, so this listener only runs once
			// m_accountPromotionAdapter exists.
			AccountPromotion accountPromotion = (AccountPromotion) m_accountPromotionAdapter.getChild(groupPosition, childPosition);
			
			Intent intent = new Intent(m_ctx, SFAccountPromotionDetailActivity.class);
			if (accountPromotion != null)
			{
				try {
					// The key must match the one SFAccountPromotionDetailActivity reads. If the
					// promotion is null or serialization fails, the detail screen starts without
					// the extra and its views keep their layout text.
					intent.putExtra("account_promotion_detail", accountPromotion.toJSON().toString());
				} catch (JSONException e) {
					sLogger.error(e.getMessage());
				}
			}
			// request code for the promotion detail screen
			startActivityForResult(intent, 209);
			
			return true;
		}
	};
	
	/**
	 * List scroll listener.
	 */
	private AbsListView.OnScrollListener m_accountPromotionScrollListener = new AbsListView.OnScrollListener()
	{
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
		    
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
		}
	};
	
	private void setAccountPromotionOverlay()
	{
		m_tvNoData = new TextView(m_ctx);
		// Starts hidden. Only an empty promotion list makes it visible.
		m_tvNoData.setVisibility(View.GONE);
		// A WRAP_CONTENT window of application type. It is not focusable and not touchable, so key
		// and touch input pass through to the activity beneath it.
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,  
				   WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,  
				   WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				   PixelFormat.TRANSLUCENT);
		m_windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		m_windowManager.addView(m_tvNoData, layoutParams);
	}
	
	@Override
	public void onBackPressed() 
	{
		// The overlay leaves by the back key as it does by the home-up button.
		if (m_windowManager != null)
		{
			m_windowManager.removeView(m_tvNoData);
			m_windowManager = null;
		}
		finish();
		super.onBackPressed();
	}
}
