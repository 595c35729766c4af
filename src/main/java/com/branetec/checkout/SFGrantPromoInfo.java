/*
 * Snapshot of a PromotionType's oid, description, added flag and expiry, copied once in the
 * constructor into nullable wrapper fields. The getters return primitives. equals, hashCode and
 * toString treat a null field as a value of its own, so two infos with nulls in the same places
 * can be equal.
 */
package com.branetec.checkout;

import com.branetec.android.generated.bean.PromotionType;

/**
 * This is a Wrapper class of {@link PromotionType} class for apps. It contains Promotion information. 
 *
 */
public class SFGrantPromoInfo {
	
	private Long promotionOid;
	private String description;
	private Boolean isAdded;
	private Long expiryDate;
	
	public SFGrantPromoInfo(PromotionType promoType) {
		
		// A null oid or expiry stays null; any other value goes through Long.valueOf.
		promotionOid = promoType.getPromotionOid() == null ? null : Long.valueOf(promoType.getPromotionOid());
		description = promoType.getDescription();
		isAdded = promoType.getIsAdded();
		expiryDate = promoType.getExpiryDate() == null ? null : Long.valueOf(promoType.getExpiryDate());
	}
	/**
	 * This getter unboxes the stored value, so it throws NullPointerException when the promotion
	 * supplied null for that field; the other primitive getters behave the same way.
	 */
	public long getPromotionOid() {
		return promotionOid;
	}
	
	public String getDescription() {
		return description;
	}
	
	public boolean isAdded() {
		return isAdded;
	}
	
	public long getExpiryDate() {
		return expiryDate;
	}
	/**
	 * Compares the four fields in turn and returns false at the first mismatch.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean equal = true;
	    
		if (this == obj) {
	        return true;
	    }
	    if (obj == null) {
	        return false;
	    }
	    if (getClass() != obj.getClass()) {
	        return false;
	    }
	    final SFGrantPromoInfo other = (SFGrantPromoInfo) obj;
	    if (promotionOid == null) {
	        if (other.promotionOid != null)
	        	return false;
	    } else if (!promotionOid.equals(other.promotionOid)) {
	        return false;
	    }
	    if (description == null) {
	        if (other.description != null)
	        	return false;
	    } else if (!description.equals(other.description)) {
	        return false;
	    }
	    if (isAdded == null) {
	        if (other.isAdded != null)
	        	return false;
	    } else if (!isAdded.equals(other.isAdded)) {
	        return false;
	    }

	    if (expiryDate == null) {
	        if (other.expiryDate != null)
	        	return false;
	    } else if (!expiryDate.equals(other.expiryDate)) {
	        return false;
	    }
		return equal;
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		int hashCode = 1;
		hashCode = prime * hashCode + ((promotionOid == null) ? 0 : promotionOid.hashCode());
		hashCode = prime * hashCode + ((description == null) ? 0 : description.hashCode());
		hashCode = prime * hashCode + ((isAdded == null) ? 0 : isAdded.hashCode());
		hashCode = prime * hashCode + ((expiryDate == null) ? 0 : expiryDate.hashCode());
		return hashCode;
	}
	public String toString() {
        return "GrantPromoInfo [promotionOid=" + promotionOid + ", description=" + description + ", isAdded=" + isAdded + ", expiryDate=" + expiryDate + "]";
	}
}
