package com.branetec.view;

import android.app.Activity;
import android.app.Application;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.branetec.R;
import com.branetec.util.SFLogger;

/**
 * Make the window of user info, and it can move in the screen, use
 * Window Manager.
 */
public class SFOrderReviewWindow {

    private static final SFLogger sLogger = SFLogger.getInstance(SFOrderReviewWindow.class.getName());

    //Used to display float window
    private WindowManager.LayoutParams layoutParams;
    //Used to create the window of users information
    private WindowManager windowManager;
    //Used to display the window
    private LinearLayout floatWindowLinearLayout;
    private Activity m_activity;

    public SFOrderReviewWindow(WindowManager.LayoutParams layoutParams, WindowManager windowManager, Activity activity) {
        this.layoutParams = layoutParams;
        this.windowManager = windowManager;
        this.m_activity = activity;
        if(this.layoutParams != null && this.windowManager != null && this.m_activity != null) {
            createFloatWindow();
		}
    }

    /**
     * Basic Motion Event of user Info
     */
    private View.OnTouchListener m_userInfoTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            sLogger.info("The onTouch method execute.");
            //update the location of the window of user info
            layoutParams.x = (int) event.getRawX() - floatWindowLinearLayout.getWidth()/2;
            layoutParams.y = (int) event.getRawY() - floatWindowLinearLayout.getHeight()/2 - 40;
            sLogger.info("x:" + layoutParams.x + "|" + "y:" + layoutParams.y);

            windowManager.updateViewLayout(floatWindowLinearLayout, layoutParams);

            // Returning false lets the button still get the touch, so its click listener can fire
            // after a drag.
            return false;
        }

    };

    /**
     * User Info Button Click
     */
    private View.OnClickListener m_userInfoClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            sLogger.info("The onClick method execute.");
        }

    };

    /**
     * Removes the floating window when the activity that created it is destroyed
     */
    private Application.ActivityLifecycleCallbacks m_lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (activity == m_activity) {
                m_activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                windowManager.removeView(floatWindowLinearLayout);
            }
        }

    };

    /**
     * Create the floating window of user info
     */
    private void createFloatWindow() {

        sLogger.debug("Create the window of Order Review about user info.");
        //set the parameter of displaying the window
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        layoutParams.format = PixelFormat.RGBA_8888;
        // Not focusable, so key input keeps going to the activity beneath the floating window.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;// location of left-top
        // Initial offset from the top-left corner set by the gravity above.
        layoutParams.x = -3;
        layoutParams.y = 72;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        //inflate the floating window and add it to the window manager
        LayoutInflater floatWindowLayoutInflater = m_activity.getLayoutInflater();
        floatWindowLinearLayout = (LinearLayout) floatWindowLayoutInflater.inflate(R.layout.sf_window_float_order_review, null);
        // The window manager now holds this view. It is removed when the activity is destroyed.
        windowManager.addView(floatWindowLinearLayout, layoutParams);
        m_activity.getApplication().registerActivityLifecycleCallbacks(m_lifecycleCallbacks);

        Button m_btnUserInfo = (Button) floatWindowLinearLayout.findViewById(R.id.BTN_user_info);
        m_btnUserInfo.setOnTouchListener(m_userInfoTouchListener);
        m_btnUserInfo.setOnClickListener(m_userInfoClickListener);

    }
}
