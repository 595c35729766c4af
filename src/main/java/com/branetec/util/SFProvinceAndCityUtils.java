/*
 * Loads the bundled province and city XML resource on a background task and exposes the result as
 * a province list, a province array and a list of city records. The constructor only enqueues the
 * parse, so the lists start empty and fill while the task runs. The array stays null until the
 * task ends having read at least one province. A province start tag sets the current province and
 * a city start tag opens a record. Text then fills that record's code, and the city end tag stamps
 * it with the current province and adds it.
 */
package com.branetec.util;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.branetec.R;
import com.branetec.internal.database.SFDatabase;
import com.branetec.internal.datamodel.SFProvinceAndCity;
import com.branetec.internal.service.SFITask;
import com.branetec.internal.service.SFTaskService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SFProvinceAndCityUtils {

	private Context m_ctx;
	/**
	 * Copy-on-write lists, so callers can read them while the background task is still appending.
	 */
	private List<String> m_provinceList = new CopyOnWriteArrayList<String>();
	private List<SFProvinceAndCity> m_provinceAndCities = new CopyOnWriteArrayList<SFProvinceAndCity>();
	/**
	 * Volatile, so an array built on the task thread is seen by other threads; until then
	 * getProvinces returns null.
	 */
	private volatile String[] m_provinces;

	private static final SFLogger sLogger = SFLogger
			.getInstance(SFProvinceAndCityUtils.class.getName());

	public SFProvinceAndCityUtils(Context ctx) {
		m_ctx = ctx;
		getProvinceAndCity();
	}

	public List<String> getProvinceList() {
		return m_provinceList;
	}

	public List<SFProvinceAndCity> getcProvinceAndCities() {
		return m_provinceAndCities;
	}

	public String[] getProvinces() {
		return m_provinces;
	}

	private void getProvinceAndCity() {
		SFTaskService.enqueueTask(m_ctx, new SFITask() {
			@Override
			public void runTask(Context ctx, SFDatabase cdb) throws Throwable {
				XmlResourceParser xrp = m_ctx.getResources().getXml(
						R.xml.sf_china_province_cities);
				try {
					int eventType;
					String province = null;
					SFProvinceAndCity cProvinceAndCity = null;
					eventType = xrp.getEventType();
					// Pull loop: each pass handles the current event and then advances with
					// next(). Cities must sit inside a Province element, because the end tag
					// attaches whichever province was read last.
					while (eventType != XmlPullParser.END_DOCUMENT) {
						if (eventType == XmlPullParser.START_DOCUMENT) {
							sLogger.debug("start parse the xml of china_province_cities.");
						} else if (eventType == XmlPullParser.START_TAG) {
							if ("Province".equals(xrp.getName())) {
								province = xrp.getAttributeValue(0);
								m_provinceList.add(province);
							} else if ("city".equals(xrp.getName())) {
								cProvinceAndCity = new SFProvinceAndCity();
								cProvinceAndCity.setCity(xrp.getAttributeValue(0));
							}
						} else if (eventType == XmlPullParser.TEXT) {
							cProvinceAndCity.setCod(xrp.getText());
						} else if (eventType == XmlPullParser.END_TAG) {
							if ("city".equals(xrp.getName())) {
								cProvinceAndCity.setProvince(province);
								m_provinceAndCities.add(cProvinceAndCity);
							}
						}
						eventType = xrp.next();
					}
				} catch (XmlPullParserException e) {
					sLogger.error(e.getMessage());
				} catch (IOException e) {
					sLogger.error(e.getMessage());
				} 
				// A parse error is only logged, so the array is still built from the provinces
				// read before it; for example, three provinces read before a failure give a
				// three-element array.
				if (m_provinceList != null && !m_provinceList.isEmpty()) {
					String[] provinces = new String[m_provinceList.size()];
					for (int i = 0; i < provinces.length; i++) {
						provinces[i] = m_provinceList.get(i);
					}
					m_provinces = provinces;
				}
			}
		}, SFTaskService.Type.TRANSIENT);
	}
}
