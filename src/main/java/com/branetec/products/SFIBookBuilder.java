/*
 * Builder for book merchandise, as returned by getBookBuilder. Inside pages and cover pages each
 * have their own image list, their own pixel size, and their own minimum and maximum page counts.
 */
package com.branetec.products;

import com.branetec.checkout.SFException;
import com.branetec.checkout.SFImage;

import java.util.List;

public interface SFIBookBuilder extends SFIProjectBuilder {
    List<SFImage> getInsideImages() throws SFException;
    List<SFImage> getCoverImages() throws SFException;
    void setInsideImages(List<SFImage> images) throws SFException;
    void setCoverImages(List<SFImage> images) throws SFException;
    long getInsidePageWidthInPixel() throws SFException;
    long getInsidePageHeightInPixel() throws SFException;
    long getCoverPageWidthInPixel() throws SFException;
    long getCoverPageHeightInPixel() throws SFException;
    /**
     * Page count limits come in min/max pairs, one pair for the inside and one for the cover.
     */
    long getMinInsidePageCount() throws SFException;
    long getMaxInsidePageCount() throws SFException;
    long getMinCoverPageCount() throws SFException;
    long getMaxCoverPageCount() throws SFException;
}
