/*
 * Holds a contact picture as a byte array; the setter keeps the caller's array itself, not a copy,
 * so later changes to that array show through.
 */
package com.nornevik.android.library.legacy.entity.contact;

/**
 * The contact's picture, as image bytes.
 */
public class Photo {

    private byte[] image;

    public byte[] getImage() {
        return image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }
}
