/*
 * Holds the images placed on one surface, keyed by layout ID, together with named string
 * attributes wrapped in Attribute beans. The static newFullBleedSurface is the only shown way to
 * put an image into the layout map, because setLayoutImage is private. Both maps are handed out
 * only as read-only views.
 */
package com.branetec.checkout;

import com.branetec.android.generated.bean.Attribute;
import com.branetec.android.generated.bean.StringValue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Defines the images assigned to a surface/page.
 * 
 * This is the syntactic-sugar way to assign images to a surface.
 */
public class SFProjectSurface {
    /**
     * Layout ID used for a full bleed surface with a single image.
     */
    public static final String DEFAULT_LAYOUT_ID = "1";

    private Map<String, SFImage> m_layoutMap = null;
    private Map<String, Attribute> m_surfaceAttributeMap = null;

    public SFProjectSurface() {
        super();
        m_layoutMap = new HashMap<String, SFImage>();
        m_surfaceAttributeMap = new HashMap<String, Attribute>();
    }

    public static final SFProjectSurface newFullBleedSurface(SFImage image) {
        SFProjectSurface surface = new SFProjectSurface();
        // Puts the image under layout ID "1", the same value as DEFAULT_LAYOUT_ID; the image is
        // stored as given, so a null image is kept as a null entry.
        surface.setLayoutImage("1", image);
        return surface;
    }

    /**
     * A null value removes the named attribute instead of storing it, and a non-null value
     * replaces any earlier attribute of that name; returning this lets calls be chained.
     */
    public SFProjectSurface setSurfaceAttribute(String attributeName, String attributeValue) throws SFException {
    	if(attributeValue == null){
    		m_surfaceAttributeMap.remove(attributeName);
    	} else {
    		m_surfaceAttributeMap.put(attributeName, new Attribute().setAttrName(attributeName).setStringValue(new StringValue().setValue(attributeValue)));
    	}
        return this;
    }
    
    private SFProjectSurface setLayoutImage(String layoutId, SFImage image) {
        m_layoutMap.put(layoutId, image);
        return this;
    }

    public Map<String, SFImage> getLayoutMap() {
        // The view is read-only, so a put on it throws UnsupportedOperationException, but it still
        // reflects later changes to the surface.
        return Collections.unmodifiableMap(m_layoutMap);
    }
    
    public Map<String, Attribute> getSurfaceAttributes(){
    	return Collections.unmodifiableMap(m_surfaceAttributeMap);
    }
}
