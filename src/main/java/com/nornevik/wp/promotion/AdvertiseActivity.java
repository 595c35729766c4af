/*
 * Opens a promotion page in its own screen: enterFromBanner packs the banner's id, H5 address and
 * name into the intent extras, and onCreate hands those extras to an AdvertiseFragment placed in
 * the fragment container. The activity keeps a reference to that fragment so the back key is
 * offered to its web view before the inherited key handling runs.
 */
package com.nornevik.wp.promotion;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.nornevik.android.library.banner.model.BannerModel;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.ActivityFragmentLoginBase;

/** Shows the promotion page of the sliding menu's banner. */
public class AdvertiseActivity extends ActivityFragmentLoginBase {

    private AdvertiseFragment mFragment;

    public static void enterFromBanner(Context context, BannerModel model) {
        Intent intent = new Intent(context, AdvertiseActivity.class);
        intent.putExtras(AdvertiseFragment.newBundle(model.id, model.h5_url, model.name));
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kb_advertise_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // After a recreation the fragment manager has already restored the fragment, so it is
        // looked up first; adding a new one every time would stack a second copy in the container.
        mFragment = (AdvertiseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (mFragment == null) {
            mFragment = AdvertiseFragment.newInstance(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, mFragment).commit();
        }
    }

    @Override
    protected boolean checkWrappingSliding() {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // mFragment is set in onCreate on both paths, so it is non-null here; when the page has no
        // history to go back to, the fragment returns false and the inherited key handling runs.
        return mFragment.onKeyDown(keyCode) || super.onKeyDown(keyCode, event);
    }
}
