/*
 * Event carrying only a success flag, handed to CommonEvent;
 * UserInfoController.sendUserInfoDoneEvent posts it on the EventBus.
 */
package com.nornevik.android.library.user.event;

import com.nornevik.android.library.common.event.CommonEvent;

public class GotUserInfoDoneEvent extends CommonEvent
{
    public GotUserInfoDoneEvent( boolean pSuccess )
    {
        super( pSuccess );
    }
}
