/*
 * Classifies a card number into a CCType from its leading digits, and converts between CCType and
 * the short CTypeCode values. getCreditCardType settles most numbers from the first two digits and
 * passes the rest to getAddtionalTypes, which checks four-, three- and one-digit prefixes.
 * getCardTypeCode builds on that result. The remaining helpers turn a type into a label on a
 * TextView and cut a number down to its last four digits. All members are static and share only
 * the logger.
 */
package com.branetec.util;

import android.widget.TextView;

import com.branetec.R;

public class SFCreditCardHelper
{
    private static final SFLogger sLogger = SFLogger
            .getInstance(SFCreditCardHelper.class.getName());

    public static CCType getCreditCardType(String creditCardNumber) {
        // Precondition: the number needs at least two leading characters that parse as an int. A
        // shorter string throws StringIndexOutOfBoundsException, and non-digits throw
        // NumberFormatException. Example: "4111..." gives 41, which no case matches, so it reaches
        // the default.
        int cTypeSeed = Integer.parseInt(creditCardNumber.substring(0, 2));
        CCType type;
        // the type is picked from the first two digits, other prefixes are
        // checked in getAddtionalTypes

        sLogger.debug("card  #: (" + creditCardNumber.length() + " digits)");
        sLogger.debug("card input: " + cTypeSeed);

        switch (cTypeSeed)
        {
        case 34:
            type = CCType.AMEX;
            break;

        case 37:
            type = CCType.AMEX;
            break;

        case 50:
            type = CCType.MASTER;
            break;

        case 51:
            type = CCType.MASTER;
            break;

        case 52:
            type = CCType.MASTER;
            break;

        case 53:
            type = CCType.MASTER;
            break;

        case 54:
            type = CCType.MASTER;
            break;

        case 55:
            type = CCType.MASTER;
            break;

        case 56:
            type = CCType.MAESTRO;
            break;

        case 35:
            type = CCType.JCB;
            break;

        case 36:
            type = CCType.DINERS;
            break;

        case 39:
            type = CCType.DINERS;
            break;

        case 38:
            type = CCType.DINERS;
            break;

        case 60:
            type = CCType.DISCOVER;
            break;

        case 62:
            type = CCType.DISCOVER;
            break;

        case 64:
            type = CCType.DISCOVER;
            break;

        case 65:
            type = CCType.DISCOVER;
            break;

        case 67:
            type = CCType.SOLO;
            break;
        case 63:
            type = CCType.SOLO;
            break;
        default:

            // Seeds with no case here, such as 21, 18, 30, 33 or any in the 40s, are resolved by
            // other prefix lengths. Example: "3012..." gives 30, falls through, and
            // getAddtionalTypes matches "301" as DINERS.
            type = getAddtionalTypes(creditCardNumber);
            break;

        }

        return type;

    }

    private static CCType getAddtionalTypes(String cardNumber)
    {

        sLogger.debug("getAddtionalTypes card #: (" + cardNumber.length() + " digits)");
        // The four-character substring is taken first, so a number that reaches here with fewer
        // than four characters throws. The 300 to 305 checks must come before the single "3"
        // check, or those numbers would come out as JCB.
        if (cardNumber.substring(0, 4).equals("2131") ||
                cardNumber.substring(0, 4).equals("1800"))
        {
            return CCType.JCB;
        }
        else if (cardNumber.substring(0, 3).equals("300") ||
                cardNumber.substring(0, 3).equals("301") ||
                cardNumber.substring(0, 3).equals("302") ||
                cardNumber.substring(0, 3).equals("303") ||
                cardNumber.substring(0, 3).equals("304") ||
                cardNumber.substring(0, 3).equals("305"))
        {
            return CCType.DINERS;
        }
        else if (cardNumber.substring(0, 1).equals("3"))
        {
            // Example: "3312..." gives seed 33, is not 300 to 305, and lands here as JCB.
            return CCType.JCB;
        }
        else if (cardNumber.substring(0, 1).equals("4"))
        {
            // No switch case covers 40 to 49, so every number starting with 4 ends here.
            return CCType.VISA;
        }

        return CCType.UNKNOWN;

    }

    /**
     * 
     * map the card type string back to the enum
     */
    private static CCType convertCardTypeFromResponse(String serverCardType)
    {

        // Matches the exact, case-sensitive constant name, such as "AMX". A null argument throws
        // NullPointerException. MAE has no branch, so it yields UNKNOWN like any unlisted string.
        if (serverCardType.equals(CTypeCode.AMX.name()))
        {
            return CCType.AMEX;
        }
        else if (serverCardType.equals(CTypeCode.VIS.name()))
        {
            return CCType.VISA;

        }
        else if (serverCardType.equals(CTypeCode.MC.name()))
        {
            return CCType.MASTER;

        }
        else if (serverCardType.equals(CTypeCode.CB.name()))
        {
            return CCType.CARTEBLUE;

        }
        else if (serverCardType.equals(CTypeCode.DC.name()))
        {
            return CCType.DINERS;

        }
        else if (serverCardType.equals(CTypeCode.JCB.name()))
        {
            return CCType.JCB;

        }
        else if (serverCardType.equals(CTypeCode.LSR.name()))
        {
            return CCType.LASER;

        }
        else if (serverCardType.equals(CTypeCode.SOL.name()))
        {
            return CCType.SOLO;

        }
        else if (serverCardType.equals(CTypeCode.SWT.name()))
        {
            return CCType.SWITCH;

        }
        else if (serverCardType.equals(CTypeCode.VSE.name()))
        {
            return CCType.VISA_ELECTRON;

        }
        else if (serverCardType.equals(CTypeCode.DK.name()))
        {
            return CCType.DANKORT;

        }
        else if (serverCardType.equals(CTypeCode.DSV.name()))
        {
            return CCType.DISCOVER;
        }

        return CCType.UNKNOWN;
    }

    /**
     * getCreditCardType yields only VISA, AMEX, DINERS, DISCOVER, JCB, MASTER, MAESTRO, SOLO and
     * UNKNOWN. The other constants come only from convertCardTypeFromResponse.
     */
    public enum CCType
    {
        VISA, AMEX, DINERS, CARTEBLUE, DISCOVER, JCB, MASTER, SOLO, UNKNOWN, MAESTRO, LASER, VISA_ELECTRON, SWITCH, DANKORT
    }

    public enum CTypeCode
    {
        LSR, CB, VIS, VSE, DSV, JCB, SWT, DK, MC, DC, AMX, SOL, MAE
    }

    /**
     * @return the type code for this card number, or null if it has no
     *         matching code.
     */
    public static CTypeCode getCardTypeCode(String creditCardNumber)
    {

        // Of the types getCreditCardType returns, only UNKNOWN reaches the default, so callers
        // must handle null for unrecognised numbers. Example: "3400..." gives AMEX and then AMX.
        CCType cardType = getCreditCardType(creditCardNumber);

        switch (cardType)
        {

        case VISA:
            return CTypeCode.VIS;

        case AMEX:
            return CTypeCode.AMX;

        case DINERS:
            return CTypeCode.DC;

        case CARTEBLUE:
            return CTypeCode.CB;

        case DISCOVER:
            return CTypeCode.DSV;

        case JCB:
            return CTypeCode.JCB;

        case MASTER:
            return CTypeCode.MC;

        case SOLO:
            return CTypeCode.SOL;

        case MAESTRO:
            return CTypeCode.MAE;

        case LASER:
            return CTypeCode.LSR;

        case VISA_ELECTRON:
            return CTypeCode.VSE;

        default:
            return null;
        }

    }

    /**
     * Types without their own case, such as MAESTRO, SOLO or LASER, share the unknown label with
     * UNKNOWN.
     */
    private static void setCardType(TextView cardTypeView, CCType cardType)
    {
        switch (cardType)
        {
        case VISA:
            cardTypeView.setText(R.string.sf_billing_visa);
            break;
        case AMEX:
            cardTypeView.setText(R.string.sf_billing_amex);
            break;
        case DINERS:
            cardTypeView.setText(R.string.sf_billing_diners);
            break;
        case CARTEBLUE:
            cardTypeView.setText(R.string.sf_billing_carteblue);
            break;
        case DISCOVER:
            cardTypeView.setText(R.string.sf_billing_discover);
            break;
        case JCB:
            cardTypeView.setText(R.string.sf_billing_jcb);
            break;
        case MASTER:
            cardTypeView.setText(R.string.sf_billing_master);
            break;

        case UNKNOWN:

        default:
            cardTypeView.setText(R.string.sf_billing_unknown);
            break;

        }
    }

    private static String getDisplayNumber(String creditCardNumber)
    {
        if (creditCardNumber != null)
        {
            // the number may already be obfuscated, keep only the last 4
            if (creditCardNumber.contains("XXXX"))
            {
                int length = creditCardNumber.length();
                // Example: "XXXXXXXXXXXX4242" has 16 characters, so substring(12, 16) gives
                // "4242". The mask check comes first, so a masked value of any length is cut, and
                // containing "XXXX" guarantees four characters.
                return ("" + creditCardNumber.substring(length - 4, length));
            }
            else if (creditCardNumber.length() <= 19 && creditCardNumber.length() >= 12)
            {
                int length = creditCardNumber.length();
                // A null number, or an unmasked one outside 12 to 19 characters, falls through to
                // null.
                return ("" + creditCardNumber.substring(length - 4, length));
            }

        }
        return null;
    }

}
