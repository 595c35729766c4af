package com.branetec.products;

/**
 * Marker interface for a project built by an SFIProjectBuilder.
 */
public interface SFIProject {

}
