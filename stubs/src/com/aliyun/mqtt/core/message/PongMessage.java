/*
 * Stand-in for the Aliyun MQTT client library (com.aliyun.mqtt), which no registry serves: PONG, this dialect's extra header-only keep-alive answer (type 15).
 */
package com.aliyun.mqtt.core.message;

public class PongMessage extends Message {
    public PongMessage() {
        super(Type.PONG);
    }
}
