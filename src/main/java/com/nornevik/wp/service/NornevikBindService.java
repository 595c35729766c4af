/*
 * Keeps one process-wide connection to NornevikService. bindService asks the application context
 * to bind with auto-create, and the connection callback stores the returned service, hands it to
 * NornevikServiceManager and starts its startup tasks. A disconnect or unBindService clears both
 * copies. mBoundService is the shared state: getNornevikService returns null until the callback
 * has run, so callers must bind first and expect the reference to arrive asynchronously.
 */
package com.nornevik.wp.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.nornevik.android.library.legacy.service.NornevikServiceManager;
import com.nornevik.cloud.log.Log;
import com.nornevik.wp.Nornevik;

public class NornevikBindService {

  /**
   * Set only in onServiceConnected and cleared on disconnect or unbind; non-null means a
   * connection is in place, which bindService and unBindService use as their guard.
   */
  private NornevikService mBoundService;
  public static NornevikBindService mInstance = null;

  public static NornevikBindService getInstance() {
    if (null == mInstance) {
      mInstance = new NornevikBindService();
    }
    return mInstance;
  }

  private NornevikBindService() {

  }

  /**
   * The service is published to NornevikServiceManager and its startup tasks run only when the
   * binder is this process's LocalBinder; any other binder is ignored.
   */
  private ServiceConnection mConnection = new ServiceConnection() {
    public void onServiceConnected(ComponentName className, IBinder service) {
      if (service instanceof NornevikService.LocalBinder) {
        Log.info("NornevikBindService", "onServiceConnected=" + className);
        mBoundService = ((NornevikService.LocalBinder) service).getService();
        NornevikServiceManager.getInstance().setNornevikService(mBoundService);

        // 启动自动备份等服务。
        mBoundService.startupTask();
      }
    }

    // The system calls this when the connection to the service is lost; the manager is given null
    // so callers stop using the old service object.
    public void onServiceDisconnected(ComponentName className) {
      Log.info("NornevikBindService", "className=" + className);
      mBoundService = null;
      NornevikServiceManager.getInstance().setNornevikService(mBoundService);
    }
  };

  public void bindService() {
    // 假如已经绑定，就不需要重新绑定了。
    if (null == mBoundService) {
      // The application context is used for both bind and unbind, so the binding is not tied to
      // any one activity.
      Intent intent = new Intent(Nornevik.getInstance().getApplicationContext(),
          NornevikService.class);
      Nornevik.getInstance().getApplicationContext()
          .bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }
  }

  public NornevikService getNornevikService() {
    return mBoundService;
  }

  /**
   * Unbinds only while connected, and clears both the local reference and the manager's copy so
   * getNornevikService returns null afterwards.
   */
  public void unBindService() {
    if (mBoundService != null) {
      Nornevik.getInstance().getApplicationContext().unbindService(mConnection);
      Log.info("NornevikBindService", "unBindService");
      mBoundService = null;
      NornevikServiceManager.getInstance().setNornevikService(mBoundService);
    }
  }
}
