/*
 * Plain holder filled by the parser: errorNo stays -1 and the list stays null until a reply is
 * read.
 */
package com.nornevik.android.library.branetec.gift;

import java.util.List;

/**
 * Result of the gift request: {"ERRNO": n, "DATA": [{"code": "...", "expired": bool}, ...]}.
 */
public class BranetecGetGiftsResponse {
    public int errorNo = -1;
    public List<BranetecGiftMode> mBranetecGiftList;
}
