/*
 * Prompt screen for turning on automatic backup, launched with a "come" extra. When come equals
 * "login" (any case), the window has no title, the decline button shows, and confirming, declining
 * or pressing back all continue to MainActivity; otherwise it acts as a child screen with an up
 * button. onCreate sizes the illustration to the screen width and reuses a cached bitmap where it
 * can.
 */
package com.nornevik.wp.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.InputStream;

import com.nornevik.android.library.legacy.util.Common;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.uiutilities.UiUtilities;
import com.nornevik.wp.cache.LruBitmapCache;
import com.nornevik.wp.notification.NornevikNotificationManager;
import com.nornevik.wp.util.AutoUploadUtil;

public class AutoUploadSetting extends ActivityFragmentLoginBase implements View.OnClickListener {

    private Button mBtnComplement;
    private View mBtnNotOpen;
    private ImageView mImage;
    private String mCome;

    /**
     * Starts the screen directly; NEW_TASK lets a context that is not an activity launch it.
     */
    public static void actionAutoUploadSetting(Context context, String come) {
        Intent sIntent = new Intent(context, AutoUploadSetting.class);
        sIntent.putExtra("come", come);
        sIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(sIntent);
    }

    @Override
    protected boolean checkWrappingSliding() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NornevikNotificationManager.getInstance().cancel(15);
        mCome = getIntent().getStringExtra("come");
        if (mCome != null && mCome.equalsIgnoreCase("login")) {
            // no title
            requestWindowFeature(1L);
            setContentView(R.layout.kb_auto_upload_setting);
        } else {
            setContentView(R.layout.kb_auto_upload_setting);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mBtnComplement = (Button)UiUtilities.getView(this, R.id.btn_complement);
        mBtnNotOpen = UiUtilities.getView(this, R.id.btn_not_open);
        mBtnComplement.setOnClickListener(this);
        mBtnNotOpen.setOnClickListener(this);

        mImage = (ImageView)UiUtilities.getView(this, R.id.iv_autoupload_image);

        int width = getWindowManager().getDefaultDisplay().getWidth();
        if (mCome != null && mCome.equalsIgnoreCase("login")) {
            // The image spans the screen, with 18 dp side padding, and its height adds back only
            // the top padding, so the padded area is square. At width 1080 and 18 dp = 54 px, 32
            // dp = 96 px, the height is 1080 - 108 + 96 = 1068, leaving 972 by 972.
            mImage.setLayoutParams(new RelativeLayout.LayoutParams(width, width
                    - Common.dip2px(this, 18) * 2 + Common.dip2px(this, 32)));
            mImage.setPadding(Common.dip2px(this, 18), Common.dip2px(this, 32),
                    Common.dip2px(this, 18), 0);
            mBtnNotOpen.setVisibility(View.VISIBLE);
        } else {
            mImage.setLayoutParams(new RelativeLayout.LayoutParams(width, width
                    - Common.dip2px(this, 18) * 2 + Common.dip2px(this, 11)));
            mImage.setPadding(Common.dip2px(this, 18), Common.dip2px(this, 11),
                    Common.dip2px(this, 18), 0);
            mBtnNotOpen.setVisibility(View.GONE);
        }

        // On a cache miss the drawable is decoded at half the screen width; if that fails, the
        // cache is emptied to free memory and the decode is tried once more.
        Bitmap sImg = LruBitmapCache.getInstance().get("autouploadsetting", 0, 0);
        if (sImg == null) {
            sImg = Common.decodeResources(getResources(), R.drawable.kb_autoupload_setting_img,
                    width / 2);
            if (sImg == null) {
                LruBitmapCache.getInstance().clean();
                sImg = Common.decodeResources(getResources(), R.drawable.kb_autoupload_setting_img,
                        width / 2);
            }
        }

        if (sImg != null) {
            // Stores the bitmap under the same key even when it came from the cache.
            LruBitmapCache.getInstance().put("autouploadsetting", sImg);
            mImage.setImageBitmap(sImg);
        }

    }

    public static Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        // 获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        return BitmapFactory.decodeStream(is, null, opt);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_complement:
                // From the login flow, confirming opens the main screen before this one finishes;
                // otherwise finishing returns to the caller.
                AutoUploadUtil.openAutoBackup(false);
                if (mCome != null && mCome.equalsIgnoreCase("login"))
                    MainActivity.actionMainActivity(this);
                finish();
                break;
            case R.id.btn_not_open:
                MainActivity.actionMainActivity(this);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // In the login flow there may be no screen to go back to, so back goes to MainActivity
        // instead.
        if (mCome != null && mCome.equalsIgnoreCase("login")) {
            MainActivity.actionMainActivity(this);
            finish();
        } else
            super.onBackPressed();
    }
}
