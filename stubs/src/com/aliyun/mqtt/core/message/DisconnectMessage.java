/*
 * Stand-in for the Aliyun MQTT client library (com.aliyun.mqtt), which no registry serves: DISCONNECT.
 */
package com.aliyun.mqtt.core.message;

public class DisconnectMessage extends Message {
    public DisconnectMessage() {
        super(Type.DISCONNECT);
    }
}
