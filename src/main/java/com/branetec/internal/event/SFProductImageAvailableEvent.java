/*
 * Event carrying an Android Bitmap given at construction; getBitmap returns the same Bitmap
 * reference rather than a copy.
 */
package com.branetec.internal.event;

import android.graphics.Bitmap;

public class SFProductImageAvailableEvent implements SFIEvent
{
    private static final long serialVersionUID = 7561697840899582898L;
    private Bitmap m_bitmap;

    public SFProductImageAvailableEvent(Bitmap bitmap)
    {
        m_bitmap = bitmap;
    }

    public Bitmap getBitmap()
    {
        return m_bitmap;
    }
}
