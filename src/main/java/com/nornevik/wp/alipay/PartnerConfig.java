/*
 * Holds two fixed payment settings as string constants: the file name of the plugin install
 * package and the RSA public key text.
 */
package com.nornevik.wp.alipay;

public class PartnerConfig {
	//支付宝插件安装包文件名
	public static final String ALIPAY_PLUGIN_NAME = "20121018133442msp.apk";
	
	/**
	 * 支付宝RSA公钥
	 */
	public static final String RSA_ALIPAY_PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDXNPWFaNlta5/jJaYlf1NgRf7GUgqXluMjnuaR OL3ClYcIQ1coTMLjh5kARX087rARhFSAY3RIP1AqKG4ws+Pat5txlAoWnJintq/MLAFprnndMu0X +YOtRlKxoCNXG3+OC8IV0cls6lhXKriS5sipHjsoZxEm+a48H48FtDmbgQIDAQAB";
}
