/*
 * Pairs one connectionStateChanged(int) callback with network-type constants; CONN_NONE is -1 and
 * the remaining codes run from 0 to 3.
 */
package com.nornevik.lib.conn;

/**
 * 网络监听
 */
public interface ConnectionListener {
    public static final int CONN_NONE = -1;
    public static final int CONN_UNKNOWN = 0;
    public static final int CONN_WIFI = 1;
    public static final int CONN_GPRS = 2;
    public static final int CONN_3G = 3;
    
    /**
     * 网络变化通知(目前只区分WIFI和移动网络，其他网络模拟器与WIFI同一处理)
     * @param state
     */
    public void connectionStateChanged(int state);
}
