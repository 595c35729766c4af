package com.nornevik.lib.controller;

/**
 * NorneVikControllerAsyn处理监听器
 */
public interface NornevikControllerListener {
    
    /**
     * 将UI线程中的监听转交给业务线程处理
     * @param aborted
     */
    public void cancel(boolean aborted);
}
