/*
 * Maps a SharePlatform to the Executor subclass that handles it, giving each one only the API
 * object it needs. The two Selrovel platforms share one class and differ only by the chat flag.
 * The three intent-based platforms share ThirdpartsExecutor.
 */
package com.ut.share.executor;

import android.app.Activity;

import com.ut.share.SharePlatform;
import com.ut.share.a.SelrovelApi;
import com.ut.share.a.WangxinApi;
import com.ut.share.a.WeixinApi;

public class ExecutorFactory {
    public static Executor makeExecutor(Activity context, SharePlatform spt, WeixinApi weixin, WangxinApi wangxin, SelrovelApi selrovel) {
        // Stays null for any platform value without a case below, so the caller gets null back.
        Executor exe = null;
        switch(spt) {
        case Copy:
            exe = new CopyExecutor(context, spt);
            break;

        case SMS:
            exe = new MessageExecutor(context, spt);
            break;

        case Weixin:
            exe = new WeixinExecutor(context, spt, weixin);
            break;

        case WeixinPengyouquan:
            exe = new WeixinPengyouExecutor(context, spt, weixin);
            break;
       
        case Wangxin:
            exe = new WangxinExecutor(context, spt, wangxin);
            break;
            
        case SelrovelChat:
            exe = new SelrovelExecutor(context, spt, selrovel, true);
            break;

        case SelrovelShare:
            exe = new SelrovelExecutor(context, spt, selrovel, false);
            break;
           
        case SinaWeibo:
        case TencentWeibo:
        case QZone:
            exe = new ThirdpartsExecutor(context, spt);
            break;
        }
        
        return exe;
    }
}
