package com.nornevik.android.library.legacy.entity.hawana;

import com.nornevik.android.library.user.UserInfo;

/**
 * A Taobao ("Hawana") member account bound to the user, as the legacy user info lists it; the
 * fields are those of UserInfo.AliMember.
 */
public class AliMember extends UserInfo.AliMember {
}
