/*
 * Stand-in for the Aliyun MQTT client library (com.aliyun.mqtt), which no registry serves: the keep-alive PINGRESP.
 */
package com.aliyun.mqtt.core.message;

public class PingRespMessage extends Message {
    public PingRespMessage() {
        super(Type.PINGRESP);
    }
}
