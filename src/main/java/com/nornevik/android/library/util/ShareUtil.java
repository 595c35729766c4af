/*
 * Sharing helpers: one asks the package manager whether any activity can handle a send intent that
 * carries an email recipient. The other copies a share link to the clipboard and then passes a
 * string resource id to the application handler's sendToastMsg.
 */
package com.nornevik.android.library.util;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.nornevik.android.library.legacy.NorneVikApp;

import java.util.List;

/**
 * 分享公共类
 */
public class ShareUtil {

    /**
     * 判断手机的email是否可用，用于调用系统自带的发送邮件功能
     */
    public static boolean canSendEmail(Context ctx) {
        Intent sIntent = new Intent();
        sIntent.setAction(Intent.ACTION_SEND);
        String[] email = new String[]{"support@mail.example"};
        sIntent.putExtra(android.content.Intent.EXTRA_EMAIL, email);
        try {
            // Any activity that resolves the intent counts; an exception from the package query is
            // treated as unavailable.
            List<ResolveInfo> activities = ctx.getPackageManager().queryIntentActivities(sIntent, 0);
            if (activities.size() > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * copy分享连接信息
     */
    public static void copyShareLink(Context context, String shareUrl, int textId) {
        if (shareUrl != null) {
            // API level 11 introduced android.content.ClipboardManager, and older releases use the
            // android.text variant.
            if (Build.VERSION.SDK_INT >= 11) {
                ClipboardManager sClipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                sClipboardManager.setText(shareUrl);
            } else {
                android.text.ClipboardManager sClipboardManager = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                sClipboardManager.setText(shareUrl);
            }
            // Nothing is copied or sent when shareUrl is null.
            NorneVikApp.getInstance().getNornevikHandler().sendToastMsg(textId);
        }
    }

}
