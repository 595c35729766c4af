/*
 * Base for event objects that carry a success flag, which is set at construction and reported by
 * toString for subclasses.
 */
package com.nornevik.android.library.common.event;

/**
 * 抽象的Event实体类
 */
public abstract class CommonEvent {
    public boolean success;
    
    //构造函数
    public CommonEvent(boolean pSuccess){
        this.success = pSuccess;
    }
    
    public String toString(){
        return "CommonEvent{" +
                "success=" + success +
                '}';
    }
}
