/*
 * Shows terms and conditions from a raw HTML resource in a WebView, styled with CSS built at
 * runtime from the app's dimension and color resources. Resource dimensions come back in pixels
 * and are converted to sp or dp before being written into the CSS. The style block is inserted
 * just before the first div of the resource text, and the result is loaded with
 * loadDataWithBaseURL. The activity registers with the shared activity list so it can be finished
 * along with the others, and both the up button and back close it.
 */
package com.branetec.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.branetec.R;
import com.branetec.util.SFActivityListApplication;
import com.branetec.util.SFActivityUtils;

import java.io.IOException;
import java.io.InputStream;

public class SFTermsConditionsActivity extends SFBaseActivity {

	private WebView m_webviewTC;
	private Activity m_activity;
	private final String FONT_FAMILY = "Roboto";
	

	/**
	 * Divides by scaledDensity, which includes the user's font scale; for example 42 px at a
	 * scaledDensity of 3.0 gives 14.
	 */
	private float pixelsToSp(Context context, Float px) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		float sp = px / metrics.scaledDensity;
		return sp;
	}
	
	/**
	 * Divides by density only, so 48 px at density 3.0 gives 16.
	 */
	private float pixelsToDp(Context context, Float px) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		float dp = px / metrics.density;
		return dp;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.sf_activity_terms_conditions);
		m_activity = this;
		SFActivityUtils.displayHomeAsUp(m_activity);
		SFActivityListApplication.getInstance().addActivity(m_activity);
		InputStream inputStream = getResources().openRawResource(R.raw.sf_terms_conditions);
		byte[] buffer;
		String sData;
		try {
			// Reads the whole resource into one buffer sized by available(); on an IOException the
			// method returns before the WebView is set up.
			buffer = new byte[inputStream.available()];
			inputStream.read(buffer);
			sData = new String(buffer);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		
		m_webviewTC = (WebView)findViewById(R.id.sf_wv_tc);
		WebSettings ws = m_webviewTC.getSettings();
		
		float fontSP = pixelsToSp(this, getResources().getDimension(R.dimen.sf_small_font_dim));
		// The sp value is cast to int, which drops the fraction, so 14.7 becomes 14.
		ws.setDefaultFontSize((int)fontSP);
	    ws.setDefaultTextEncodingName("utf-8");
	    
	    float sectionSpace = pixelsToDp(this, getResources().getDimension(R.dimen.sf_tc_section_space));
	    float leftSpace = pixelsToDp(this, getResources().getDimension(R.dimen.sf_activity_vertical_margin));
	    float rightSpace = pixelsToDp(this, getResources().getDimension(R.dimen.sf_activity_vertical_margin));
	    float topSpace = pixelsToDp(this, getResources().getDimension(R.dimen.sf_module_size4));
	    //Bottom padding of the body; the section space is subtracted because each paragraph already adds it as its bottom margin
	    float bottomSpace = pixelsToDp(this, getResources().getDimension(R.dimen.sf_form_field_std_margin)) - sectionSpace;
	    
	    // Masking with 0x00ffffff removes the alpha byte, so a color of 0xFF336699 becomes
	    // "#336699".
	    String STYLE_A_TAG_COLOR = "#" + Integer.toHexString(getResources().getColor(R.color.sf_weblink_txt_color) & 0x00ffffff);
	    String STYLE_BOLD_COLOR = "#" + Integer.toHexString(getResources().getColor(R.color.sf_general_info_text) & 0x00ffffff);
	    String STYLE_REGULAR_COLOR = "#" + Integer.toHexString(getResources().getColor(R.color.sf_small_font_color) & 0x00ffffff);
	    
		// Set Body Style
		String sBodyStyle = "body{font-family:"+ FONT_FAMILY +
				";padding:" + topSpace + "px " + rightSpace + "px " + bottomSpace 
	    		+ "px " + leftSpace +  "px;margin:0}";
		// Set P Style
		String sPStyle = "p" + "{margin-top:0.0;margin-bottom:" + sectionSpace + "px;" +
				"text-align:left;color:" + STYLE_REGULAR_COLOR + ";}";
		// Set <a> Style.
		String sAStyle ="a"	+ "{text-decoration:none;color:"+ STYLE_A_TAG_COLOR + ";}";
		// Set the font color for bold text
		String sBStyle ="b"	+ "{color:"+ STYLE_BOLD_COLOR + ";}";
		
		// The body padding follows the CSS shorthand order of top, right, bottom, left, and each
		// value carries a px unit.
		String sTCStyle = "<style>" + sBodyStyle + sPStyle + sAStyle + sBStyle + "</style>";
		// The raw text must contain "<div>"; otherwise indexOf returns -1 and insert throws
		// StringIndexOutOfBoundsException.
		sData = (new StringBuilder(sData)).insert(sData.indexOf("<div>"), sTCStyle).toString();
		// loadDataWithBaseURL takes the content as is, so a "#" in the style does not start a
		// fragment; the encoding argument gives UTF-8.
		m_webviewTC.loadDataWithBaseURL(null, sData, "text/html", "utf-8", null);
		
		hideProgressDialog();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow enabled by displayHomeAsUp arrives as android.R.id.home and closes the
		// screen; other items go to the base class.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
}
