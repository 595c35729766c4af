/*
 * Bundles a generic project detail with a quantity, a list of images and an optional product image
 * URI, and converts that bundle to and from JSON. toJSON writes the detail under "project", the
 * quantity, the images as an array built by getImagesAsJSONArray, and the URI as a string only
 * when one is present. newFromJSON reads the same keys back and rebuilds each image with
 * SFImage.newFromJSON. equals and hashCode both use the same three fields: images, project detail
 * and quantity.
 */
package com.branetec.products.impl;

import android.net.Uri;

import com.branetec.android.generated.bean.GenericProjectDetail;
import com.branetec.android.util.JSONUtils;
import com.branetec.checkout.SFImage;
import com.branetec.products.SFIProject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * This class holds image and quantity information for an
 * {@link SFIProjectBuilder}.
 * 
 */
public class SFGenericProjectDetailWithImages implements SFIProject
{
    /**
     * These JSON keys are shared by toJSON and newFromJSON. Changing one changes the stored format
     * in both directions.
     */
    public static final String GENERIC_PROJECT = "project";
    public static final String IMAGES = "images";
    public static final String QUANTITY = "quantity";
    public static final String PRODUCT_IMAGE = "productImage";

    private final GenericProjectDetail m_projectDetail;
    private final int m_quantity;
    private final List<SFImage> m_images;
    /**
     * May be null. toJSON then leaves out the productImage key, and newFromJSON maps a null string
     * back to a null URI.
     */
    private final Uri m_productImageUri;

    /**
     * {@link SFGenericProjectDetailWithImages} Constructor
     * 
     * @param detail
     * @param quantity
     * @param images
     * @param productImgUri
     */
    public SFGenericProjectDetailWithImages(GenericProjectDetail detail, int quantity, List<SFImage> images,
                                            Uri productImgUri)
    {
        m_projectDetail = detail;
        m_quantity = quantity;
        m_images = images;
        m_productImageUri = productImgUri;
    }

    /**
     * @return project detail associated with a given {@link SFIProjectBuilder}.
     */
    public GenericProjectDetail getGenericProjectDetail()
    {
        return m_projectDetail;
    }

    /**
     * @return images associated with a given {@link SFIProjectBuilder}.
     */
    public List<SFImage> getImages()
    {
        return m_images;
    }

    /**
     * @return quantity associated with a given {@link SFIProjectBuilder}.
     */
    public int getQuantity()
    {
        return m_quantity;
    }

    /**
     * @return product image URI associated with a given
     *         {@link SFIProjectBuilder}.
     */
    public Uri getProductImageUri()
    {
        return m_productImageUri;
    }

    public JSONObject toJSON() throws JSONException
    {
        JSONObject json = new JSONObject();

        json.put(GENERIC_PROJECT, m_projectDetail.toJSON());
        JSONUtils.putInteger(json, QUANTITY, m_quantity);
        json.put(IMAGES, getImagesAsJSONArray(m_images));
        if (m_productImageUri != null)
        {
            JSONUtils.putString(json, PRODUCT_IMAGE, m_productImageUri.toString());
        }

        return json;
    }

    /**
     * Create {@link SFGenericProjectDetailWithImages} from a JSONObject.
     * 
     * @param json
     * @throws JSONException
     */
    public static final SFGenericProjectDetailWithImages newFromJSON(JSONObject json) throws JSONException
    {
        // The project object is required: org.json's getJSONObject throws JSONException when the
        // key is missing. Images, quantity and product image are read through the optional
        // helpers.
        GenericProjectDetail detail = GenericProjectDetail.newFromJSON(json.getJSONObject(GENERIC_PROJECT));
        List<SFImage> images = new ArrayList<SFImage>();
        JSONArray imagesArray = JSONUtils.optJSONArray(json, IMAGES);
        int quantity = JSONUtils.optInteger(json, QUANTITY);
        String productImage = JSONUtils.optString(json, PRODUCT_IMAGE);

        // Images are rebuilt in array order, so the list order survives a round trip through
        // toJSON.
        int size = imagesArray.length();
        for (int i = 0; i < size; i++)
        {
            images.add(SFImage.newFromJSON(imagesArray.getJSONObject(i)));
        }

        Uri uri = productImage == null ? null : Uri.parse(productImage);

        return new SFGenericProjectDetailWithImages(detail, quantity, images, uri);
    }

    /**
     * Serialises each image in list order. An empty list gives an empty array.
     */
    private static final JSONArray getImagesAsJSONArray(List<SFImage> images) throws JSONException
    {
        JSONArray imagesArray = new JSONArray();
        for (SFImage image : images)
        {
            imagesArray.put(image.toJSON());
        }

        return imagesArray;
    }

    @Override
    public int hashCode()
    {
        // A 31-multiplier hash over the same fields that equals compares, so equal objects hash
        // alike. For example, with null images and detail and a quantity of 2: 31*1+0=31, then
        // 31*31+0=961, then 31*961+2=29793.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((m_images == null) ? 0 : m_images.hashCode());
        result = prime * result + ((m_projectDetail != null) ? m_projectDetail.hashCode() : 0);
        result = prime * result + m_quantity;
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // This compares the exact class rather than using instanceof, so a subclass instance never
        // equals a base instance.
        if (getClass() != obj.getClass())
            return false;
        SFGenericProjectDetailWithImages other = (SFGenericProjectDetailWithImages) obj;
        // A null field counts as equal only to a null field in the other object.
        if (m_images == null)
        {
            if (other.m_images != null)
                return false;
        }
        else if (!m_images.equals(other.m_images))
            return false;
        if (m_projectDetail == null)
        {
            if (other.m_projectDetail != null)
                return false;
        }
        else if (!m_projectDetail.equals(other.m_projectDetail))
            return false;
        if (m_quantity != other.m_quantity)
            return false;
        return true;
    }
}
