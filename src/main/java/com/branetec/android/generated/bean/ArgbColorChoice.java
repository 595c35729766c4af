/*
 * Represents one allowed colour choice as a BigDecimal alpha, Integer red, green and blue parts
 * and a supplementalMrchId, added on top of the fields AllowedValue handles. newFromJSON creates
 * an empty instance and setFieldsFromJSON fills it: the superclass reads its keys first, then the
 * five keys of this class are read. toJSON follows the same order, starting from the superclass
 * output. equals and hashCode both use only these five fields, so the two stay consistent.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class ArgbColorChoice extends AllowedValue {
   private Long mSupplementalMrchId;

   /**
    * Held as a BigDecimal, whose equals also compares scale, so an alpha of 0.5 and one of 0.50
    * make two choices unequal.
    */
   private BigDecimal mAlpha;

   private Integer mRed;

   private Integer mGreen;

   private Integer mBlue;

   @Override
   public Long getSupplementalMrchId() {
      return mSupplementalMrchId;
   }

   @Override
   public ArgbColorChoice setSupplementalMrchId(Long supplementalMrchId) {
      mSupplementalMrchId = supplementalMrchId;
      return this;
   }

   public BigDecimal getAlpha() {
      return mAlpha;
   }

   public ArgbColorChoice setAlpha(BigDecimal alpha) {
      mAlpha = alpha;
      return this;
   }

   public Integer getRed() {
      return mRed;
   }

   public ArgbColorChoice setRed(Integer red) {
      mRed = red;
      return this;
   }

   public Integer getGreen() {
      return mGreen;
   }

   public ArgbColorChoice setGreen(Integer green) {
      mGreen = green;
      return this;
   }

   public Integer getBlue() {
      return mBlue;
   }

   public ArgbColorChoice setBlue(Integer blue) {
      mBlue = blue;
      return this;
   }

   /**
    * A null argument yields null rather than an empty bean, so a caller passing an absent nested
    * object gets null back.
    */
   public static ArgbColorChoice newFromJSON(JSONObject json) throws JSONException {

      if (json == null) {
         return null;
      }

      return new ArgbColorChoice().setFieldsFromJSON(json);
   }

   @Override
   protected ArgbColorChoice setFieldsFromJSON(JSONObject json) throws JSONException {
      // The superclass reads its own keys before the five here; its return value is dropped and
      // this is returned, which keeps the covariant return type.
      super.setFieldsFromJSON(json);

      setSupplementalMrchId(JSONUtils.optLong(json, "supplementalMrchId"));

      setAlpha(JSONUtils.optBigDecimal(json, "alpha"));

      setRed(JSONUtils.optInteger(json, "red"));

      setGreen(JSONUtils.optInteger(json, "green"));

      setBlue(JSONUtils.optInteger(json, "blue"));

      return this;
   }

   @Override
   public JSONObject toJSON() throws JSONException {
      JSONObject json = super.toJSON();

      // This runs after super.toJSON, and org.json's put replaces an existing key, so any typeName
      // the superclass wrote is overwritten with this class's tag.
      json.put("typeName", "argbColorChoice");

      JSONUtils.putLong(json, "supplementalMrchId", mSupplementalMrchId);

      JSONUtils.putBigDecimal(json, "alpha", mAlpha);

      JSONUtils.putInteger(json, "red", mRed);

      JSONUtils.putInteger(json, "green", mGreen);

      JSONUtils.putInteger(json, "blue", mBlue);

      return json;
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      }

      if (obj == null) {
         return false;
      }

      if (!(obj instanceof ArgbColorChoice)) {
         return false;
      }

      ArgbColorChoice other = (ArgbColorChoice) obj;

      // Each field is compared null-safely: two nulls match, a null never matches a non-null, and
      // otherwise the wrapper's own equals decides.
      if (mSupplementalMrchId == null) {
         if (other.mSupplementalMrchId != null) {
            return false;
         }
      } else if (!mSupplementalMrchId.equals(other.mSupplementalMrchId)) {
         return false;
      }

      if (mAlpha == null) {
         if (other.mAlpha != null) {
            return false;
         }
      } else if (!mAlpha.equals(other.mAlpha)) {
         return false;
      }

      if (mRed == null) {
         if (other.mRed != null) {
            return false;
         }
      } else if (!mRed.equals(other.mRed)) {
         return false;
      }

      if (mGreen == null) {
         if (other.mGreen != null) {
            return false;
         }
      } else if (!mGreen.equals(other.mGreen)) {
         return false;
      }

      if (mBlue == null) {
         if (other.mBlue != null) {
            return false;
         }
      } else if (!mBlue.equals(other.mBlue)) {
         return false;
      }

      return true;
   }

   @Override
   public int hashCode() {
      // Folds the same fields that equals uses, with multiplier 31 and null counted as 0, so an
      // instance with all five fields null hashes to 31^5 = 28629151.
      final int prime = 31;
      int result = 1;

      result = prime * result + (mSupplementalMrchId == null ? 0 : mSupplementalMrchId.hashCode());
      result = prime * result + (mAlpha == null ? 0 : mAlpha.hashCode());
      result = prime * result + (mRed == null ? 0 : mRed.hashCode());
      result = prime * result + (mGreen == null ? 0 : mGreen.hashCode());
      result = prime * result + (mBlue == null ? 0 : mBlue.hashCode());

      return result;
   }
}
