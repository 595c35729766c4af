/*
 * Wraps a list of AccountPromotion beans as an Entry subclass, converting the whole list to and
 * from JSON. newFromJSON creates an instance with an empty ArrayList, lets Entry read its own
 * fields, then appends one parsed promotion per element of the "accountPromotion" array. toJSON
 * extends Entry's output with the type tag and the serialized array. equals and hashCode look only
 * at the list.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountPromotionList extends Entry
{
    /**
     * Holds the live list that the getter returns and the setter replaces. It is non-null after
     * construction unless a caller passes null to setAccountPromotionList.
     */
    private List<AccountPromotion> mAccountPromotion;

    public AccountPromotionList()
    {
        mAccountPromotion = new ArrayList<AccountPromotion>();
    }

    public List<AccountPromotion> getAccountPromotionList()
    {
        return mAccountPromotion;
    }

    /**
     * Stores the caller's list reference itself, so later changes the caller makes to that list
     * show through this object. After passing null, addAccountPromotion would throw
     * NullPointerException.
     */
    public AccountPromotionList setAccountPromotionList(List<AccountPromotion> accountPromotion)
    {
        mAccountPromotion = accountPromotion;
        return this;
    }

    public AccountPromotionList addAccountPromotion(AccountPromotion accountPromotion)
    {
        mAccountPromotion.add(accountPromotion);
        return this;
    }

    public static AccountPromotionList newFromJSON(JSONObject accountPromotionListJSON) throws JSONException
    {
        return (accountPromotionListJSON == null) ? null : new AccountPromotionList().setFieldsFromJSON(accountPromotionListJSON);
    }

    @Override
    protected AccountPromotionList setFieldsFromJSON(JSONObject accountPromotionListJSON) throws JSONException
    {
        // Entry's fields are filled before the list, and entries are appended rather than
        // replacing existing ones. On a fresh instance from newFromJSON the list starts empty, but
        // a second call on the same instance would duplicate entries.
        super.setFieldsFromJSON(accountPromotionListJSON);

        // ArrayList discovery, assignment, iteration and nesting
        JSONArray accountPromotionArray = JSONUtils.optJSONArray(accountPromotionListJSON, "accountPromotion");
        // A missing array leaves the list empty rather than failing. getJSONObject throws
        // JSONException for a non-object element, so the list never receives a null entry from
        // parsing.
        if (accountPromotionArray != null)
        {
            int accountPromotionCount = accountPromotionArray.length();
            for (int i = 0; i < accountPromotionCount; i++)
                addAccountPromotion(AccountPromotion.newFromJSON(accountPromotionArray.getJSONObject(i)));
        }

        return this;
    }

    @Override
    public JSONObject toJSON() throws JSONException
    {
        JSONObject jsonObject = super.toJSON();
        // put replaces any "typeName" that Entry's toJSON may have written, so consumers see this
        // list's tag.
        jsonObject.put("typeName", "accountPromotionList");

        // ArrayList serialization
        if (mAccountPromotion != null)
        {
            // A null list omits the "accountPromotion" key, while an empty list writes an empty
            // array. Each element's toJSON is called directly, so a null element added by a caller
            // would throw NullPointerException.
            int accountPromotionCount = mAccountPromotion.size();
            JSONArray accountPromotionArray = new JSONArray();
            for (int i = 0; i < accountPromotionCount; i++)
                accountPromotionArray.put(mAccountPromotion.get(i).toJSON());

            jsonObject.put("accountPromotion", accountPromotionArray);
        }

        return jsonObject;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;

        if (obj == null)
            return false;

        if (!(obj instanceof AccountPromotionList))
            return false;

        AccountPromotionList other = (AccountPromotionList)obj;

        // Equality is decided by the list alone, element by element in order, using
        // AccountPromotion.equals. Fields inherited from Entry take no part.
        if (mAccountPromotion == null)
        {
            if (other.mAccountPromotion != null)
                return false;
        }
        else if (!mAccountPromotion.equals(other.mAccountPromotion))
            return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int hashCode = 1;

        // For an empty list, ArrayList.hashCode is 1, giving 31*1+1 = 32. A null list gives 31.
        hashCode = prime * hashCode + ((mAccountPromotion == null) ? 0 : mAccountPromotion.hashCode());

        return hashCode;
    }
}
