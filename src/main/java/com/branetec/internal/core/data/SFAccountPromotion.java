/*
 * Turns promotion XML into an SFPromoDetail. getPromo parses the text to a DOM root and finds the
 * first app element. If one exists, it creates an SFPromoDetail with the checkout flags and adds
 * one SFPromo for each event element under it. Each SFPromo is typed APP or USR from its name
 * child and filled with id-to-description pairs from its promotion child. The Context overload
 * handles a throwing parse differently: it rebuilds XML text from the bundled sf_promote resource
 * with getPromoInfo and parses that instead. Failures are printed and give null rather than being
 * thrown.
 */
package com.branetec.internal.core.data;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.branetec.R;
import com.branetec.checkout.BranetecCheckout;
import com.branetec.internal.core.data.SFPromoDetail.SFPromo;
import com.branetec.internal.core.data.SFPromoDetail.SFPromoType;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SFAccountPromotion {

    /**
     * Tag names are matched against parsed nodes by exact node name, so case and any namespace
     * prefix must agree.
     */
    private final static String ELEMENT_APP_CONTAINER          = "app";
    
    private final static String ELEMENT_PROMO_CONTAINER        = "event";
    
    private final static String ELEMENT_PROMO_NAME             = "name";

    private final static String ELEMENT_PROMO_DETAIL_CONTAINER = "promotion";

    private final static String ELEMENT_PROMO_CODE             = "description";

    private final static String ELEMENT_PROMO_ID               = "id";
    
    /**
     * An event whose name text equals this value becomes an APP promo; any other name text makes
     * it USR.
     */
    private final static String APP_PROMO                      = "sdk_launch";

    /**
     * Returns null in two cases: parsing throws (for a null or malformed string, or a non-numeric
     * id), or the document has no app element. This overload has no fallback to bundled data.
     */
    public static SFPromoDetail getPromo(String promoDetailStr) {
        SFAccountPromotion acctPromo = new SFAccountPromotion();
        SFPromoDetail promoDetail = null;

        try {
            Element root = acctPromo.getRoot(promoDetailStr);
            Node promoAppinfo = acctPromo.getAppInfo(root);
            if (promoAppinfo != null) {
                boolean isGuestEnabled = BranetecCheckout.isGuestCheckoutEnabled();
                boolean isUpgradeEnabled = BranetecCheckout.isGuestCheckoutEnabled();
                promoDetail = new SFPromoDetail(isGuestEnabled, isUpgradeEnabled);
                // fill the struct
                acctPromo.getAvailablePromos(promoDetail, promoAppinfo);
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return promoDetail;
    }
    
    /**
     * Works like the one-argument form, except that a thrown exception triggers a second parse of
     * the bundled resource. A document that parses but has no app element returns null without
     * trying that fallback.
     */
    public static SFPromoDetail getPromo(String promoDetailStr, Context context) {
        SFAccountPromotion acctPromo = new SFAccountPromotion();
        SFPromoDetail promoDetail = null;

        try {
            Element root = acctPromo.getRoot(promoDetailStr);
            Node promoAppinfo = acctPromo.getAppInfo(root);
            if (promoAppinfo != null) {
                boolean isGuestEnabled = BranetecCheckout.isGuestCheckoutEnabled();
                boolean isUpgradeEnabled = BranetecCheckout.isGuestCheckoutEnabled();
                promoDetail = new SFPromoDetail(isGuestEnabled, isUpgradeEnabled);
                // fill the struct
                acctPromo.getAvailablePromos(promoDetail, promoAppinfo);
            }

        }
        catch (Exception e) {
            // if exception occurs, fall back to the bundled promo resource
            e.printStackTrace();
            // If this second parse also throws, the exception is printed and whatever promoDetail
            // already holds is returned.
            try {
                Element root = acctPromo.getRoot(getPromoInfo(context));
                Node promoAppinfo = acctPromo.getAppInfo(root);
                if (promoAppinfo != null) {
                    boolean isGuestEnabled = BranetecCheckout.isGuestCheckoutEnabled();
                    boolean isUpgradeEnabled = BranetecCheckout.isGuestCheckoutEnabled();
                    promoDetail = new SFPromoDetail(isGuestEnabled, isUpgradeEnabled);
                    // fill the struct
                    acctPromo.getAvailablePromos(promoDetail, promoAppinfo);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return promoDetail;
    }

    /**
     * Walks only the direct children of the app node. Each event child that has children appends
     * one SFPromo, so three such events add three entries to the list.
     */
    private void getAvailablePromos(SFPromoDetail promoDetail, Node promoAppInfo) {
        NodeList nodeList = promoAppInfo.getChildNodes();
        Node temp = null;
        for (int i = 0; i < nodeList.getLength(); i++) {
            temp = nodeList.item(i);
            if (temp.getNodeName().equals(ELEMENT_PROMO_CONTAINER)) {
                if (temp.hasChildNodes()) {
                        promoDetail.setGuestUsrPromo(getPromoByType(promoDetail, temp));
                }

            }
        }
    }

    /**
     * If several name children exist, the last one decides the type; with none, the type stays
     * null. For example, name text sdk_launch gives APP, and vip_1212 gives USR.
     */
    private SFPromo getPromoByType(SFPromoDetail promoContainer, Node parent) {
        SFPromo promo = new SFPromo();
        NodeList nl = parent.getChildNodes();

        Node temp = null;

        for (int i = 0; i < nl.getLength(); i++) {
            temp = nl.item(i);
            if (temp.getNodeName().equals(ELEMENT_PROMO_NAME)) {
                // find promo name e.g. vip_1212
                if (temp.getTextContent().equals(APP_PROMO)) {
                    promo.setPromoType(SFPromoType.APP);
                }
                else {
                    promo.setPromoType(SFPromoType.USR);
                }
            }
            // Several promotion children all write into the same SFPromo map.
            if (temp.getNodeName().equals(ELEMENT_PROMO_DETAIL_CONTAINER)) {
                getPromoDetail(promo, temp);
            }
        }
        return promo;
    }

    private void getPromoDetail(SFPromo promo, Node appProps) {
        if (appProps.getChildNodes() != null) {
            NodeList nl = appProps.getChildNodes();
            // The id and description carry over between children, so each element child stores the
            // pair seen so far. For an id element of 5 followed by a description element A, the
            // map first gets 5 to an empty string, then 5 to A, and the second put overwrites the
            // first.
            long promo_id = 0;
            String promo_code = "";

            for (int i = 0; i < nl.getLength(); i++) {
                Node node = nl.item(i);
                // Whitespace text nodes between elements are skipped here, so they neither parse
                // as ids nor trigger a put.
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    if (node.getNodeName().equals(ELEMENT_PROMO_ID)) {
                        // Long.valueOf does not trim, so an id with surrounding spaces or
                        // non-digits throws NumberFormatException, which reaches the catch in
                        // getPromo.
                        promo_id = Long.valueOf(node.getTextContent());
                    }
                    if (node.getNodeName().equals(ELEMENT_PROMO_CODE)) {
                        promo_code = node.getTextContent();
                    }
                    promo.setUsrPromos(promo_id, promo_code);

                }
            }
        }
    }

    /**
     * getElementsByTagName searches all descendants in document order, so this returns the first
     * app element anywhere under the root, or null if there is none.
     */
    private Node getAppInfo(Element root) {
        Node node = null;
        NodeList nl = root.getElementsByTagName(ELEMENT_APP_CONTAINER);
        for (int i = 0; i < nl.getLength(); i++) {
            Node temp = nl.item(i);
            if (temp.getNodeName().equals(ELEMENT_APP_CONTAINER)) {
                node = temp;
                break;
            }
        }
        return node;
    }

    /**
     * Builds a fresh DocumentBuilder on each call. Only ParserConfigurationException is handled
     * here; SAX and IO errors and a null source propagate to getPromo.
     */
    private Element getRoot(String source) throws Exception {
        
        Element root = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        
        try {            
            DocumentBuilder db = dbf.newDocumentBuilder();
            // never resolve external entities from the parsed input
            db.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            // Only this exact prefix is recognised; text without it gets a UTF-8 declaration
            // prepended before parsing.
            if (!source.startsWith( "<?xml version=" )){
                // if there is no XML declaration, add one to avoid exception
                source = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+ source;
            }
            Document doc = db.parse(new InputSource(new StringReader(source)));
            root = doc.getDocumentElement();
        }
        catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        
        return root;
    }
    
    /**
     * Rebuilds the compiled XML resource as text by walking pull-parser events. Start and end tags
     * are written with their name only, so attributes are dropped, and text events are copied
     * unchanged. Pull errors are printed, and the text built so far is returned.
     */
    public static final String getPromoInfo(Context context) {
        StringBuilder promo = new StringBuilder();
        XmlResourceParser parser = context.getResources().getXml(R.xml.sf_promote);
        try {
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                eventType = parser.next();
                if (eventType == XmlPullParser.START_DOCUMENT) {
                    promo.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
                }
                else if (eventType == XmlPullParser.START_TAG) {
                    promo.append("<").append(parser.getName()).append(">");
                }
                else if (eventType == XmlPullParser.TEXT) {
                    promo.append(parser.getText());
                }
                else if (eventType == XmlPullParser.END_TAG) {
                    promo.append("<").append("/").append(parser.getName()).append(">");
                }
            }
        }
        catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return promo.toString();
    }
    
    

}
