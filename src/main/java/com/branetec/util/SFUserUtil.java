/*
 * Helpers for account checks: MD5 hex hashing, collecting promotion text, and sorting sessions
 * into dummy, guest and full accounts. A dummy session and an ordinary guest session are both
 * guests with non-empty ids, told apart by whether the id contains a fixed suffix.
 */
package com.branetec.util;

import android.text.TextUtils;

import com.branetec.internal.core.data.SFPromoDetail;
import com.branetec.internal.datamodel.SFCSession;
import com.branetec.internal.exception.SFSDKRuntimeException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class SFUserUtil {
	
    private static final SFLogger sLogger = SFLogger.getInstance( SFUserUtil.class.getName() );
	/* marks the ids of dummy guest sessions */
	private static final String SF_EMAIL_ADDRESS_SUFFIX = "androidguest@branetec.com";
	/**
	 * Produces lowercase hex, two digits per digest byte, 32 characters in all. For example, byte
	 * -1 becomes "ff" and byte 10 becomes "0a". The input is encoded with the platform's default
	 * charset.
	 */
	public static String generateMD5sum(String original) throws SFSDKRuntimeException{
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");    
			md.update(original.getBytes()); //Update the MD5 Message Digest 
			byte[] digest = md.digest(); //get the MD5 digest
			StringBuffer sb = new StringBuffer();          
			for (byte b : digest) {  
			    sb.append(String.format("%02x", b & 0xff));  
			}
			return sb.toString(); 
		} catch (NoSuchAlgorithmException e) {
			// Wraps the checked exception so callers do not have to catch it.
			throw new SFSDKRuntimeException(e);
		}
	}
	
    /**
     * Adds every promotion id it visits to m_promoIdentification, which belongs to the caller and
     * grows with each call, so ids can repeat. It returns the joined text of all entries whose
     * type and id both match, "" if none match, and null when mPromoDetail is null.
     */
    public static CharSequence getPromoDetails(SFPromoDetail mPromoDetail, ArrayList<String> m_promoIdentification, 
    		SFPromoDetail.SFPromoType mPromoType, Long promotionId) {
		if(mPromoDetail != null) {
            ArrayList<SFPromoDetail.SFPromo> allPromos =  mPromoDetail.getGuestUsrPromo();
            
            StringBuilder sb = new StringBuilder();
            for(int i = 0; i< allPromos.size(); i++){
                Map<Long, String> usrPromoMap = allPromos.get(i).getUsrPromos();
                
                Iterator<Long> it = usrPromoMap.keySet().iterator();
                while(it.hasNext()) {
                    Long key = it.next();
                    sLogger.debug("promo id: " + key);
                    m_promoIdentification.add(""+key);
                    if((allPromos.get(i).getType() == mPromoType)
                            && (key == promotionId || (key != null && key.equals(promotionId)))){
                        sb.append(usrPromoMap.get(key));
                    }
                }
            }
            
            for (String s: m_promoIdentification) {
                sLogger.debug("complete list of promos: " + s);
            }
            
            return sb.toString();
        } else 
        	return null;
    }
    
	/* checks whether the current session is dummy one */
	public static boolean isDummyAccount(SFCSession session) {
		boolean dummyAcc;
		
		// A null session counts as a dummy account. A non-guest session, or a guest session with
		// an empty id, does not.
		if(session != null  && session.isGuest()  && !TextUtils.isEmpty(session.getId())){
			dummyAcc = session.getId().contains(SFUserUtil.SF_EMAIL_ADDRESS_SUFFIX);
		} else {
			dummyAcc = session == null;
		}
			 
		return dummyAcc;

	}
	public static boolean isGuestAccount(SFCSession session) {
		boolean guestAcc;
		// For a guest session with a non-empty id, this result is always the opposite of
		// isDummyAccount. Every other session is not a guest account.
		if(session != null && session.isGuest() && !TextUtils.isEmpty(session.getId())) {
			guestAcc = !session.getId().contains(SFUserUtil.SF_EMAIL_ADDRESS_SUFFIX);
		} else {
			guestAcc = false;
		}
		
		return guestAcc;

	}
	
	public static boolean isFullAccount(SFCSession session){
		
		// Requires both the user flag and user data to be present. A null session gives false.
		return (session != null &&  session.isUser()  && session.getUserData() != null);
	}
}
