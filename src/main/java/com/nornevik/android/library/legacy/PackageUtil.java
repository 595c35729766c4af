/*
 * Reads metadata from APK archive files and looks up installed packages, using only static methods
 * and no shared state. getAppSnippet parses an archive with PackageManager, then loads its icon
 * through getUninstallAPKIcon, which builds a separate Resources over the archive with reflection,
 * and packs label, icon, package name and version into an AppSnippet. An unparseable archive gives
 * null, and so does an icon that fails to load.
 */
package com.nornevik.android.library.legacy;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.List;

public class PackageUtil {
	
	 public static ApplicationInfo getApplicationInfo(Context context, Uri packageURI) {
		// Only the URI's path is used, so it must name a local file; null is returned when the
		// archive cannot be parsed.
		String archiveFilePath = packageURI.getPath();
		PackageManager packageManager = context.getPackageManager();
		PackageInfo info = packageManager.getPackageArchiveInfo(archiveFilePath,
				PackageManager.GET_ACTIVITIES);
		if (info == null) {
			return null;
		}

		return info.applicationInfo;
	}
	 
	 public static boolean isPackageAlreadyInstalled(Activity context, String pkgName) {
			int installedListSize;
			// GET_UNINSTALLED_PACKAGES also lists packages removed with their data kept, and names
			// are compared ignoring case in a linear scan.
			List<PackageInfo> installedList = context.getPackageManager().getInstalledPackages(
					PackageManager.GET_UNINSTALLED_PACKAGES);
			installedListSize = installedList.size();
			PackageInfo tmp;
			for (int i = 0; i < installedListSize; i++) {
				tmp = installedList.get(i);
				if (pkgName.equalsIgnoreCase(tmp.packageName)) {
					return true;
				}
			}

			return false;
		}
	 
	 public static AppSnippet getAppSnippet(Context pContext, Uri packageURI) {
			String archiveFilePath = packageURI.getPath();
			AppSnippet ret = null;
			PackageManager pm = pContext.getPackageManager();
			PackageInfo info = pm.getPackageArchiveInfo(
					archiveFilePath, PackageManager.GET_ACTIVITIES);
			if (info != null) {
				ApplicationInfo sappInfo = info.applicationInfo;
				CharSequence label = pm.getApplicationLabel(sappInfo).toString();
				String packageName = sappInfo.packageName;
				String versionName = info.versionName;
				int versionCode = info.versionCode;
				Drawable icon = getUninstallAPKIcon(pContext, info,
						archiveFilePath);
				// A parsed archive whose icon cannot be loaded still yields null, not a snippet
				// without an icon.
				if (icon != null) {
					ret = new AppSnippet(label, icon, packageName, versionName, versionCode);
				}
			}
			return ret;
		}
	 
	 /**
	  * Builds a fresh AssetManager by reflection, adds the APK through its hidden addAssetPath,
	  * and wraps it in Resources with this context's DisplayMetrics and Configuration so drawables
	  * resolve for the device's density; any reflection failure is thrown to the caller.
	  */
	 private static Resources getResources(Context context,String apkPath)throws Exception{
			String PATH_AssetManager = "android.content.res.AssetManager";
			Class<?> assetMagCls = Class.forName(PATH_AssetManager);
			Constructor<?> assetMagCt = assetMagCls.getConstructor((Class[])null);
			Object assetMag = assetMagCt.newInstance((Object[])null);
			Class[] typeArgs = new Class[1];
			typeArgs[0] = String.class;
			Method assetMag_addAssetPathMtd = assetMagCls.getDeclaredMethod("addAssetPath",typeArgs);
			Object[] valueArgs = new Object[1];
			valueArgs[0] = apkPath;
			assetMag_addAssetPathMtd.invoke(assetMag, valueArgs);
			Class<Resources> c = Resources.class;
			Resources res = context.getResources();
			typeArgs = new Class[3];
			typeArgs[0] = assetMag.getClass();
			typeArgs[1] = res.getDisplayMetrics().getClass();
			typeArgs[2] = res.getConfiguration().getClass();
			Constructor<Resources> resCt = c.getConstructor(typeArgs);
			valueArgs = new Object[3];
			valueArgs[0] = assetMag;
			valueArgs[1] = res.getDisplayMetrics();
			valueArgs[2] = res.getConfiguration() ;
			Resources res1= resCt.newInstance(valueArgs);
			return res1;
		}
		
		
		private static Drawable getUninstallAPKIcon(Context context,PackageInfo info,String apkPath) {
			Drawable drawable = null;
			try {
				Resources res = getResources(context,apkPath);
				if(info != null){
					ApplicationInfo appInfo = info.applicationInfo;
					// appInfo.icon is a resource id from the archive's own table, so it is looked
					// up in the Resources built over that archive; any failure leaves the result
					// null.
					drawable = res.getDrawable(appInfo.icon);
				}

			} catch (Exception e) {
			}
			return drawable;
		}
	 
	 public static class AppSnippet {

		 	
			public AppSnippet(CharSequence label, Drawable icon, String packageName,
					String versionName, int versionCode) {
				this.label = label;
				this.icon = icon;
				this.packageName = packageName;
				this.versionName = versionName;
				this.versionCode = versionCode;
			}
			public CharSequence label;
			public Drawable icon;
			public String packageName;
			public String versionName;
			public int versionCode;
			
		}
	 	
}
