/*
 * Lists the media items in one of the current user's albums and uploads a file into one, both
 * under "/mediaItems/@me/@self/<albumId>" after a network check. Uploads go through a multipart
 * request that is given the upload state. Both replies are unwrapped from an OpenSocial response
 * into a list by asMediaItems.
 */
package com.branetec.internal.api;

import android.net.Uri;

import com.branetec.android.generated.bean.Entry;
import com.branetec.android.generated.bean.MediaItem;
import com.branetec.android.generated.bean.OpenSocialResponseType;
import com.branetec.internal.datamodel.SFCSession;
import com.branetec.internal.event.SFProgressManager;
import com.branetec.internal.exception.SFServerMismatchedTypeException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * api for media item
 *
 */
public class SFMediaItemResource extends SFAResource {
    private static final String URI		="/mediaItems";

    static public List<MediaItem> get(SFCSession credential, String albumId) {
        checkNetworkAvailabilityOrThrow(credential.getContext());
        return asMediaItems(SFNetworkUtils.getResourceAsJSON(credential, URI+'/'+Guid.ME+'/'+Selector.SELF+'/'+albumId));
    }

    static public List<MediaItem> upload(SFCSession credential, String albumId, Uri file, long fileSize, SFProgressManager.SFUploadImageState specifiedState) {
        checkNetworkAvailabilityOrThrow(credential.getContext());
        // The query string carries the byte size and sets auto correction to N. For album 42 and
        // 2048 bytes, the path ends in "/mediaItems/@me/@self/42?fileSize=2048&autoCorrection=N".
        String uri= "?fileSize="+fileSize+"&autoCorrection=N" ;
        return asMediaItems(SFNetworkUtils.doMultipartUpload(credential, URI+'/'+Guid.ME + '/' + Selector.SELF + '/' + albumId+ uri, file, specifiedState));
    }

    static public List<MediaItem> asMediaItems(JSONObject from){
        try {
            OpenSocialResponseType os=OpenSocialResponseType.newFromJSON(from);
            List<MediaItem> items = os.getMediaItemList();
            // An absent or empty typed list is filled from the generic entry list. A normal return
            // is therefore never null, and it is empty only when both lists are empty.
            if (items==null || items.size()==0) {
                if (items==null) items=new ArrayList<MediaItem>();
                for (Entry e: os.getEntryList()) {
                    items.add((MediaItem)e);
                }
                return items;
            }
            return items;
        } catch (JSONException jse) {
            throw new SFServerMismatchedTypeException(SFMediaItemResource.class.getName(), from, jse);
        }
    }

}
