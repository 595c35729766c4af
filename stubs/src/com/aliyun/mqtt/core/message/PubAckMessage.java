/*
 * Stand-in for the Aliyun MQTT client library (com.aliyun.mqtt), which no registry serves: PUBACK, the acknowledgement of a QoS 1 publish (message id).
 */
package com.aliyun.mqtt.core.message;

public class PubAckMessage extends Message {
    public PubAckMessage() {
        super(Type.PUBACK);
    }
}
