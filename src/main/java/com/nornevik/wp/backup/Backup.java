/*
 * Hosts a two-tab screen whose first tab shows BackupFile content and second shows BackupContact
 * content, each launched from an intent carrying the caller's "flag" extra. Callers build the
 * launch intent with actionBackup, and onCreate then builds tab indicators sized from the display,
 * adds the tabs and selects the tab named by the "type" extra. The activity registers with
 * ActivityMonitor while alive so the monitor can close it through finishActivity, and its back
 * button returns to MainActivity.
 */
package com.nornevik.wp.backup;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.nornevik.wp.activity.MainActivity;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.ActivityMonitor;
import com.nornevik.wp.activity.ActivityMonitorListener;
import com.nornevik.wp.backup.contact.BackupContact;

public class Backup extends TabActivity implements OnClickListener,ActivityMonitorListener {

    public static final int TYPE_ACTION_FIRST_SHOW = 1;
    public static final int TYPE_ACTION_FROM_FILELIST = 2;
    
    
    public static final int TAB_BACKUP_FILE = 0;
    public static final int TAB_BACKUP_CONTACT = 1;

    private TabHost mTabHost;

    private RelativeLayout[] mIndicator;

    private Button btn_backFileList;

    /**
     * "flag" is forwarded unchanged to both tab contents, while "type" is read by changeTab as the
     * tab index to open, matching the TAB_ constants; FLAG_ACTIVITY_NEW_TASK allows launching from
     * a non-activity context, and CLEAR_TOP reuses an existing instance by clearing activities
     * above it.
     */
    public static Intent actionBackup(Context ctx, int actionType, int tabType) {
        Intent intent = new Intent(ctx, Backup.class);
        intent.putExtra("flag", actionType);
        intent.putExtra("type", tabType);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.backup);
        init();
        changeTab();
        
        // Paired with the unregister in onDestroy, so the monitor can finish this activity through
        // finishActivity.
        ActivityMonitor.getInstance().registerActivityMonitor(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityMonitor.getInstance().unregisterActivityMonitor(this);
    }

    private void init() {
        LayoutParams layoutParams = getLayoutParams();
        // Indicator order must match the tab order below, because tabs are indexed 0 and 1 in the
        // order they are added and changeTab uses those indices.
        mIndicator = new RelativeLayout[2];
        mIndicator[0] = (RelativeLayout) getTabIndicator(this, getString(R.string.backup_type_file), layoutParams);
        mIndicator[1] = (RelativeLayout) getTabIndicator(this, getString(R.string.backup_type_contact),  layoutParams);
        mTabHost = getTabHost();
        mTabHost.addTab(mTabHost.newTabSpec("backup_file").setIndicator(mIndicator[0]).setContent(BackupFile.actionBackupFile(this, getIntent().getIntExtra("flag", 0))));
        mTabHost.addTab(mTabHost.newTabSpec("backup_contact").setIndicator(mIndicator[1]).setContent(BackupContact.actionBackupContact(this, getIntent().getIntExtra("flag", 0))));
        btn_backFileList = (Button) findViewById(R.id.backup_btn_back);
        btn_backFileList.setOnClickListener(this);
    }

    /**
     * Both indicators get the same size from layoutParams, and the label fills the full height
     * while taking its width from layoutParams.width.
     */
    public static View getTabIndicator(Context ctx, String sShowString,
            LayoutParams layoutParams) {
        RelativeLayout layout = new RelativeLayout(ctx);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(layoutParams);
        layout.setLayoutParams(params);
        layout.setBackgroundColor(Color.TRANSPARENT);

        TextView textView = new TextView(ctx);
        Drawable drawable = ctx.getResources().getDrawable(R.drawable.backup_tab);
        textView.setBackgroundDrawable(drawable);
        textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        textView.setText(sShowString);
        textView.setTextColor(ctx.getResources().getColor(R.color.backup_tab_btn));
        textView.setTextSize(18);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        params = new RelativeLayout.LayoutParams(layoutParams.width, LayoutParams.FILL_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        textView.setLayoutParams(params);
        layout.addView(textView);
        return layout;
    }

    /**
     * Height comes from the first threshold that either dimension reaches, and width is half the
     * screen so the two tabs span it; for example, a 480x854 display gives height 72 and width
     * 240.
     */
    private LayoutParams getLayoutParams() {
        int height = 0;
        int width = getWindowManager().getDefaultDisplay().getWidth();
        int hh = getWindowManager().getDefaultDisplay().getHeight();
        if (hh >= 800 || width >= 800) {
            height = 72;
        } else if (hh >= 640 || width >= 640) {
            height = 60;
        } else if (hh >= 480 || width >= 480) {
            height = 48;
        } else {
            height = 36;
        }
        return new LayoutParams(width / 2, height);
    }

    private void changeTab() {
        int type = getIntent().getIntExtra("type", 0);
        // Tab 0 is already current after the tabs are added, so only non-zero values switch tabs,
        // and 1 opens the contact tab.
        if(type != 0)
            mTabHost.setCurrentTab(type);
    }

    @Override
    public void onClick(View v) {
        if (v == btn_backFileList) {
            // The activity finishes after starting MainActivity, so pressing back there does not
            // return to this screen.
            startActivity(MainActivity.newInstanceWithTab(this, "nornevikTAB_FILE_MAIN", 0));
            finish();
        }
        
    }

    @Override
    public void finishActivity() {
        finish();
    }

}
