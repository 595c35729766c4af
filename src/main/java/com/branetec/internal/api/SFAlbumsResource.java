/*
 * Lists, creates and deletes the current user's albums under "/albums/@me/@self". Each call checks
 * network availability first, then sends the request through SFNetworkUtils with the session. List
 * and create replies are unwrapped from an OpenSocial response by asAlbums, while delete returns
 * the raw JSON reply.
 */
package com.branetec.internal.api;

import com.branetec.android.generated.bean.Album;
import com.branetec.android.generated.bean.Entry;
import com.branetec.android.generated.bean.OpenSocialResponseType;
import com.branetec.internal.datamodel.SFCSession;
import com.branetec.internal.exception.SFServerMismatchedTypeException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** object operating on album resource
 * 
 *
 */
public class SFAlbumsResource extends SFAResource {
    private static final String URI		="/albums";

    static public List<Album> get(SFCSession credential) {
        checkNetworkAvailabilityOrThrow(credential.getContext());
        // The char '/' and the enums' toString values join into "/albums/@me/@self".
        List<Album> out=asAlbums(SFNetworkUtils.getResourceAsJSON(credential, URI+'/'+Guid.ME+'/'+Selector.SELF ));
        if (out==null) return null;
        return out;
    }

    static public List<Album> post(SFCSession credential, Album album) {
        checkNetworkAvailabilityOrThrow(credential.getContext());
        // The new album goes out as JSON, and the reply is parsed the same way as a listing, so a
        // list is returned rather than a single album.
        return asAlbums(SFNetworkUtils.postResourceAsJSON(credential, URI +'/'+Guid.ME+'/'+Selector.SELF, asJSON(album)));
    }

    /** Delete an album on the server by sending DELETE to the open social API.
     * Method name is "delete" to be consistent with HTTP method.
     */
    static public JSONObject delete(SFCSession credential, Album album) {
        checkNetworkAvailabilityOrThrow(credential.getContext());
        // For an album with id 12 the path is "/albums/@me/@self/12".
        return SFNetworkUtils.deleteResourceAsJSON(credential, URI + '/' + Guid.ME + '/' + Selector.SELF + '/' + album.getId());
    }

    static public List<Album> asAlbums(JSONObject from) {
        try {
            OpenSocialResponseType os=OpenSocialResponseType.newFromJSON(from);
            List<Album> items = os.getAlbumList();
            // When the typed album list is absent or empty, the generic entry list is used
            // instead. An empty typed list is reused and filled, and a missing one is replaced by
            // a new list. If both are empty, the result is an empty list, not null.
            if (items==null || items.size()==0) {
                if (items==null) items=new ArrayList<Album>();
                for (Entry e: os.getEntryList()) {
                    items.add((Album)e); //fall back to the generic entry list
                }
                return items;
            }
            return items;
        } catch (JSONException jse) {
            throw new SFServerMismatchedTypeException(SFAlbumsResource.class.getName(), from, jse);
        }
    }

}
