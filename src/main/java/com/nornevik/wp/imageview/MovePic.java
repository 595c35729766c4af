/*
 * Callback to step through the images; ViewImage adds the direction to its index and wraps around.
 */
package com.nornevik.wp.imageview;

interface MovePic
{
    void moveNextOrPrevious(int direction);
}
