package com.nornevik.wp.activity;

/**
 * Base of the home screen (MainActivity); its content fragments cast their activity to it, e.g. to
 * hand it to OpenFileUtil.
 */
public class MainBaseActivity extends ActivityFragmentLoginBase {
}
