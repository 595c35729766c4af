/*
 * Builder for products that take one photo. setImage stores a single image as one full-bleed
 * surface in the spec's first surface category, and getImage reads that category back, expecting
 * at most one image. The image dimension check is turned on at construction.
 * getSurfaceCategorySpec supplies the category name and the pixel size to the other methods.
 */
package com.branetec.products.impl;

import android.content.Context;

import com.branetec.android.generated.bean.GenericProjectDetailSpec;
import com.branetec.android.generated.bean.SurfaceCategorySpec;
import com.branetec.checkout.SFErrorCodes;
import com.branetec.checkout.SFException;
import com.branetec.checkout.SFImage;
import com.branetec.checkout.SFMerchandise;
import com.branetec.products.SFISinglePhotoProjectBuilder;
import com.branetec.util.SFLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SFSinglePhotoProjectBuilder extends SFGenericProjectBuilder implements SFISinglePhotoProjectBuilder
{

    private static final SFLogger sLogger = SFLogger.getInstance(SFSinglePhotoProjectBuilder.class.getName());

    /**
     * A constructor to create a Single Photo Project Builder. Not for external
     * usage.
     * 
     * @param ctx
     * @param mrch
     * @param spec
     * @throws SFException
     */
    public SFSinglePhotoProjectBuilder(Context ctx, SFMerchandise mrch, GenericProjectDetailSpec spec)
            throws SFException
    {
        super(ctx, mrch, spec);

        // Unlike the print builder, this builder has image sizes checked.
        super.setImageDimensionCheck(true);
    }

    @Override
    public void setImage(SFImage image) throws SFException
    {
        // A null image is ignored, and any surfaces already set stay as they were.
        if (image != null)
        {
            sLogger.debug("Set image: " + image);
            List<SFImage> images = new ArrayList<SFImage>();
            images.add(image);
            // The single image is wrapped in a one-element list because the base class sets
            // surfaces from a list.
            super.setProjectSurfaces(getSurfaceCategorySpec().getCategoryName(), asFullBleedSurfaceList(images));
        }
    }

    public SFImage getImage() throws SFException
    {
        String categoryName = getSurfaceCategorySpec().getCategoryName();
        List<SFImage> images = asFullBleedImageList(getProjectSurfaces(categoryName));
        SFImage ret = null;
        // The result depends on the count. A null or empty list gives null, one image gives that
        // image, and more than one throws SFException. For example, two images give the message
        // "Unexpected size: 2".
        if ((images != null) && (images.size() != 0))
        {
            if (images.size() == 1)
            {
                ret = images.get(0);
            }
            else
            {
                String errMsg = "Unexpected size: " + images.size();
                SFException sfException = new SFException(SFErrorCodes.INVALID_PROJECT_ELEMENT.getErrorCode(), errMsg);
                throw sfException;
            }
        }
        return ret;
    }

    @Override
    public long getWidthInPixel() throws SFException
    {
        return getSurfaceCategorySpec().getWidthInPixels();
    }

    @Override
    public long getHeightInPixel() throws SFException
    {
        return getSurfaceCategorySpec().getHeightInPixels();
    }

    private SurfaceCategorySpec getSurfaceCategorySpec() throws SFException
    {
        // Every caller takes the first category. Its name is the key under which setImage stores
        // the photo and getImage reads it back.
        List<SurfaceCategorySpec> catList = m_spec.getSurfaceCategoriesList();
        if (catList == Collections.EMPTY_LIST)
        {
            String errMsg = "No Surface Category found for " + m_mrchInfo;
            throw new SFException(SFErrorCodes.INVALID_PROJECT_ELEMENT.getErrorCode(), errMsg);
        }
        return catList.get(0);
    }

}
