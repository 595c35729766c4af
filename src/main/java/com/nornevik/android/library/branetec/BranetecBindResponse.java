/*
 * errorNo starts at -1, the same code the controller posts when a bind fails.
 */
package com.nornevik.android.library.branetec;

public class BranetecBindResponse {
    public int errorNo = -1;
}
