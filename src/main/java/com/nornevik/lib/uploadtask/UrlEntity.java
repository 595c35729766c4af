/*
 * Mutable holder for a URL, its IP and Rate, plus previous values.
 */
package com.nornevik.lib.uploadtask;

public class UrlEntity {
	public String Url;
	public String UrlIp;
	public int Rate;
	public String oldUrl;
	public int oldRate;
	public String oldUrlIp;
}
