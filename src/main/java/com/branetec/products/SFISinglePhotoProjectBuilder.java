/*
 * Builder for a project with exactly one image, as returned by getSinglePhotoProjectBuilder, with
 * its pixel size.
 */
package com.branetec.products;

import com.branetec.checkout.SFException;
import com.branetec.checkout.SFImage;

public interface SFISinglePhotoProjectBuilder extends SFIProjectBuilder {

	public void setImage(SFImage image) throws SFException;
    
    public long getWidthInPixel() throws SFException; 
    
    public long getHeightInPixel() throws SFException;
}
