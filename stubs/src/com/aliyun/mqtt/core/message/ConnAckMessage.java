/*
 * Stand-in for the Aliyun MQTT client library (com.aliyun.mqtt), which no registry serves: CONNACK,
 * whose return code (getAck) is 0 when the broker accepted the connection.
 */
package com.aliyun.mqtt.core.message;

public class ConnAckMessage extends Message {
    private byte ack;

    public ConnAckMessage() {
        super(Type.CONNACK);
    }

    public byte getAck() {
        return ack;
    }

    public void setAck(byte ack) {
        this.ack = ack;
    }
}
