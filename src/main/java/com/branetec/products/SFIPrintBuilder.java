/*
 * Builder for print merchandise, as returned by getPrintBuilder. It takes a list of images,
 * reports the pixel size and lets the caller choose one of the offered paper finishes.
 */
package com.branetec.products;

import com.branetec.checkout.SFException;
import com.branetec.checkout.SFImage;

import java.util.List;

public interface SFIPrintBuilder extends SFIProjectBuilder {
    
    public void setImages(List<SFImage> images) throws SFException;

    public long getWidthInPixel() throws SFException; 
    
    public long getHeightInPixel() throws SFException;
    
    /**
     * The options a caller may pass to setPaperFinish.
     */
    public List<SFPaperFinish> getPaperFinishOptions() throws SFException;
    
    public void setPaperFinish(SFPaperFinish paperFinish) throws SFException;
}
