/*
 * Catches crashes once init installs this object as the JVM's default uncaught exception handler.
 * uncaughtException classifies each crash by its stack text in buildArgWrapper, which commits
 * crashes from SDK code at once and returns arguments for app crashes, which are committed with an
 * optional listener override. Daemon-thread crashes can end there without stopping the process;
 * otherwise the app is marked crashed, the SDK is uninitialised, and the process exits, shows a
 * toast and schedules a restart through restartApp, or hands the crash to the handler that was
 * default before this one. Separately, onCaughException accumulates handled exceptions in
 * crashInfos, keyed by MD5 and counted, until reportCrashes sends and clears them. The restart
 * count persists across launches under the CH_START preference.
 */
package com.taobao.statistic.module.crash;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Toast;

import com.taobao.statistic.APPSTATUS;
import com.taobao.statistic.Arg;
import com.taobao.statistic.TBS;
import com.taobao.statistic.TBS.CrashHandler.OnCrashCaughtListener;
import com.taobao.statistic.TBS.CrashHandler.OnDaemonThreadCrashCaughtListener;
import com.taobao.statistic.TbsInstance;
import com.taobao.statistic.common.BaseModule;
import com.taobao.statistic.core.LogUtil;
import com.taobao.statistic.core.SdkRuntime;
import com.taobao.statistic.core.storage.PreferenceStore;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

import org.usertrack.android.utils.MD5Utils;
import org.usertrack.android.utils.StringUtils;

/**
 * Handler to catch crashes into the app.
 */
public class CrashHandler extends BaseModule implements Thread.UncaughtExceptionHandler {

    /**
     * Set through setOnCrashCaughtListener; may return a replacement argument set for the app
     * crash event.
     */
    private OnCrashCaughtListener crashListener = null;
    /**
     * Fallback for app daemon-thread crashes that have no per-name listener.
     */
    private OnDaemonThreadCrashCaughtListener daemonCrashListener = null;
    /**
     * Called for daemon-thread crashes whose stack trace comes from SDK code.
     */
    private OnDaemonThreadCrashCaughtListener sdkDaemonCrashListener = null;
    /**
     * Per-thread-name listeners, consulted before daemonCrashListener.
     */
    private HashMap<String, OnDaemonThreadCrashCaughtListener> daemonCrashListeners
            =new HashMap<String, OnDaemonThreadCrashCaughtListener>();
    private Context context = null;
    /**
     * Number of restarts allowed before restartApp stops scheduling; it stays 0 until withRestart
     * sets it.
     */
    private int restartLimit = 0;
    /**
     * When null, restartApp kills the process instead of scheduling a restart.
     */
    private PendingIntent restartIntent = null;
    private int toastDuration = 2000;
    private int restartDelay = 2000;
    /**
     * Toast text used while a restart intent is set, or always once a custom text is given.
     */
    private String toastText = "\u7a0b\u5e8f\u5f00\u4e2a\u5c0f\u5dee\uff0c\u6b63\u5728\u91cd\u65b0\u542f\u52a8";
    /**
     * Toast text used when no restart intent is set and no custom text was given.
     */
    private String toastExitText = "\u7a0b\u5e8f\u5f00\u4e2a\u5c0f\u5dee\uff0c\u6b63\u5728\u9000\u51fa";
    private boolean customToastSet = false;
    /**
     * Caught exceptions keyed by MD5 of their trace text; Hashtable methods are synchronized.
     */
    private Hashtable<String, CrashRecord> crashInfos = new Hashtable<String, CrashRecord>();
    /**
     * Captured in the constructor, before init replaces it, so it holds the handler that was
     * default earlier.
     */
    private Thread.UncaughtExceptionHandler defaultHandler = null;
    /**
     * Only read by isTurnedOff; the handler itself does not check it.
     */
    private boolean turnedOff=false;
    private boolean continueOnDaemonCrash=false;
    private TbsInstance tbsInstance = null;
    /**
     * When false, the toast and its wait are skipped on a crash.
     */
    private boolean effectEnabled=true;

    public CrashHandler(SdkRuntime aSdkRuntime) {
        super(aSdkRuntime);
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    /**
     * Returns the entry count taken before sending, which includes entries skipped for an empty
     * key. Records whose trace mentions the SDK package go out as event 6002, all others as event
     * 2, and the map is cleared so each record is sent once. Returns 0 when runtime is null.
     */
    public int reportCrashes(){
        if(crashInfos != null&&runtime!=null){
            Enumeration<String> keys = crashInfos.keys();
            int size =crashInfos.size();
            if(keys != null){
                while (keys.hasMoreElements()){
                    String key = keys.nextElement();
                    if(!StringUtils.isEmpty(key)){
                        CrashRecord ei = crashInfos.get(key);
                        if(ei != null) {
                            if(ei.getMessage()!=null&&ei.getMessage().contains("com.taobao.statistic")) {
                                // hit Usertrack crash
                                runtime.getExecProxy().commitEvent("CrashHandler", 6002,
                                        key,ei.getException(), ei.getCount(),
                                        "StackTrace=====>"+ei.getMessage(), "OperatorHistory=====>"+ei.getHistory());
                            }else{
                                runtime.getExecProxy().commitEvent("Page_UsertrackUninit", 2,
                                        key,ei.getException(), ei.getCount(),
                                        "StackTrace=====>" + ei.getMessage(), "OperatorHistory=====>"+ei.getHistory());
                            }
                        }
                    }
                }
            }
            crashInfos.clear();
            return size;
        }else{
            return 0;
        }
    }

    public boolean isTurnedOff(){
        return turnedOff;
    }

    public void turnOff(){
        turnedOff=true;
        effectEnabled = false;
        // Puts back the handler captured at construction, so crashes bypass this object.
        restoreDefaultHandler();
    }

    public void disableEffect(){
        this.effectEnabled=false;
    }

    public void turnOn(){
        // Reinstalls only when the runtime has a context; otherwise the flags stay as they were.
        Context context= runtime.getContext();
        if(context!=null){
            init(context);
            turnedOff=false;
            effectEnabled=true;
        }
    }

    public void restoreDefaultHandler(){
        if(defaultHandler != null){
            Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
        }
    }
    /**
     * Switch the restart app mode.
     * @param mainActivityForRestart activity to restart on crash; when null, the app exits on crash.
     * @param howLongAppRestart restart delay in milliseconds, 0 means no waiting; if < 0 the current delay is kept.
     * @param howManyTimes How many times should the app to restart on crash. if <= 0 it will be 1;
     */
    public void withRestart(Activity mainActivityForRestart, int howLongAppRestart, int howManyTimes) {
        if(mainActivityForRestart != null) {
            // Wraps a copy of the activity's launch intent; a null activity leaves any previously
            // stored intent in place.
            this.restartIntent = PendingIntent.getActivity(mainActivityForRestart.getBaseContext(), 0,
                    new Intent(mainActivityForRestart.getIntent()),
                    0);
        }
        // Example: withRestart(a, -1, 0) sets the limit to 1 and keeps the current 2000 ms delay.
        if(howManyTimes > 0) {
            this.restartLimit = howManyTimes;
        }else{
            this.restartLimit = 1;
        }
        if(howLongAppRestart >= 0) {
            this.restartDelay = howLongAppRestart;
        }
    }

    /**
     * Set the toast style with the text and the showing duration.
     * @remark a duration of 0 hides the toast; a negative one keeps the current duration.
     * @param aDurationMs toast the show time in milliseconds
     * @param toastString
     */
    public void setToastStyle(int aDurationMs, String toastString){
        // A zero duration makes showRestartToast do nothing and skips the wait in
        // uncaughtException.
        if(aDurationMs >= 0)toastDuration = aDurationMs;
        if(!StringUtils.isEmpty(toastString)) {
            toastText = toastString;
            // Once set, the custom text is shown whether the app restarts or exits.
            customToastSet=true;
        }
    }

    /**
     * 获得crash抛出后，调用SDK API发送Crash Event时，使用的参数。
     *
     * @param l CrashListener {@link OnCrashCaughtListener}.
     */
    public void setOnCrashCaughtListener(OnCrashCaughtListener l){
        this.crashListener = l;
    }


    /**
     * 清除线程，不捕获该线程的异常
     * @param aThreadName
     */

    public void removeDaemonCrashCaughtListener(String aThreadName) {
        if(!StringUtils.isEmpty(aThreadName) && daemonCrashListeners.containsKey(aThreadName)) {
            daemonCrashListeners.remove(aThreadName);
        }
    }

     /**
     * 捕获线程的异常。
     *
     * @param aThreadName 捕获的线程
     * @param l The CrashListener {@link OnDaemonThreadCrashCaughtListener}.
     */

    public void setOnDaemonCrashCaughtListener(String aThreadName, final OnDaemonThreadCrashCaughtListener l){
        // The first listener registered for a name wins; a different one is only accepted after
        // removeDaemonCrashCaughtListener.
        if(!StringUtils.isEmpty(aThreadName) && l != null && !daemonCrashListeners.containsKey(aThreadName)) {
           daemonCrashListeners.put(aThreadName,l);
        }
    }

    /**
     * 捕获线程的异常。
     *
     * @param l The CrashListener {@link OnDaemonThreadCrashCaughtListener}.
     */
    public void setOnDaemonCrashCaughtListener(final OnDaemonThreadCrashCaughtListener l){
        this.daemonCrashListener = l;
    }

    /**
     *  捕获所有SDK的异常
     * @param l
     */
    public void setSdkDaemonCrashCaughtListener(final OnDaemonThreadCrashCaughtListener l){
        this.sdkDaemonCrashListener = l;
    }

    /**
     * 捕获线程的异常但是不终止当前线程。
     */
    public void setContinueWhenDaemonThreadUncaughException(){
        // One-way switch; nothing here sets it back to false.
        continueOnDaemonCrash=true;
    }

    /**
     * Keeps the context and installs this handler as the default uncaught exception handler.
     *
     * @param globalContext Application's Context.
     */
    public void init(Context globalContext){
        // The context is used later for the toast and the restart alarm.
        this.context = globalContext;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * Reports the uncaught exception, then restarts or exits the app.
     *
     * @param thread the thread who crashed
     * @param ex the exception
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if(runtime != null && ex != null) {
            // For SDK-origin crashes the event is already committed inside buildArgWrapper; only
            // app crashes are committed here, as event 1 under the current page name.
            ArgWrapper argWrapper = buildArgWrapper(ex);
            if(argWrapper != null) {
                if(argWrapper.isApp()) {
                    if(argWrapper.arg != null) {
                        Arg newArg = null;
                        if(crashListener != null) {
                            // A null result from the listener keeps the arguments built from the
                            // stack trace.
                            newArg = crashListener.OnCrashCaught(thread, ex, argWrapper.arg);
                        }
                        if(newArg != null) {
                            runtime.getExecProxy().commitEvent(runtime.getSession().getPageName(), 1,
                                    newArg.getArg1(), newArg.getArg2(), newArg.getArg3(), newArg.getArgs());
                        }else{
                            if(argWrapper.arg != null)
                                runtime.getExecProxy().commitEvent(runtime.getSession().getPageName(), 1,
                                        argWrapper.arg.getArg1(), argWrapper.arg.getArg2(),
                                        argWrapper.arg.getArg3(), argWrapper.arg.getArgs());
                        }
                    }
                }
            }

            if (thread != null) {
                boolean isFromSDK=false;
                if (argWrapper != null) {
                    // A null wrapper, from an exception with no stack frames, counts as an app
                    // crash.
                    isFromSDK = !argWrapper.app;
                }
                // only for continue exception handle.
                if(thread.isDaemon()) {
                    // SDK-origin daemon crashes return whether or not continueOnDaemonCrash is
                    // set.
                    if (isFromSDK) {
                        if(runtime.getConfig().isSdkCrashLogEnabled()){
                            ex.printStackTrace();
                            LogUtil.warn(2,"Thread:Uncaugh Exception","Usertrack has been captured, be sure to pay attention.");
                            ex.printStackTrace();
                        }
                        if(sdkDaemonCrashListener!=null)
                            sdkDaemonCrashListener.OnDaemonThreadCrashCaught(thread);
                        return;
                    }else if (continueOnDaemonCrash) {
                        if(runtime.getConfig().isCrashLogEnabled()){
                            LogUtil.warn(1,"Thread: Uncaugh Exception","Usertrack has been captured, be sure to pay attention.");
                            ex.printStackTrace();
                        }
                        boolean isCapture=false;
                        // A per-name listener takes precedence; the general daemon listener runs
                        // only if none was found.
                        if(daemonCrashListeners.containsKey(thread.getName())){
                            OnDaemonThreadCrashCaughtListener listener= daemonCrashListeners.get(thread.getName());
                            if(listener!=null){
                                listener.OnDaemonThreadCrashCaught(thread);
                                isCapture = true;
                            }
                        }

                        if(!isCapture&&daemonCrashListener!=null)
                            daemonCrashListener.OnDaemonThreadCrashCaught(thread);
                        return;
                    }
                }
            }
            // Fatal path: status is recorded, the SDK is shut down, and the process exits,
            // restarts or delegates.
            ex.printStackTrace();
            // set app status to crashed
            PreferenceStore ppc = runtime.getStorage().getPreferenceStore();
            if(ppc!=null) {
                ppc.putString("APP_STATUS", APPSTATUS.CRASHED.toString());
                ppc.commit();
            }
            boolean isRunningBackground=runtime.getAppState().isRunningBackground();
            runtime.getAppState().setCrashed(true);
            // Uninitialises the instance given through setTbsInstance, or the global one when none
            // was set.
            if(tbsInstance!=null)
                tbsInstance.uninit();
            else
                TBS.uninit();
            // In the background there is no toast, restart or fallback: the thread waits 1.5 s and
            // exits with status 0.
            if(isRunningBackground){
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                System.exit(0);
            }else {
                if(!systemFallback&&effectEnabled) {
                    // flush toast
                    showRestartToast();
                    // Blocks the crashing thread for the toast duration so the toast thread can
                    // show it before the process ends.
                    if (toastDuration > 0) {
                        try {
                            Thread.sleep(toastDuration);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // do restart
                if(!systemFallback) {
                    restartApp(ppc);
                }else if(defaultHandler != null){
                    Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
                    defaultHandler.uncaughtException(thread, ex);
                }else {
                    // With neither a restart path nor a previous handler, the process is killed
                    // outright.
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(1);
                }
            }
        }
    }

    /**
     * Toast needs a thread with a Looper, so the toast runs on a new thread that prepares one;
     * Looper.loop does not return, so that thread lives until the process exits.
     */
    private void showRestartToast(){
        if(context != null && toastDuration > 0) {
            String tmp_toastString;
            if(customToastSet == true) {
                tmp_toastString = toastText;
            }else{
                // Without custom text, the restart text is used only when a restart intent is set.
                tmp_toastString = restartIntent != null?toastText:toastExitText;
            }
            final String toastContent = tmp_toastString;
            new Thread(){
                @Override
                public void run() {
                    Looper.prepare();
                    if(context != null){
                        try{
                            Toast.makeText(context, toastContent, Toast.LENGTH_LONG).show();
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                    Looper.loop();
                }
            }.start();
        }
    }

    /**
     * build arg wrapper from Throwable ex
     *
     * @param ex Throwable
     * @return arg wrapper
     */
    private ArgWrapper buildArgWrapper(Throwable ex){
        // Returns null when the exception, or its cause, has no stack frames.
        ArgWrapper argWrapper = null;
        if(ex != null) {
            // The cause, if any, supplies the exception name and the frame check; the full trace
            // text still comes from ex and so includes its "Caused by" sections.
            Throwable te = ex.getCause();
            if(te == null){
                te = ex;
            }
            if(te != null) {
                StackTraceElement[] stes = te.getStackTrace();

                if(stes.length > 0) {
                    StackTraceElement ste = stes[0];
                    if(ste != null) {
                        String sException = te.toString();
                        String message = "";
                        StringWriter sw = new StringWriter();
                        PrintWriter pw = new PrintWriter(sw);
                        try {
                            ex.printStackTrace(pw);
                            message = sw.toString();
                        } catch (Exception ei) {
                        } finally{
                            try {
                                pw.close();
                                sw.close();
                            } catch (Exception ej) {
                            }
                        }
                        if(!StringUtils.isEmpty(message)) {
                            // Newlines become "++" so the whole trace fits in one event field.
                            message = message.replaceAll("\n", "++");
                        }
                        // Example: "java.lang.IllegalStateException: bad state" has no "}:", so it
                        // is cut at the first ':' to "java.lang.IllegalStateException"; a ':' at
                        // position 0 leaves the text unchanged.
                        int kPos = sException.indexOf("}:");
                        if(kPos > 0){
                            sException = sException.substring(kPos + 2).trim();
                        }else{
                            kPos = sException.indexOf(":");
                            if(kPos > 0) {
                                sException = sException.substring(0, kPos);
                            }
                        }
                        // A trace over 2572 characters is cut to its first 2571.
                        if(message.length() > 2572){
                            message = message.substring(0, 2571);
                        }
                        // Identical traces give the same MD5, which serves as the first event
                        // argument.
                        String md5 = MD5Utils.md5(message);
                        String history = runtime.getOperatorHistory().getHistory();
                        String args = String.format("StackTrace=====>%sOperatorHistory=====>%s", message, history);
                        // A match of the SDK package names anywhere in the trace, including nested
                        // causes, marks the crash as SDK-origin: its event 6001 is committed here,
                        // and the wrapper carries no argument, so uncaughtException commits
                        // nothing more.
                        if(message.contains("com.taobao.statistic")||message.contains("org.usertrack")){
                            runtime.getExecProxy().commitEvent("Page_CrashHandler", 6001, md5, sException, null, args);
                            argWrapper = new ArgWrapper();
                            argWrapper.setApp(false);
                        } else{
                            argWrapper = new ArgWrapper();
                            argWrapper.setApp(true);
                            argWrapper.setArg(new Arg(md5, sException, null, args));
                        }
                    }
                }
            }
        }
        return argWrapper;
    }

    /**
     * Example with limit 2: the first crash reads 0, schedules a restart and stores 1; the second
     * reads 1 and stores 2; the third reads 2, removes the counter and exits without restarting.
     */
    private void restartApp(PreferenceStore ppc){
        if(!(restartIntent != null && context != null && runtime != null)){
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
            return;
        }
        int crashCount=0;
        if(ppc!=null)
            crashCount = ppc.getInt("CH_START");
        else
            crashCount = restartLimit;
        if(crashCount < restartLimit) {
            // schedule the restart and exit
            AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // An RTC alarm fires the stored intent restartDelay ms from now, after this process
            // has exited.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + restartDelay, restartIntent);
            if(ppc!=null) {
                ppc.putInt("CH_START", crashCount + 1);
                ppc.commit();
            }
            System.exit(1);
        }else {
            // clear restart count and exit
            if(ppc!=null) {
                // Removing the counter lets the next run of crashes start counting from zero.
                ppc.remove("CH_START");
                ppc.commit();
            }
            System.exit(1);
        }
    }

    /**
     * When set, foreground crashes skip the toast and restart and go to the previous default
     * handler.
     */
    private boolean systemFallback=false;
    /**
     * Hands crashes to the previous default handler instead of restarting the app.
     */
    public void setSystemFallback(){
        this.systemFallback = true;
    }

    /**
     * Records a handled exception without ending anything. The text is ex.toString() followed by
     * "++" and each frame of the cause, or of ex when there is no cause; it is cut to 8499
     * characters when over 8500. A repeated trace only raises the count of the existing record and
     * keeps the history from its first occurrence.
     */
    public void onCaughException(Throwable ex) {
        if(ex != null) {
            Throwable te = ex.getCause();
            if(te == null){
                te = ex;
            }
            if(te != null) {
                StackTraceElement[] stes = te.getStackTrace();

                if(stes != null && stes.length > 0) {
                    String message = ex.toString();
                    for(StackTraceElement steE : stes){
                        message += "++" + steE.toString();
                    }

                    StackTraceElement ste = stes[0];
                    if(ste != null) {
                        String sException = te.toString();
                        if(sException != null){
                            int kPos = sException.indexOf("}:");
                            if(kPos > 0){
                                sException = sException.substring(kPos + 2).trim();
                            }else{
                                kPos = sException.indexOf(":");
                                if(kPos > 0) {
                                    sException = sException.substring(0, kPos);
                                }
                            }
                        }
                        if(message.length() > 8500){
                            message = message.substring(0, 8499);
                        }
                        String md5 = MD5Utils.md5(message);
                        String history = runtime.getOperatorHistory().getHistory();
                        if(!StringUtils.isEmpty(md5)) {
                            if(crashInfos.containsKey(md5) == true) {
                                CrashRecord ei = crashInfos.get(md5);
                                if(ei != null) {
                                    ei.setCount(ei.getCount() + 1);
                                }
                            }else{
                                CrashRecord ei = new CrashRecord(sException, message, history);
                                crashInfos.put(md5, ei);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Carries an app crash's event arguments to uncaughtException; for SDK-origin crashes app is
     * false and arg stays null.
     */
    static class ArgWrapper {
        private Arg arg = null;
        private boolean app = false;

        public void setArg(Arg arg){
            this.arg = arg;
        }

        public boolean isApp(){
            return app;
        }

        public void setApp(boolean isApp) {
            this.app = isApp;
        }
    }

    /**
     * When set, this instance is uninitialised on a fatal crash instead of the global one.
     */
    public void setTbsInstance(TbsInstance tbsObject) {
        this.tbsInstance = tbsObject;
    }
}
