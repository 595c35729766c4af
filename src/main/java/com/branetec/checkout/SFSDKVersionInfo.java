/*
 * Loads the SDK's build properties from a raw resource into a single shared instance and answers
 * version and guest-checkout queries from them. The instance is built on the first getInstance
 * call, using that call's Context. If loading fails, the error is logged, the properties stay
 * empty and both getters return their defaults.
 */
package com.branetec.checkout;

import android.content.Context;

import com.branetec.R;
import com.branetec.util.SFLogger;

import java.io.InputStream;
import java.util.Properties;

public class SFSDKVersionInfo {
	private static final SFLogger sLogger = SFLogger.getInstance(SFSDKVersionInfo.class.getName());

	private static final String GUEST_CHECKOUT_ENABLED = "GUEST_CHECKOUT_ENABLED";

	private static final String VERSION_NUMBER = "VERSION_NUMBER";

	private static final String VERSION_NOT_SET = "VERSION_NOT_SET";

	private static SFSDKVersionInfo m_instance = null;
	
	private final static String m_versionPropertiesFileName = "sdkversion.properties";
	
	private Context m_context;
	private Properties m_properties;
	

	private SFSDKVersionInfo() {
		// no default constructor - need to pass in context!!
	}
	
	private SFSDKVersionInfo(final Context context){
		this.m_context = context;
		this.m_properties = new Properties();
		try{
			// Reads R.raw.sdkversion; the file name constant is used only in the warning message.
			InputStream inputStream = m_context.getResources().openRawResource(R.raw.sdkversion);
			m_properties.load(inputStream);
		} catch (Exception e) {
			sLogger.warn("Exception while loading " + m_versionPropertiesFileName, e);
		}
	}
	
	public static SFSDKVersionInfo getInstance(final Context context) {
		// Only the first caller's Context is used; contexts passed to later calls are ignored.
		if (m_instance == null) {
			m_instance = new SFSDKVersionInfo(context);
		}
		return m_instance;
	}
		
	public String getVersionNumber(){
		return m_properties.getProperty(VERSION_NUMBER, VERSION_NOT_SET);
	}
	
	public boolean isGuestCheckoutEnabled(){
		// Boolean.valueOf gives true only for "true", in any letter case; any other value, or a
		// missing key, gives false.
		return Boolean.valueOf(m_properties.getProperty(GUEST_CHECKOUT_ENABLED, "false"));
	}
}
