/*
 * Base contract shared by every builder that BranetecProductFactory returns. A project is
 * configured through attribute setters overloaded by value type (String, BigDecimal or
 * ColorValue), plus name, quantity, product image and rendering type. build() then produces the
 * SFIProject.
 */
package com.branetec.products;

import android.net.Uri;

import com.branetec.android.generated.bean.AttributeSpec;
import com.branetec.android.generated.bean.ColorValue;
import com.branetec.checkout.SFException;

import java.math.BigDecimal;
import java.util.List;

public interface SFIProjectBuilder {
    
    /**
     * The value is set through setRenderingType.
     */
    enum RenderingType {
        NO_RENDERING,BRANETEC_RENDERING,PRIVATE_RENDERING
    }

    public SFIProject build() throws SFException;

    public List<AttributeSpec> getProjectAttributes();

    public void setProjectAttribute(String attributeName,
                                    String value) throws SFException;

    public void setProjectAttribute(String attributeName,
                                    BigDecimal value) throws SFException;

    public void setProjectAttribute(String attributeName,
                                    ColorValue value) throws SFException;

    public void setProjectName(String projectName) throws SFException;

    public void setQuantity(int quantity) throws SFException;

    public void setProductImage(Uri productImageUri) throws SFException;
    
    /**
     * The only setter here that does not declare SFException.
     */
    public void setRenderingType(RenderingType renderType);
}
