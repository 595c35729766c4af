/*
 * Stores the venue property array produced natively, which parser receives directly as an
 * Object[], and passes each entry to logD.
 */
package com.nornevik.cloud.platform_jni.event;

public class GetVenueInfoEvent extends BaseEvent {

	private static final String KEY_VENUE_LIST = "list";

	private String venueId;

	private Object[] venueInfo;

	public String getVenueId() {
		return venueId;
	}

	public void setVenueId(String venueId) {
		this.venueId = venueId;
	}

	public Object[] getVenueInfo() {
		return venueInfo;
	}

	public void setVenueInfo(Object[] venueInfo) {
		this.venueInfo = venueInfo;
	}

	@SuppressWarnings("unchecked")
	@Override
	public GetVenueInfoEvent parser(Object obj) {
		// Requires errorCode 0. A null or empty array leaves venueInfo as it was, which is null
		// unless it was set earlier.
		if (errorCode == 0 && obj != null) {
			Object[] venueProperties = (Object[]) obj;
			logD("GetVenueInfoEvent, venueProperties size: " + venueProperties.length);
			if (venueProperties != null && venueProperties.length > 0) {
				logD("GetVenueListEvent, ===================================");
				for (Object object : venueProperties) {
					logD("GetVenueListEvent, venue : " + object);
				}
				logD("GetVenueListEvent, ===================================");
				setVenueInfo(venueProperties);
			}
		}
		return this;
	}

}
