package com.branetec.products;

import com.branetec.android.generated.bean.GenericProjectDetailSpec;
import com.branetec.checkout.SFException;
import com.branetec.checkout.SFProjectSurface;

import java.util.List;

/**
 * 
 * SFIGenericProjectBuilder interface contains getters and setters for the 
 * surfaces and specification details of a merchandise project.
 * 
 *
 */
public interface SFIGenericProjectBuilder extends SFIProjectBuilder {
    /**
     * Returns the surfaces stored under the given surface key.
     */
    public List<SFProjectSurface> getProjectSurfaces(String surfaceKey) throws SFException;

    /**
     * Sets the surfaces of the project for the given surface key.
     * 
     * @param surfaceKey     key of the surface to set.
     * @param surface        the project surfaces to set for that key.
     * @throws SFException   if the surfaces cannot be set.
     */
    public void setProjectSurfaces(String surfaceKey,List<SFProjectSurface> surface) throws SFException;
    
    /**
     * The specification this builder was created from. Unlike the other accessors, it declares no
     * SFException.
     */
    GenericProjectDetailSpec getProjectSpec();
}
