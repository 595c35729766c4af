package com.branetec.internal.datamodel;

import android.net.Uri;

import com.branetec.android.generated.bean.PublisherOrderAddress;
import com.branetec.checkout.SFIUserData.EUserDataType;

import java.util.ArrayList;
import java.util.List;

/**
 * Encapsulate contact data
 * 
 */
public class SFContact extends PublisherOrderAddress implements Comparable<SFContact>
{
    /** Contact address type */
    public enum ContactAddressType
    {
        TYPE_CUSTOM, TYPE_WORK, TYPE_HOME, TYPE_OTHER
    }
    
    /** contact address source */
    private EUserDataType       mContactSource;
    
    /**  unique contact id in source */
    private String              mSourceContactId;
    
    /** address type */
    private ContactAddressType  mAddressType;
    
    /** Guessed address precision level */
    private GuessedPrecision    mGuessedPrecisionLevel;
    
    /** Contact photo data in BLOB format */
    private byte[]              mContactPhotoData;
    
    /** Contact profile photo URI */
    private Uri                 mProfilePhoto;

    /** Contact address. */
    private String              mUnformattedAddress;
    
    /** contact was guessed or entered by user  */
    private boolean             mIsGuessed;
    
    /** contact was confirmed by user  */
    private boolean             mIsConfirmed;

    /** Time contact was last used as ship to or bill to */
    private long                mLastUsedTime;

    /** DB row num of contact data in sfContacts table   */
    private int                 _id;
    
    /** Branetec buddy ID for Branetec buddies.  */
    private String              mBranetecBudyId;
    
    /**
     * contact address precision level. this is use to tell how close are we to
     * get the user address
     * 
     */
    public static enum GuessedPrecision
    {
        /**
         * Each grade is the percentage that SFContactDBManager writes to the precision_level
         * column, for example HIGH is stored as 75.
         */
        LOW(25), MEDIUM(50), HIGH(75), ABSOLUTE(100);
        int grade;
        
        GuessedPrecision(int level)
        {
            grade = level;
        }
        
        /** Discovered contact address relative precision level grade */
        int getPrecisionGrade()
        {
            return grade;
        }
    }
    
    /**
     * for local contacts, where unformatted address is not provided.
     * 
     * @param contactSource
     * @param sourceId
     * @param fullName
     * @param street1
     * @param city
     * @param state
     * @param zip
     * @param addressType
     */
    public SFContact(EUserDataType contactSource, String sourceId, String fullName, String street1, String city,
            String state, String zip, ContactAddressType addressType)
    {
        
        // Stores only the source id, source and address type itself; name and address go through
        // the inherited setters, so the base bean owns them. Country, phone, photo and precision
        // stay unset until the caller sets them.
        mSourceContactId = sourceId;
        mContactSource = contactSource;        
        mAddressType = addressType;
        
        // The state argument becomes the province.
        setName(fullName);
        setStreet1(street1);
        setCity(city);
        setProvince(state);
        setPostalCode(zip);
    }
    
    /**
     * for remote contacts, where an unformatted address is provided.
     * The display name is not stored.
     * 
     * @param contactSource
     * @param displayName
     * @param unformattedAddr
     * @param addressType
     */
    public SFContact(EUserDataType contactSource, String displayName, String unformattedAddr, ContactAddressType addressType)
    {
        // Only source, type and the raw address string are kept. The display name is dropped and
        // every structured address field stays null, so compareTo and toString see these contacts
        // as having no name or address.
        mAddressType = addressType;
        mContactSource = contactSource;
        mUnformattedAddress = unformattedAddr;
    }

    /**
     * Sets no source, source id or address type. Such a contact cannot be passed to
     * SFContactDBManager.getContentValues as it is, because that method calls name() on the
     * address type and on the source.
     */
    public SFContact(String fullName, String country, String state,
            String city, String street1, String postalCode, String phone) {
		setName(fullName);
		setCountry(country);                
        setProvince(state);
        setCity(city);
        setStreet1(street1);        
        setPostalCode(postalCode);
        setPhone(phone);
	}

	/**
     * Get contact source ID for local contacts.
     * 
     * @return
     */
    public String getSourceContactID()
    {
        return mSourceContactId;
    }
    
    /**
     * Set Branetec buddy ID for Branetec buddies contacts.
     * @param branetecBuddyId
     */
    public void setBranetecBudyId(String branetecBuddyId)
    {
        mBranetecBudyId = branetecBuddyId;
    }

    /**
     * get Branetec buddy ID. 
     * @return
     */
    public String getBranetecBudyId()
    {
        return mBranetecBudyId;
    }

    /**
     * get contact address type
     * @return
     */
    public ContactAddressType getAddressType()
    {
        return mAddressType;
    }

    /**
     * get contact source data.
     * @return
     */
    public EUserDataType getContactSource()
    {
        return mContactSource;
    }

    /**
     * Was contact address confirmed by user.
     * @return
     */
    public boolean isIsConfirmed()
    {
        return mIsConfirmed;
    }

    /**
     * Set contact address is confirmed by user.
     * @param contactConfirmed
     */
    public void setIsConfirmed(boolean contactConfirmed)
    {
        mIsConfirmed = contactConfirmed;
    }

    /**
     * Get contact photo data.
     * @return
     */
    public byte[] getContactPhotoData()
    {
        return mContactPhotoData;
    }
    
    /**
     * Set contact photo data.
     * @param contactPhotoData
     */
    public void setContactPhotoData(byte[] contactPhotoData)
    {
        mContactPhotoData = contactPhotoData;
    }

    /**
     * Check if address is guessed or entered by user.
     * @return
     */
    public boolean isAddressGuessed()
    {
        return mIsGuessed;
    }

    /**
     * Set contact address as guessed.
     * @param isGuessed
     */
    public void setAddressGuessed(boolean isGuessed)
    {
        mIsGuessed = isGuessed;
    }

    /**
     * Set contact usage time
     * @param milliseconds
     */
    public void setLastUsedTime(long milliseconds)
    {
        mLastUsedTime = milliseconds;    
    }
    
    /**
     * Get contact last used time
     * @return
     */
    public long getLastUsedTime() 
    {
        return mLastUsedTime;
    }
    
    /**
     *  get contact unformatted address.
     * @return
     */
    public String getUnformattedAddress()
    {
        return mUnformattedAddress;
    }
    
    /**
     * Get contact profile photo URI.
     * @return
     */
    public Uri getProfilePhoto()
    {
        return mProfilePhoto;
    }
    
    /**
     * Set contact profile photo URI.
     * @param contactProfileUri
     */
    public void setProfilePhoto(Uri contactProfileUri)
    {
        mProfilePhoto = contactProfileUri;
    }
    
    /**
     * Set contact address confidence level.
     * @param guessedPrecisionLevel
     */
    public void setGuessedPrecision(GuessedPrecision guessedPrecisionLevel)
    {
        mGuessedPrecisionLevel = guessedPrecisionLevel;
    }

    /**
     * Get contact address confidence level.
     * @return
     */
    public GuessedPrecision getGuessedPrecision()
    {
        return mGuessedPrecisionLevel;
    }
    
    /**
     * A field counts only when both contacts have it non-null, and it is compared without regard
     * to case. The result is 0 when no counted field differs; otherwise it is the case-insensitive
     * comparison of the first counted field that differs. Two contacts with no field set on both
     * sides therefore compare as 0.
     */
    @Override
    public int compareTo(SFContact contact2Compare)
    {
        List<Boolean> compStatus = new ArrayList<Boolean>();
        int order = 0;
        
        if ((getName() != null) && (contact2Compare.getName() != null))
        {
            if (getName().compareToIgnoreCase(contact2Compare.getName()) == 0)
            {
                compStatus.add(Boolean.TRUE);
            }
            else
            {
                compStatus.add(Boolean.FALSE);
                if (order == 0) order = getName().compareToIgnoreCase(contact2Compare.getName());
            }
        }

        if ((getStreet1() != null) && (contact2Compare.getStreet1() != null))
        {
            if (getStreet1().compareToIgnoreCase(contact2Compare.getStreet1()) == 0)
            {
                compStatus.add(Boolean.TRUE);
            }
            else
            {
                compStatus.add(Boolean.FALSE);
                if (order == 0) order = getStreet1().compareToIgnoreCase(contact2Compare.getStreet1());
            }
        }

        if ((getCity() != null) && (contact2Compare.getCity() != null))
        {
            if (getCity().compareToIgnoreCase(contact2Compare.getCity()) == 0)
            {
                compStatus.add(Boolean.TRUE);
            }
            else
            {
                compStatus.add(Boolean.FALSE);
                if (order == 0) order = getCity().compareToIgnoreCase(contact2Compare.getCity());
            }
        }

        if ((getProvince() != null) && (contact2Compare.getProvince() != null))
        {
            if (getProvince().compareToIgnoreCase(contact2Compare.getProvince()) == 0)
            {
                compStatus.add(Boolean.TRUE);
            }
            else
            {
                compStatus.add(Boolean.FALSE);
                if (order == 0) order = getProvince().compareToIgnoreCase(contact2Compare.getProvince());
            }
        }

        if ((getPostalCode() != null) && (contact2Compare.getPostalCode() != null))
        {
            if (getPostalCode().compareToIgnoreCase(contact2Compare.getPostalCode()) == 0)
            {
                compStatus.add(Boolean.TRUE);
            }
            else
            {
                compStatus.add(Boolean.FALSE);
                if (order == 0) order = getPostalCode().compareToIgnoreCase(contact2Compare.getPostalCode());
            }
        }
        
        // For example, the same name and city but a different postal code gives a nonzero result.
        // The same name with a null street on one side gives 0.
        return compStatus.contains(Boolean.FALSE) ? order : 0;

    }
    
    @Override
    public String toString()
    {
        // A missing province leaves an empty string, so the output shows a double space before the
        // postal code.
        String state = "";
        if (getProvince() != null)
        {
            state = getProvince() + " ";
        }
        
        String country = "";
        if (getCountry() != null)
        {
            country = getCountry();
        } 
        
        String buffer = null;
        // Name, street, city and postal code must all be non-null, or the method returns null
        // instead of a string. The province and country are optional.
        if (getName() != null && getStreet1() != null && getCity() != null && getPostalCode() != null )
        {
            // The country is appended directly after the postal code with no separator, so postal
            // code 12345 and country US give "12345US".
            buffer = getName() + " - " +  getStreet1() + " " + getCity() + ", " + state + " " + getPostalCode() + country;
        }
        
        return buffer;
    }

    /**
     * Get contact DB unique ID
     * @return
     */
    public int getId()
    {
        return _id;
    }
    
    /**
     * Set contact DB unique ID
     * @param contactDBId
     */
    public void setId(int contactDBId)
    {
        _id = contactDBId;
    }

}
