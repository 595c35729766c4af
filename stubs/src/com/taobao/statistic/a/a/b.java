/*
 * Stand-in for the statistics SDK's device info (com.taobao.statistic.a.a.b, named so by the
 * SDK's own build), which no registry serves: the phone's IMEI and IMSI.
 */
package com.taobao.statistic.a.a;

public class b {
    private final String imei;
    private final String imsi;

    public b(String imei, String imsi) {
        this.imei = imei;
        this.imsi = imsi;
    }

    public String getImei() {
        return imei;
    }

    public String getImsi() {
        return imsi;
    }
}
