/*
 * Hosts FileSearchFragment for a given folder path, under the login-aware base activity.
 * enterFileSearch builds the extras with FileSearchFragment.newBundle. onCreate passes those
 * extras to the fragment it adds to the container.
 */
package com.nornevik.wp.file;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.nornevik.wp.R;
import com.nornevik.wp.activity.ActivityFragmentLoginBase;

public class FileSearchActivity extends ActivityFragmentLoginBase {

    public static void enterFileSearch(Context context, String path) {
        Intent intent = new Intent(context, FileSearchActivity.class);
        intent.putExtras(FileSearchFragment.newBundle(path));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kb_file_filesearch_activity);

        // After recreation the fragment manager restores the fragment, so adding it again would
        // put a second copy in the container.
        if (savedInstanceState != null) {
            return;
        }
        Fragment fragment = FileSearchFragment.newInstance(getIntent().getExtras());

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.attach(fragment);
        fragmentTransaction.add(R.id.fragment_container, fragment);
        // commitAllowingStateLoss does not throw if the activity state was already saved; the add
        // can be lost in that case.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    protected boolean checkWrappingSliding() {
        return false;
    }

}
