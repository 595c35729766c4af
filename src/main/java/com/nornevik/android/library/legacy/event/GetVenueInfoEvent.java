/*
 * Stores venue properties when the result object is itself an array rather than a map, and only
 * after errorCode has been set to 0.
 */
package com.nornevik.android.library.legacy.event;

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

    @Override
    public GetVenueInfoEvent parser(Object resultObj) {
        if (errorCode == 0 && resultObj != null) {
            Object[] venueProperties = (Object[]) resultObj;
            logD("GetVenueInfoEvent, venueProperties size: " + venueProperties.length);
            // An empty array is not stored, so venueInfo keeps its previous value, null for a new
            // event. The loop only hands each entry to logD.
            if (venueProperties != null && venueProperties.length > 0) {
                logD("GetVenueListEvent, ===================================");
                for (Object property : venueProperties) {
                    logD("GetVenueListEvent, venue : " + property);
                }
                logD("GetVenueListEvent, ===================================");
                setVenueInfo(venueProperties);
            }
        }

        return this;
    }

}
