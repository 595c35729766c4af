/*
 * Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk), which no registry serves: a message of text plus image (newer Weibo clients).
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
}
