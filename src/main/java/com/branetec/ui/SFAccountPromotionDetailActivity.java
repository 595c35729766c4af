/*
 * Shows one account promotion passed in by the list screen. onCreate first decodes the
 * "account_promotion_detail" string extra into m_accountPromotion. initWidget then appends each
 * non-empty field to its TextView, formats the granted and expiry dates from epoch milliseconds,
 * and marks inactive promotions. If the expiry is still ahead, it starts a countdown on the
 * show-expire view. When the extra is missing or does not parse, m_accountPromotion stays null and
 * every view keeps its layout text. The close button, the home-up button and back each finish the
 * screen.
 */
package com.branetec.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.branetec.R;
import com.branetec.android.generated.bean.AccountPromotion;
import com.branetec.util.SFActivityListApplication;
import com.branetec.util.SFActivityUtils;
import com.branetec.util.SFLogger;
import com.branetec.util.SFUiUtils;
import com.branetec.view.SFTimeCounter;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is promotion detail activity.
 * 
 */
public class SFAccountPromotionDetailActivity extends SFBaseActivity
{
	private static final SFLogger sLogger = SFLogger.getInstance(SFAccountPromotionDetailActivity.class.getName());
	/**
	 * Null until getIntentFromActivity decodes the extra. It stays null if the extra is missing or
	 * malformed.
	 */
	private AccountPromotion m_accountPromotion;
	private Activity m_activity;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sf_activity_account_promotion_detail);
		
		m_activity = this;
		
		SFActivityUtils.displayHomeAsUp(m_activity);

        //add activity to the list
        SFActivityListApplication.getInstance().addActivity(m_activity);

        SFUiUtils.hideStrick();

		// Must run before initWidget, which reads m_accountPromotion.
		getIntentFromActivity();

		initWidget();
	}
	
	
	/**
	 * get the intent from former activity.
	 */
	private void getIntentFromActivity()
	{
		Intent intent = m_activity.getIntent();
		if (intent != null)
		{
			String accountPromotionDetail = intent.getStringExtra("account_promotion_detail");
			try {
				if (accountPromotionDetail != null) {
					// A JSONException from malformed text is caught and only logged.
					m_accountPromotion = AccountPromotion.newFromJSON(new JSONObject(accountPromotionDetail));
				}
			} catch (JSONException e) {
				sLogger.error(e.getMessage());
			}
		}
	}
	
	/**
	 * Initial the widgets.
	 */
	private void initWidget()
	{
		Button closeBottomButton = (Button) findViewById(R.id.sf_btn_account_promotion_detail_close_bottom);
		closeBottomButton.setOnClickListener(m_closeClickListener);
		
		TextView mrchDescTextView = (TextView) findViewById(R.id.sf_tv_account_promotion_detail_mrch_desc);
		TextView discountMrchDescTextView = (TextView) findViewById(R.id.sf_tv_account_promotion_detail_discount_mrch_desc);
		TextView cobrandNameTextView = (TextView) findViewById(R.id.sf_tv_account_promotion_detail_cobrand_name);
		TextView promotionNameTextView = (TextView) findViewById(R.id.sf_tv_account_promotion_detail_promotion_name);
		TextView grantDateTextView = (TextView) findViewById(R.id.sf_tv_account_promotion_detail_grant_date);
		TextView grantQuantityTextView = (TextView) findViewById(R.id.sf_tv_account_promotion_detail_grant_quantity);
		TextView expireDateTextView = (TextView) findViewById(R.id.sf_tv_account_promotion_detail_expire_date);
		TextView remainingQuantityTextView = (TextView) findViewById(R.id.sf_tv_account_promotion_detail_remaining_quantity);
		TextView couponCodeTextView = (TextView) findViewById(R.id.sf_tv_account_promotion_detail_coupon_code);
		TextView isActiveTextView = (TextView) findViewById(R.id.sf_tv_account_promotion_detail_is_active);
		TextView showExpireTextView = (TextView) findViewById(R.id.sf_tv_account_promotion_detail_show_expire);
		
		// One formatter serves both dates and uses the default time zone. For example, a date
		// string of "0" formats as 1970-01-01 00:00:00 when that zone is UTC.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		if (m_accountPromotion != null)
		{
			if (!TextUtils.isEmpty(m_accountPromotion.getMrchDescription()))
			{
				// Values are appended, so any text the layout gave a view stays in front of the
				// value.
				mrchDescTextView.append(m_accountPromotion.getMrchDescription());
			}
			if (!TextUtils.isEmpty(m_accountPromotion.getDiscountMrchDescription()))
			{
				discountMrchDescTextView.append(m_accountPromotion.getDiscountMrchDescription());
			}
			// The cobrand row shows a fixed localized string, and only when the cobrand name
			// equals the single constant compared here. Any other name leaves the row unchanged.
			if (!TextUtils.isEmpty(m_accountPromotion.getCobrandName()) && "SNAPFISHCN".equals(m_accountPromotion.getCobrandName()))
			{
				cobrandNameTextView.append(getString(R.string.sf_account_promotion_detail_cobrand_value));
			}
			if (!TextUtils.isEmpty(m_accountPromotion.getPromotionName()))
			{
				promotionNameTextView.append(m_accountPromotion.getPromotionName());
			}
			String grantDate = m_accountPromotion.getGrantedDate();
			if (!TextUtils.isEmpty(grantDate))
			{
				// Date strings must be decimal counts of milliseconds since the epoch, as
				// Long.parseLong expects.
				grantDate = sdf.format(new Date(Long.parseLong(grantDate)));
				grantDateTextView.append(grantDate);
			}
			if (!TextUtils.isEmpty(m_accountPromotion.getGrantedQuantity()))
			{
				// A quantity is shown as its text followed by the unit string, for example "3"
				// plus the unit.
				grantQuantityTextView.append(m_accountPromotion.getGrantedQuantity() +
							getString(R.string.sf_account_promotion_detail_quantity_unit));
			}
			String expireDate = m_accountPromotion.getExpireDate();
			if (!TextUtils.isEmpty(expireDate))
			{
				expireDate = sdf.format(new Date(Long.parseLong(expireDate)));
				expireDateTextView.append(expireDate);
			}
			if (!TextUtils.isEmpty(m_accountPromotion.getRemainingQuantity()))
			{
				remainingQuantityTextView.append(m_accountPromotion.getRemainingQuantity() +
						getString(R.string.sf_account_promotion_detail_quantity_unit));
			}
			if (!TextUtils.isEmpty(m_accountPromotion.getCouponCode()))
			{
				couponCodeTextView.append(m_accountPromotion.getCouponCode());
			}
			// Any value other than "Y", including null, replaces the view's text with the inactive
			// message. "Y" leaves the layout text in place.
			if (!"Y".equals(m_accountPromotion.getIsActive()))
			{
				isActiveTextView.setText(getString((R.string.sf_account_promotion_detail_is_active_false)));
			}
			Date currentDate = new Date(System.currentTimeMillis());
			Date expiry;
			// Without an expiry date, the expiry is taken as now, so the gap is only the
			// milliseconds between the two clock reads.
			if (!TextUtils.isEmpty(m_accountPromotion.getExpireDate()))
			{
				expiry = new Date(Long.parseLong(m_accountPromotion.getExpireDate()));
			}
			else
			{
				expiry = new Date(System.currentTimeMillis());
			}
			
			if (currentDate.before(expiry))
			{
				long current = currentDate.getTime();
				// Remaining time in milliseconds. For example, an expiry 90,000 ms ahead gives a
				// total of 90000, which is passed to the counter with a 1000 ms step and the view
				// to update.
				long total = expiry.getTime() - current;
				new SFTimeCounter(total, 1000L, showExpireTextView, m_activity).start();
			}
			
		}
		
	}
	
	/**
	 * This is the click events of close button.
	 */
	private View.OnClickListener m_closeClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			sLogger.debug("****************The click event of close Activity*****************");
			finish();
		}
	};

	
	/**
	 * When the option item is selected.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean outcome;
		
		if (item.getItemId() == android.R.id.home)
		{
			finish();
			outcome = true;
		}
		else
		{
			outcome = super.onOptionsItemSelected(item);
		}
		
		return outcome;
	}
	
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
		finish();
	}
}
