package com.nornevik.wp.activity;

/**
 * Base of the screens shown before sign-in (welcome, registration, account merge): no login check
 * and no lock screen.
 */
public class ActivityFragmentUnloginBase extends ActivityFragmentBase {
}
