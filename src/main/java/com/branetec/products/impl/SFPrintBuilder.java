/*
 * Print-product builder built on SFGenericProjectBuilder. At construction it turns off the image
 * dimension check and rendering. It places the given images as full-bleed surfaces of the spec's
 * first surface category. It maps paper finishes onto the project attribute named by
 * ATTR_PAPER_TYPE: getPaperFinishOptions lists the values the spec allows for that attribute, and
 * setPaperFinish stores the chosen value there. The pixel width and height also come from the
 * first surface category.
 */
package com.branetec.products.impl;

import android.content.Context;

import com.branetec.android.generated.bean.AttributeSpec;
import com.branetec.android.generated.bean.EnumeratedValue;
import com.branetec.android.generated.bean.GenericProjectDetailSpec;
import com.branetec.android.generated.bean.SurfaceCategorySpec;
import com.branetec.checkout.SFException;
import com.branetec.checkout.SFImage;
import com.branetec.checkout.SFMerchandise;
import com.branetec.products.SFIPrintBuilder;
import com.branetec.products.SFIProjectBuilder;
import com.branetec.products.SFPaperFinish;
import com.branetec.util.SFLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * This class initiates an SFPrintBuilder object.
 */
public class SFPrintBuilder extends SFGenericProjectBuilder implements SFIPrintBuilder
{

    private static final SFLogger sLogger = SFLogger.getInstance(SFPrintBuilder.class.getName());

    /**
     * This one attribute name is both read from the spec for the options and written by
     * setPaperFinish, so the two always refer to the same attribute.
     */
    protected static final String ATTR_PAPER_TYPE = "paperType";

    /**
     * A constructor to create a Print Builder. Not for external usage.
     * 
     * @param ctx
     * @param mrch
     * @param spec
     * @throws SFException
     */
    public SFPrintBuilder(Context ctx, SFMerchandise mrch, GenericProjectDetailSpec spec) throws SFException
    {
        super(ctx, mrch, spec);

        // Every print builder starts with no dimension check and no rendering, before any images
        // are set.
        super.setImageDimensionCheck(false);
        super.setRenderingType(SFIProjectBuilder.RenderingType.NO_RENDERING);
    }

    @Override
    public void setPaperFinish(SFPaperFinish paperFinish) throws SFException
    {
        // Only the finish's value string is stored. The supplemental merchandise id that the
        // finish carries is not written here.
        super.setProjectAttribute(ATTR_PAPER_TYPE, paperFinish.getValue());
    }

    @Override
    public void setImages(List<SFImage> images) throws SFException
    {
        sLogger.debug("CPrintBuilder setImages with images " + images);
        // Only the first surface category is used, so every image goes into that one category. An
        // empty category list makes get(0) throw IndexOutOfBoundsException.
        String categoryName = m_spec.getSurfaceCategoriesList().get(0).getCategoryName();
        super.setProjectSurfaces(categoryName, asFullBleedSurfaceList(images));
    }

    @Override
    public List<SFPaperFinish> getPaperFinishOptions() throws SFException
    {

        List<SFPaperFinish> ret = new ArrayList<SFPaperFinish>();

        AttributeSpec attributeSpec = super.findProjectAttributeSpecOrThrow(ATTR_PAPER_TYPE);
        // Each enumerated value of the paperType attribute becomes one option, in spec order,
        // pairing its value with its supplemental merchandise id.
        for (EnumeratedValue enumValue : attributeSpec.getEnumeratedValueList())
        {
            ret.add(new SFPaperFinish(enumValue.getValue(), enumValue.getSupplementalMrchId()));
        }

        sLogger.debug("Merchandise " + m_mrchInfo + " has PaperFinish: " + ret);
        return ret;
    }

    @Override
    public long getWidthInPixel() throws SFException
    {
        SurfaceCategorySpec surfaceSpec = super.getProjectSpec().getSurfaceCategoriesList().get(0);
        return surfaceSpec.getWidthInPixels();
    }

    @Override
    public long getHeightInPixel() throws SFException
    {
        SurfaceCategorySpec surfaceSpec = super.getProjectSpec().getSurfaceCategoriesList().get(0);
        return surfaceSpec.getHeightInPixels();
    }
}
