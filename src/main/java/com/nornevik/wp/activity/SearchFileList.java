package com.nornevik.wp.activity;

import android.content.Context;
import android.content.Intent;

import com.nornevik.wp.file.FileSearchActivity;
import com.nornevik.wp.file.FileSearchFragment;

/**
 * Entry of the file search for the older file list: the search itself is the FileSearchActivity
 * screen, started here with the folder to search in.
 */
public class SearchFileList {

    public static Intent actionSearchFile(Context context, String serverPath) {
        Intent sIntent = new Intent(context, FileSearchActivity.class);
        sIntent.putExtras(FileSearchFragment.newBundle(serverPath));
        return sIntent;
    }
}
