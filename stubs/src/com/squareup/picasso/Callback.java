/*
 * Stand-in for the app's modified Picasso (see Picasso.java here): told when an image has been set
 * into its view, or could not be loaded.
 */
package com.squareup.picasso;

public interface Callback {
    void onSuccess();

    void onError();
}
