/*
 * Holds the remote server address as one public static string constant.
 */
package com.nornevik.wp.alipay;

public class Constant {
	//支付宝远程服务器地址
	public static final String server_url = "https://msp.alipay.com/x.htm";
}
