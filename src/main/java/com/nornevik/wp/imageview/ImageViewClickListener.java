/*
 * Callback for a tap on the image view; ViewImage answers it by toggling its menu.
 */
package com.nornevik.wp.imageview;

interface ImageViewClickListener
{
    void imageViewClick();
}
