/*
 * Counts down to an expiry and writes the remaining time into a text view as day, hour, minute and
 * second parts from string resources, followed by a will-expire suffix. When the countdown ends,
 * the view shows the has-expired text instead. The unit strings are read once, and only by the
 * four-argument constructor when its activity is not null; that constructor is also the only one
 * that sets the view.
 */
package com.branetec.view;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.branetec.R;

public class SFTimeCounter extends CountDownTimer {

	private TextView tv;
	private Activity m_activity;
	private String dayUnit;
	private String hourUnit;
	private String minuteUnit;
	private String secondUnit;
	private String hasExpire;
	private String willExpire;

	public SFTimeCounter(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}

	public SFTimeCounter(long millisInFuture, long countDownInterval, final TextView tv, final Activity activity) {
		super(millisInFuture, countDownInterval);
		this.tv = tv;
		this.m_activity = activity;

		if (m_activity != null) {
			dayUnit = m_activity.getString(R.string.sf_account_promotion_detail_day);
			hourUnit = m_activity.getString(R.string.sf_account_promotion_detail_hour);
			minuteUnit = m_activity.getString(R.string.sf_account_promotion_detail_minute);
			secondUnit = m_activity.getString(R.string.sf_account_promotion_detail_second);
			hasExpire = m_activity.getString(R.string.sf_account_promotion_detail_has_expire);
			willExpire = m_activity.getString(R.string.sf_account_promotion_detail_will_expire);
		}
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Time is truncated to whole seconds, e.g. 90061500 ms gives 90061 s, which is 25 hours,
		// so 1 day and 1 hour, then 1 minute and 1 second.
		long remaingSecond = millisUntilFinished / 1000;
		long day = 0;
		long hour = remaingSecond / 3600;
		if (hour > 23) {
			day = hour / 24;
			hour = hour % 24;
		}
		long minute = (remaingSecond / 60) % 60;
		long second = remaingSecond % 60;
		// Leading zero units are dropped and the smaller units are kept even when zero, e.g. 3600
		// s shows 1 hour 0 minutes 0 seconds. Below one second no branch matches, so the previous
		// text stays until onFinish.
		if (day > 0) {
			tv.setText(day + dayUnit + hour + hourUnit + minute + minuteUnit + second + secondUnit + willExpire);
		} else if (hour > 0) {
			tv.setText(hour + hourUnit + minute + minuteUnit + second + secondUnit + willExpire);
		} else if (minute > 0) {
			tv.setText(minute + minuteUnit + second + secondUnit + willExpire);
		} else if (second > 0) {
			tv.setText(second + secondUnit + willExpire);
		}
	}

	@Override
	public void onFinish() {
		tv.setText(hasExpire);
	}

}
