/*
 * Wraps Android notification, broadcast and activity-launch calls so that a push message, given as
 * JSON strings, can post or cancel a notification, open an app or send a broadcast. The public
 * methods that take JSON all pass it through createIntent, which builds an Intent field by field
 * and skips whatever is missing or malformed. The shared Context supplies the NotificationManager,
 * the PackageManager and the sendBroadcast and startActivity calls. Most methods catch their own
 * exceptions and only log them, so callers get no error back except from openNativeApp's result
 * string.
 */
package com.yunos.baseservice.cmns_client.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Log;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushMessageApi {
    final private static String TAG = "push_api";
    final private static String CLOUDAPP_PUSH_NOTIFICATION = "com.aliyun.intent.CLOUDAPP_PUSH_NOTIFICATION";
    /**
     * Every notification and its PendingIntent use this one id, so notifications are told apart
     * only by their tag; a second sendNotification with the same packageName replaces the first.
     */
    private int NID = 825;
    private Context context;

    public PushMessageApi(Context context) {
        this.context = context;
    }

    /**
     * packageName is the notification tag, not the intent's package; intentContent is the JSON
     * read by createIntent plus "target" and an optional "flag" array.
     */
    public void sendNotification(String packageName, String title, String message,
            String iconPath, String intentContent) {
        try {
            Log.d(TAG, "sendNotification: tag = " + packageName + " title = " + title +
                    " message = " + message + " iconPath = " + iconPath +
                    " pendingIntent = " + intentContent);
            String pkg = null;
            Notification notification = new Notification();
            notification.when = System.currentTimeMillis();
            notification.icon = android.R.drawable.bottom_bar;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
            // Any failure in this block, from invalid JSON to a missing "target", is swallowed, so
            // contentIntent stays null and the notification is still posted, only without a tap
            // action.
            try {
                JSONObject jsonObject = new JSONObject(intentContent);
                try {
                    // A "flag" array such as ["FLAG_NO_CLEAR"] stops the user from clearing the
                    // notification; a missing or non-array "flag" is ignored and the rest of the
                    // parse goes on.
                    JSONArray jsonArray = (JSONArray)jsonObject.get("flag");
                    for(int i = 0; i < jsonArray.length(); i++ ) {
                        if(jsonArray.getString(i).equals("FLAG_NO_CLEAR")) {
                            notification.flags |= Notification.FLAG_NO_CLEAR;
                        }
                    }
                } catch(Exception e) {
                    
                }
                String target = jsonObject.getString("target");
                Intent intent = createIntent(jsonObject);
                // The intent's package, set only when the JSON has "package", is kept so the icon
                // fallback below can use that app's icon.
                pkg = intent.getPackage();
                Log.d(TAG, "pkg = " + pkg);
                // Request code NID with FLAG_UPDATE_CURRENT makes an existing matching
                // PendingIntent get the new extras instead of keeping old ones; a target other
                // than these three leaves contentIntent null.
                if(target.equals("activity")) {
                    notification.contentIntent = PendingIntent.getActivity(context, NID, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                } else if(target.equals("broadcast")) {
                    notification.contentIntent = PendingIntent.getBroadcast(context, NID, intent,
                            PendingIntent.FLAG_UPDATE_CURRENT);
                } else if(target.equals("service")) {
                     notification.contentIntent = PendingIntent.getService(context, NID, intent,
                             PendingIntent.FLAG_UPDATE_CURRENT);
                 }
            } catch(Exception e) {
            }
            // Icon choice falls through three sources: the file at iconPath, then the app icon of
            // the intent's package, then a system drawable, so the view always gets a bitmap.
            Bitmap icon = BitmapFactory.decodeFile(iconPath);
            if (icon == null && pkg != null) {
                icon = getPackageIcon(pkg);
            }
            if (icon == null) {
                icon = BitmapFactory.decodeResource(context.getResources(), android.R.drawable.bottom_bar);
            }
            Log.d(TAG, "Notification icon " + icon);
            // setLatestEventInfo builds contentView, so it has to run before the icon is put into
            // that view on the next line.
            notification.setLatestEventInfo(context, title, message, notification.contentIntent);
            notification.contentView.setImageViewBitmap(android.R.id.icon, icon);
            NotificationManager mNM =(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNM.notify(packageName, NID, notification);
        } catch (Exception e) {
            Log.d(TAG, "sendNotification error, ", e);
        }
    }

    /**
     * Removes only the notification posted under this same tag and NID.
     */
    public void cancelNotification(String packageName) {
        NotificationManager mNM =(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNM.cancel(packageName, NID);
        Log.d(TAG, "Cancled notification " + packageName);
    }

    /**
     * Asks a receiver of CLOUDAPP_PUSH_NOTIFICATION to launch the item named by uuid, passing
     * params through as "loadData".
     */
    public void openCloudApp(String uuid, String params) {
        Log.d(TAG, "openCloudApp uuid:" + uuid + ", loadData:" + params);
        Intent intent = new Intent(CLOUDAPP_PUSH_NOTIFICATION);
        intent.putExtra("uuid", uuid);
        intent.putExtra("command", "LAUNCH");
        intent.putExtra("loadData", params);
        context.sendBroadcast(intent);
        Log.d(TAG, "openCloudApp ----");
    }

    /**
     * Returns "ok" even when no activity matches, since that case is only logged; bad JSON or
     * other failures return "error:" followed by the exception.
     */
    public String openNativeApp(String jsonstring) {
        String result;
        try {
            JSONObject jsonObject = new JSONObject(jsonstring);
            Intent intent  = createIntent(jsonObject);
            // FLAG_ACTIVITY_NEW_TASK is needed for startActivity to work when the Context is not
            // an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Log.d(TAG, "openNativeApp with intent:" + intent);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.i(TAG, "activity not find");
            }
            result = "ok";
        } catch(Exception e){
            Log.e(TAG, "openNativeApp error, " + e);
            result = "error:" + e;
        }
        return result;
    }

    public void sendBroadcast(String jsonstring){
        try {
            JSONObject jsonObject = new JSONObject(jsonstring);
            Intent intent  = createIntent(jsonObject);
            Log.d(TAG, "sendBroadcast with intent:" + intent);
            context.sendBroadcast(intent);
        } catch(Exception e){
            Log.e(TAG, "sendBroadcast error, " + e);
        }
    }

    /**
     * Same broadcast channel as openCloudApp, but with command "REPLACE_SCREEN" and the screen id
     * carried in the "target" extra.
     */
    public void replaceScreen(String screenId, String uuid) {
        Log.d(TAG, "replaceScreen screenid:" + screenId + ", uuid:" + uuid);
        Intent intent = new Intent(CLOUDAPP_PUSH_NOTIFICATION);
        intent.putExtra("uuid", uuid);
        intent.putExtra("command", "REPLACE_SCREEN");
        intent.putExtra("target", screenId);
        context.sendBroadcast(intent);
    }
    public void popup(String component, String param){
    }
    /**
     * Each JSON key is applied in its own try block, so a missing or badly typed key is logged and
     * skipped while the others still apply; for example {"action":"a"} yields an intent with only
     * that action.
     */
    private Intent createIntent(JSONObject jsonObject) throws Exception {
        Intent intent=new Intent();
        try {
            intent.setAction(jsonObject.getString("action"));
        } catch (Exception e){
            Log.i(TAG, "No action for the intent," + e);
        }
        try {
            String data = jsonObject.getString("data");
            intent.setData(Uri.parse(data));
        } catch (Exception e) {
            Log.i(TAG, "intent json not data or data format is uri," + e);
        }
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("category");
            for(int i = 0; i < jsonArray.length(); i++ ) {
                 intent.addCategory(jsonArray.getString(i));
            }
        } catch (Exception e) {
            Log.i(TAG, "Intent json no category or category not array of string," + e);
        }
        try {
            // This runs after "data" because setDataAndType reuses the data already set; calling
            // setType alone would clear it.
            String type = jsonObject.getString("type");
            intent.setDataAndType(intent.getData(), type);
        } catch (Exception e) {
            Log.i(TAG, "Intent json no type," + e);
        }
        try {
            JSONObject component = jsonObject.getJSONObject("component");
            String packageName =component.getString("package");
            String className = component.getString("class");
            ComponentName name = new ComponentName(packageName, className);
            intent.setComponent(name);
        } catch(Exception e) {
            Log.i(TAG, "Intent json no component name or error component name," + e);
        }
        try {
            // org.json gives numbers as Integer, Long or Double, so
            // {"n":3,"x":1.5,"b":true,"s":"hi"} becomes int 3, double 1.5, boolean true and String
            // "hi"; nested objects or arrays are stored as their JSON text.
            JSONObject extras = jsonObject.getJSONObject("extras");
            Iterator<String> it = extras.keys();
            while(it.hasNext()){
                String key = it.next();
                Object value = extras.get(key);
                if(value instanceof Integer){
                    intent.putExtra(key, (int)value);
                }else if(value instanceof Double){
                    intent.putExtra(key, (double)value);
                }else if(value instanceof Boolean) {
                    intent.putExtra(key, (boolean)value);
                }else if(value instanceof Long) {
                    intent.putExtra(key, (long)value);
                }else if(value instanceof Float){
                    intent.putExtra(key, (float)value);
                }else{
                    intent.putExtra(key, value.toString());
                }
            }
        } catch(Exception e) {
            Log.i(TAG, "Intent json no category or category not array of string," + e);
        }
        try {
            intent.setPackage(jsonObject.getString("package"));
        } catch(Exception e) {
            Log.i(TAG, "Intent json no package," + e);
        }
        return intent;
   }

   /**
    * Returns null when the package is not installed or its icon is not a BitmapDrawable, because
    * the failed lookup or cast is caught here.
    */
   private Bitmap getPackageIcon(String packageName) {
       Log.d(TAG, "getPackageIcon = " + packageName);
       Bitmap icon = null;
       try {
           PackageManager pm = context.getPackageManager();
           BitmapDrawable bitmapDrawable = (BitmapDrawable)pm.getApplicationIcon(packageName);
           icon = bitmapDrawable.getBitmap();
       } catch (Exception e) {
           Log.w(TAG, "getPackageIcon fail, " + e);
       }
       return icon;
   }
}
