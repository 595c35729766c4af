/*
 * Checks the host app's manifest and naming conventions and reports problems as warning logs.
 * checkManifest reads the package's requested permissions and services. checkPermissions then
 * warns for each of five expected permissions that is missing and turns the SDK off when a
 * required one is absent. checkServices warns when the background upload service is missing, uses
 * the older class name or runs outside a :utremote process. The page name, control name and
 * context checks only log advice and change no state.
 */
package com.taobao.statistic.module.validate;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import com.taobao.statistic.CT;
import com.taobao.statistic.core.LogUtil;
import com.taobao.statistic.core.SdkRuntime;

import org.usertrack.android.utils.StringUtils;

/**
 * @ClassName: ManifestValidator.java<br>
 * @Description: 校验配置清单<br>
 */
public class ManifestValidator {
	/**
	 * May be null; checkManifest tolerates that, but checkApplicationContext requires it to be
	 * non-null.
	 */
	private SdkRuntime runtime = null;
	
	public ManifestValidator(SdkRuntime runtime){
		this.runtime = runtime;
	}
	/**
	 * @Title: checkManifest
	 * @Description: 校验配置的权限、服务等<br>
	 */
	public void checkManifest(){
		if(runtime != null && runtime.getContext() != null){
			Context context = runtime.getContext();
			if(context != null){
				PackageManager pm = runtime.getContext().getPackageManager();
				if(pm != null){
					PackageInfo pi = null;
					try {
						// Both flags are needed, since without them requestedPermissions and
						// services stay null and both checks do nothing. A package that is not
						// found leaves pi null and skips the checks.
						pi = pm.getPackageInfo(context.getPackageName(), 
								PackageManager.GET_PERMISSIONS | PackageManager.GET_SERVICES );
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					if(pi != null){
						checkPermissions(pi);
						checkServices(pi);
					}
				}
			}
		}
		
	}
	
	/**
	 * @Title: checkPermissions 
	 * @Description: 检测权限
	 * @param pi<br>
	 */
	private void checkPermissions(PackageInfo pi){
		if(pi != null){
			String[] permissions = pi.requestedPermissions;
			// When the app requests no permissions, the array is null and nothing is warned or
			// disabled.
			if(permissions != null){
				boolean hasPInternet = false;
				boolean hasPAccessNetworkState = false;
				boolean hasPReadPhoneState = false;
				boolean hasPGetTasks = false;
				boolean hasPWriteExternalStorage = false;
				
				// Exact string matches; each flag records whether its permission is requested.
				for(String permission:permissions){
					if(permission.equals("android.permission.INTERNET")){
						hasPInternet = true;
					}
					if(permission.equals("android.permission.ACCESS_NETWORK_STATE")){
						hasPAccessNetworkState = true;
					}
					if(permission.equals("android.permission.READ_PHONE_STATE")){
						hasPReadPhoneState = true;
					}
					if(permission.equals("android.permission.GET_TASKS")){
						hasPGetTasks = true;
					}
					if(permission.equals("android.permission.WRITE_EXTERNAL_STORAGE")){
						hasPWriteExternalStorage = true;
					}
				}
				
				if(!hasPInternet){
					LogUtil.warn(1, 
							"PermissionsLabelValidate", 
							"Please add in AndroidManifest.xml"+
							"<uses-permission android:name=\"android.permission.INTERNET\"></uses-permission>");
				}
				if(!hasPAccessNetworkState){
					LogUtil.warn(1,
							"PermissionsLabelValidate",
							"Please add in AndroidManifest.xml"+
							"<uses-permission android:name=\"android.permission.ACCESS_NETWORK_STATE\"></uses-permission>");
				}
				if(!hasPReadPhoneState){
					LogUtil.warn(1, 
							"PermissionsLabelValidate",
							"Please add in AndroidManifest.xml"+
							"<uses-permission android:name=\"android.permission.READ_PHONE_STATE\"></uses-permission>"
							);
				}
				if(!hasPGetTasks){
					LogUtil.warn(1, 
							"PermissionsLabelValidate",
							"Please add in AndroidManifest.xml"+
							"<uses-permission android:name=\"android.permission.GET_TASKS\"></uses-permission>");
				}
				if(!hasPWriteExternalStorage){
					LogUtil.warn(1, 
							"PermissionsLabelValidate",
							"Please add in AndroidManifest.xml"+
							"<uses-permission android:name=\"android.permission.WRITE_EXTERNAL_STORAGE\"></uses-permission>");
				}
				
				// READ_PHONE_STATE is not listed here: missing it only warns, while missing any of
				// the other four disables the SDK through its settings.
				if(!hasPInternet || !hasPAccessNetworkState 
						|| !hasPWriteExternalStorage || !hasPGetTasks){
					runtime.getSettings().setEnabled(false);
				}
				
			}//end of permission null check
		}//end of packageinfo null check
	}
	
	/**
	 * @Title: checkServices
	 * @Description: 检测服务
	 * @param pi<br>
	 */
	private void checkServices(PackageInfo pi){
		if(pi != null){
			// Null when the app declares no services, in which case nothing is reported.
			ServiceInfo[] services = pi.services;
			if(services != null){
				boolean hasService = false;
				String serviceInfo = "";
				boolean isRemote = false;
				ServiceInfo si;
				for(int i = 0 ; i < services.length ; i++){
					si = services[i];
					// Both the short and the full class name count as present. serviceInfo keeps
					// the last matching name, and isRemote becomes true if any match runs in a
					// process whose name ends in utremote, such as "<package>:utremote".
					if(si.name.equals("com.taobao.statistic.Yolanda") 
							|| si.name.equals("com.taobao.statistic.module.data.Yolanda")){
						hasService = true;
						serviceInfo = si.name;
						if(si.processName != null 
								&& si.processName.trim().toLowerCase().endsWith("utremote")){
							isRemote = true;
						}
						
						if(StringUtils.isEmpty(serviceInfo)){
							serviceInfo = "";
						}
					}
				}
				
				// Warns if there is no match, if the last match uses the short name, or if no
				// match runs in the remote process.
				if(!hasService || serviceInfo.equals("com.taobao.statistic.Yolanda") || !isRemote){
					LogUtil.warn(1,"ServiceLabelValidate", 
							"In AndroidManifest.xml update background data service configuration"
							+" <service"
							+"android:name=\"com.taobao.statistic.module.data.Yolanda\" "
							+"android:process=\":utremote\" ></service>"
							+".Upload the data used to exit through the back-office services");
				}
			}
		}
	}
	
	/**
	 * @Title: checkPageName
	 * @Description: 检测页面名称规范
	 * @param pageName<br>
	 */
	public void checkPageName(String pageName){
		// Null or empty names are not checked.
		if(StringUtils.isEmpty(pageName)){
			return;
		}
		
		String oldValue = pageName;
		// The comparison ignores case and surrounding spaces, while the warning quotes the
		// original text. Example: " HomeActivity" becomes "homeactivity", which ends with
		// "activity" and triggers the warning.
		pageName = pageName.trim().toLowerCase();
		if(pageName.endsWith("view") || pageName.endsWith("activity")
				|| pageName.endsWith("page") || pageName.endsWith("layout")
				|| pageName.endsWith("null")){
			LogUtil.warn(1, "Advice", 
					String.format("(%s)The page name should not end with view,activity,page,null or layout", 
			oldValue));
		}
	}
	
	/**
	 * @Title: checkControlName
	 * @Description: 检测控件名称规范
	 * @param control<br>
	 */
	public void checkControlName(String control){
		if(!StringUtils.isEmpty(control)){
			String oldValue = control;
			control = control.trim().toLowerCase();
			// Rules are tried in order and at most one warning is logged: a trailing '-', then a
			// trailing "null", then the CT check. Example: "Save-null-" warns only about the '-'.
			if(control.endsWith("-")){
				LogUtil.warn(1, "Advice", 
						String.format("(%s)The control name should not end with '-'.", oldValue));
				return;
			}
			if(control.endsWith("null")){
				LogUtil.warn(1, "Advice", 
						String.format("(%s)The control name should not end with \"null\".", oldValue));
				return;
			}
			// Warns if the lowercased name contains the lowercased toString of any CT constant;
			// the loop stops at the first hit.
			for(CT ct:CT.values()){
				if(control.contains(ct.toString().toLowerCase())){
					LogUtil.warn(1, "Advice", 
							String.format("(%s)The control name should not include the value of the definition in CT class", oldValue));
					break;
				}
			}
		}
	}
	
	/**
	 * @Title: checkApplicationContext
	 * @Description: 检测Application级别Context<br>
	 */
	public void checkApplicationContext(){
		// Warns when the context is not an Application; a null context passes without a warning.
		if(runtime.getContext() != null && !(runtime.getContext() instanceof Application)){
			LogUtil.warn(1, 
					"Advice", "Had better use Application level of Context as a parameter " +
							"for setEnvironment method(Otherwise part of the check is not valid[Exp:ServiceLabel dynamic check]).");
		}
	}
	
	
}
