/*
 * Stand-in for the Aliyun MQTT client library (com.aliyun.mqtt), which no registry serves: the keep-alive PINGREQ.
 */
package com.aliyun.mqtt.core.message;

public class PingReqMessage extends Message {
    public PingReqMessage() {
        super(Type.PINGREQ);
    }
}
