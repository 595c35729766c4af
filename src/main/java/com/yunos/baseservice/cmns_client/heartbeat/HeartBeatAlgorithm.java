/*
 * Learns one keep-alive per network type from how long connections last. start stamps the moment a
 * connection opens. end measures its lifetime and, if it was short, stores a reduced value for
 * that type. getKeepalive answers with the learned value, else the default given for that type,
 * else five minutes. All three methods share startTime and the learned map under the object's
 * lock.
 */
package com.yunos.baseservice.cmns_client.heartbeat;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Chooses the keep-alive interval (seconds) of the push connection per network type, starting
 * from the defaults it is given ({"wifi":900,...}). When a connection drops before two intervals
 * have passed, the network probably closes idle connections sooner, so that type's interval is
 * cut by a quarter (never below MIN_KEEPALIVE).
 */
public class HeartBeatAlgorithm {
    private static final int DEFAULT_KEEPALIVE = 5 * 60;
    private static final int MIN_KEEPALIVE = 60;

    private final JSONObject defaults;
    private final Map<String, Integer> learned = new HashMap<String, Integer>();
    /**
     * Zero means no connection is being timed. end resets it, so each start is matched by at most
     * one measured end.
     */
    private long startTime;

    public HeartBeatAlgorithm(JSONObject defaults) {
        this.defaults = defaults != null ? defaults : new JSONObject();
    }

    public synchronized void start(String clientId, short keepalive, String netType) {
        startTime = System.currentTimeMillis();
    }

    public synchronized void end(long time, String clientId, short keepalive, String netType) {
        if (startTime == 0 || netType == null) {
            return;
        }
        long lived = time - startTime;
        startTime = 0;
        // With keepalive 900 the cutoff is 1,800,000 ms, so a connection that lived 1,200,000 ms
        // stores 900*3/4 = 675. With keepalive 70, integer math gives 52, which is raised to 60.
        if (lived < keepalive * 2000L) {
            learned.put(netType, Math.max(MIN_KEEPALIVE, keepalive * 3 / 4));
        }
    }

    /** {"networkType": netType, "keepalive": seconds} for the network type (simMccMnc is the operator). */
    public synchronized JSONObject getKeepalive(String netType, int simMccMnc) {
        // A learned value always wins over the defaults, even when the defaults list the type.
        Integer keepalive = learned.get(netType);
        if (keepalive == null) {
            keepalive = defaults.optInt(netType, DEFAULT_KEEPALIVE);
        }
        JSONObject result = new JSONObject();
        try {
            result.put("networkType", netType);
            result.put("keepalive", keepalive);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }
}
