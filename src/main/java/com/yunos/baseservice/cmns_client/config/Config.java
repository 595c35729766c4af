/*
 * Holds the one host setting the push client reads. The value is resolved once, when the class
 * loads, and after that changes only if code assigns this public field.
 */
package com.yunos.baseservice.cmns_client.config;

/**
 * Settings of the push client. HostName is the front host that gives out sessions
 * (https://HostName/cmtp_session2) and broker addresses (http://HostName:80). It is a setting:
 * the Java system property "cmns.host", or the manifest meta-data "test_ip" (EventsHandler),
 * else this machine.
 */
public class Config {
    public static String HostName = System.getProperty("cmns.host", "127.0.0.1");
}
