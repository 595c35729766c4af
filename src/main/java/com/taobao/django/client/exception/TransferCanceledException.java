package com.taobao.django.client.exception;

/**
 * 文件传输中取消了会触发异常
 * 
 * 
 */
public class TransferCanceledException extends RuntimeException {

}
