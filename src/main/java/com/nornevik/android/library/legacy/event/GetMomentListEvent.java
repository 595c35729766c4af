/*
 * Carries a moment list and a has-update flag read straight from the top level of the result map,
 * with no DATA sub-map.
 */
package com.nornevik.android.library.legacy.event;

import java.util.HashMap;

public class GetMomentListEvent extends BaseEvent {

    private static final String KEY_LIST = "list";
    private static final String KEY_UPDATE = "hasUpdate";

    /**
     * Starts as an empty array so getMomentList returns an array before any parse; parser stores
     * whatever sits under the list key, null included.
     */
    private Object[] momentList = new Object[0];
    private boolean hasUpdate;

    public Object[] getMomentList() {
        return momentList;
    }

    public boolean isHasUpdate() {
        return hasUpdate;
    }

    public void setHasUpdate(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }

    public void setMomentList(Object[] momentList) {
        this.momentList = momentList;
    }

    @Override
    public GetMomentListEvent parser(Object resultObj) {
        if (resultObj != null) {
            HashMap<String, Object> result = (HashMap<String, Object>) resultObj;
            if (result.size() > 0) {
                Object it = result.get(KEY_LIST);
                Object[] list = (Object[]) it;
                // The flag is unboxed from the Boolean under hasUpdate, and both fields are set
                // together afterwards.
                boolean hasUpdate = (Boolean) result.get(KEY_UPDATE);
                logD("GetMomentListEvent, has update: " + hasUpdate
                        + ", count: " + (list == null ? 0 : list.length));
                setMomentList(list);
                setHasUpdate(hasUpdate);
            }
        }
        return this;
    }
}
