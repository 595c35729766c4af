/*
 * Builds a book product by storing cover images and inside-page images as full-bleed surfaces
 * under two named surface categories of a generic project. It also answers page-count and
 * page-size queries from the surface category spec with the matching name. The setters wrap images
 * into surfaces, the getters unwrap stored surfaces back into images, and each size or count query
 * resolves a category spec by name.
 */
package com.branetec.products.impl;

import android.content.Context;

import com.branetec.android.generated.bean.GenericProjectDetailSpec;
import com.branetec.android.generated.bean.SurfaceCategorySpec;
import com.branetec.checkout.SFException;
import com.branetec.checkout.SFImage;
import com.branetec.checkout.SFMerchandise;
import com.branetec.products.SFIBookBuilder;

import java.util.List;

/**
 * Book product builder
 */
public class SFBookBuilder extends SFGenericProjectBuilder implements SFIBookBuilder
{
	/**
	 * Category serial names used both as storage keys for surfaces and as lookup keys for surface
	 * category specs; every cover and inside-page method passes one of these two.
	 */
	protected static final String CAT_NAME_INSIDE_PAGE = "inside page";
    protected static final String CAT_NAME_COVER = "cover";
    
    /**
     * Constructor
     * @param ctx Android context
     * @param mrch merchandise info describing product details 
     * @param specs project detail spec of the product
     * @throws SFException 
     */
    public SFBookBuilder(Context ctx, SFMerchandise mrch, GenericProjectDetailSpec specs) throws SFException
    {
        super(ctx, mrch, specs);
        // every photo added in Book must be checked for dimension
        super.setImageDimensionCheck(true);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void setCoverImages(List<SFImage> images) throws SFException
    {
    	// Each image is converted to a full-bleed surface before being stored under the cover
    	// category, and getCoverImages applies the reverse conversion.
    	setProjectSurfaces(CAT_NAME_COVER, asFullBleedSurfaceList(images));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<SFImage> getCoverImages() throws SFException
    {
    	return asFullBleedImageList(getProjectSurfaces(CAT_NAME_COVER));
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
	public void setInsideImages(List<SFImage> images) throws SFException 
	{
		setProjectSurfaces(CAT_NAME_INSIDE_PAGE, asFullBleedSurfaceList(images));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<SFImage> getInsideImages() throws SFException 
	{
		return asFullBleedImageList(getProjectSurfaces(CAT_NAME_INSIDE_PAGE));
	}

	/** {@inheritDoc} */
	@Override
	public long getMinCoverPageCount() throws SFException 
	{
		return getMinPageCount(CAT_NAME_COVER);
	}
	
	/** {@inheritDoc} */
	@Override
	public long getMinInsidePageCount() throws SFException
	{
		return getMinPageCount(CAT_NAME_INSIDE_PAGE); 
	}
	
	@Override
	public long getMaxCoverPageCount() throws SFException 
	{
		// Yields 0 when the spec has no cover category, so callers cannot tell a missing category
		// from a limit of zero.
		return getMaxPageCount(CAT_NAME_COVER);
	}
	
	@Override
	public long getMaxInsidePageCount() throws SFException 
	{
		return getMaxPageCount(CAT_NAME_INSIDE_PAGE);
	}

	@Override
	public long getCoverPageWidthInPixel() throws SFException{
		return getPageWidthInPixel(CAT_NAME_COVER);
	}

	@Override
	public long getCoverPageHeightInPixel() throws SFException{
		return getPageHeightInPixel(CAT_NAME_COVER);
	}

	@Override
	public long getInsidePageWidthInPixel() throws SFException{
		return getPageWidthInPixel(CAT_NAME_INSIDE_PAGE);
	}

	@Override
	public long getInsidePageHeightInPixel() throws SFException{
		return getPageHeightInPixel(CAT_NAME_INSIDE_PAGE);
	}

	/**
	 * A missing category is not an error here: with no spec named "cover", the minimum cover page
	 * count comes back as 0.
	 */
	private long getMinPageCount(String categorySerialName) throws SFException{
		SurfaceCategorySpec catSpec = findSurfaceCategorySpecByName(categorySerialName);
		return catSpec == null ? 0 : catSpec.getMinSurfaces().longValue();
	}

	/**
	 * Same rule as the minimum: a missing category gives 0 rather than an exception.
	 */
	private long getMaxPageCount(String categorySerialName) throws SFException{
		SurfaceCategorySpec catSpec = findSurfaceCategorySpecByName(categorySerialName);
		return catSpec == null ? 0 : catSpec.getMaxSurfaces().longValue();
	}
	
	/**
	 * Unlike the page-count lookups, a missing category throws from
	 * findSurfaceCategorySpecByNameOrThrow instead of producing a default width.
	 */
	private long getPageWidthInPixel(String categorySerialName) throws SFException{
		SurfaceCategorySpec catSpec = findSurfaceCategorySpecByNameOrThrow(categorySerialName);
		return catSpec.getWidthInPixels();
	}
	
	/**
	 * Resolves the category with the same throwing lookup as the width, so the size queries share
	 * one failure rule.
	 */
	private long getPageHeightInPixel(String categorySerialName) throws SFException{
		SurfaceCategorySpec catSpec = findSurfaceCategorySpecByNameOrThrow(categorySerialName);
		return catSpec.getHeightInPixels();
	}
}
