/*
 * Event whose only content is a success flag for a version upgrade, passed to CommonEvent.
 */
package com.nornevik.android.library.bison.event;

import com.nornevik.android.library.common.event.CommonEvent;

/**
 * 版本升级结果的消息对象
 */
public class BisonUpgradeEvent extends CommonEvent {

    public BisonUpgradeEvent(boolean pSuccess) {
        super(pSuccess);
    }


}
