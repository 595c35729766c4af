/*
 * Holds the five values of a login request (cobrand name, OAuth2 flag, email, password and login
 * context) and converts them to and from org.json objects. newFromJSON creates an empty instance
 * and lets setFieldsFromJSON fill each field through JSONUtils. toJSON writes the same five keys
 * back, plus a fixed typeName marker. equals and hashCode use the same five fields and treat null
 * as a value of its own.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRestrictedRequest
{

    private String mCobrandName;
    public String getCobrandName() { return mCobrandName; }
    /**
     * Every setter returns this so calls can be chained; newFromJSON relies on this to return the
     * filled instance in one expression.
     */
    public LoginRestrictedRequest setCobrandName(String cobrandName) { mCobrandName = cobrandName; return this; }
    
    /**
     * Boxed Boolean rather than boolean, so null can mean the flag was never given; equals and
     * hashCode keep that null apart from true and false.
     */
    private Boolean mIsOAuth2;
    public Boolean getIsOAuth2() { return mIsOAuth2; }
    public LoginRestrictedRequest setIsOAuth2(Boolean isOAuth2) { mIsOAuth2 = isOAuth2; return this; }
    
    private String mEmail;
    public String getEmail() { return mEmail; }
    public LoginRestrictedRequest setEmail(String email) { mEmail = email; return this; }
    
    private String mPassword;
    public String getPassword() { return mPassword; }
    public LoginRestrictedRequest setPassword(String password) { mPassword = password; return this; }
    
    private String mLoginContext;
    public String getLoginContext() { return mLoginContext; }
    public LoginRestrictedRequest setLoginContext(String loginContext) { mLoginContext = loginContext; return this; }
    

    /**
    * Creates a new LoginRestrictedRequest instance from the given JSONObject.
    * @param json the JSON representation of the LoginRestrictedRequest that you want to create.
    * @return a new LoginRestrictedRequest instance created using the given JSONObject, or null if json is null.
    */
    public static LoginRestrictedRequest newFromJSON(JSONObject json)
        throws JSONException
    {
        // A null json yields null rather than an empty request, so callers must check the result
        // before using it.
        return json == null ? null : new LoginRestrictedRequest().setFieldsFromJSON(json);
    }

    /**
     * Protected so that a subclass can override it and still call it for the fields declared here;
     * the typeName key that toJSON writes is not read back.
     */
    protected LoginRestrictedRequest setFieldsFromJSON(JSONObject json)
        throws JSONException
    {
        setCobrandName(JSONUtils.optString(json, "cobrandName"));
        setIsOAuth2(JSONUtils.optBoolean(json, "isOAuth2"));
        setEmail(JSONUtils.optString(json, "email"));
        setPassword(JSONUtils.optString(json, "password"));
        setLoginContext(JSONUtils.optString(json, "loginContext"));
        return this;
    }

    /**
    * Returns a JSONObject representing this LoginRestrictedRequest.
    * @return a JSONObject representing this LoginRestrictedRequest.
    */
    public JSONObject toJSON()
        throws JSONException
    {
        JSONObject json = new JSONObject();
        // The typeName value is fixed for this class and is not held in any field.
        json.put("typeName", "loginRestrictedRequest");
        JSONUtils.putString(json, "cobrandName", mCobrandName);
        JSONUtils.putBoolean(json, "isOAuth2", mIsOAuth2);
        JSONUtils.putString(json, "email", mEmail);
        JSONUtils.putString(json, "password", mPassword);
        JSONUtils.putString(json, "loginContext", mLoginContext);
        return json;
    }

    @Override
    public boolean equals(Object obj)
    {
        
        if (this == obj)
        {
            return true;
        }
        
        if (obj == null)
        {
            return false;
        }
        
        // instanceof is also false for null; a subclass instance passes this check and is then
        // compared on these five fields alone.
        if (!(obj instanceof LoginRestrictedRequest))
        {
            return false;
        }
        
        final LoginRestrictedRequest other = (LoginRestrictedRequest)obj;
        
        // Each field uses the same test: both null counts as a match, exactly one null fails, and
        // otherwise the field's own equals decides.
        if (mCobrandName == null)
        {
            if (other.mCobrandName != null)
            {
                return false;
            }
        }
        else if (!mCobrandName.equals(other.mCobrandName))
        {
            return false;
        }
        
        if (mIsOAuth2 == null)
        {
            if (other.mIsOAuth2 != null)
            {
                return false;
            }
        }
        else if (!mIsOAuth2.equals(other.mIsOAuth2))
        {
            return false;
        }
        
        if (mEmail == null)
        {
            if (other.mEmail != null)
            {
                return false;
            }
        }
        else if (!mEmail.equals(other.mEmail))
        {
            return false;
        }
        
        if (mPassword == null)
        {
            if (other.mPassword != null)
            {
                return false;
            }
        }
        else if (!mPassword.equals(other.mPassword))
        {
            return false;
        }
        
        if (mLoginContext == null)
        {
            if (other.mLoginContext != null)
            {
                return false;
            }
        }
        else if (!mLoginContext.equals(other.mLoginContext))
        {
            return false;
        }
        
        return true;
    }

    @Override
    public int hashCode()
    {
        // Worked example: with all fields null, each step multiplies by 31 and adds 0, giving 31^5
        // = 28629151. With only isOAuth2 = true, the Boolean hash 1231 enters at the second step
        // (31*31 + 1231 = 2192), and three more multiplications by 31 give 65301872.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mCobrandName == null) ? 0 : mCobrandName.hashCode());
        result = prime * result + ((mIsOAuth2 == null) ? 0 : mIsOAuth2.hashCode());
        result = prime * result + ((mEmail == null) ? 0 : mEmail.hashCode());
        result = prime * result + ((mPassword == null) ? 0 : mPassword.hashCode());
        result = prime * result + ((mLoginContext == null) ? 0 : mLoginContext.hashCode());
        return result;
    }

}
