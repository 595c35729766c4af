/*
 * Stand-in for the Aliyun MQTT client library (com.aliyun.mqtt), which no registry serves: the
 * base of all MQTT messages: the fixed-header fields (type, dup, qos, retain), the message id and
 * the remaining length.
 */
package com.aliyun.mqtt.core.message;

public class Message {
    public enum Type {
        CONNECT(1), CONNACK(2), PUBLISH(3), PUBACK(4), SUBSCRIBE(8), SUBACK(9), UNSUBSCRIBE(10),
        PINGREQ(12), PINGRESP(13), DISCONNECT(14), PONG(15);

        private final int value;

        Type(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static Type valueOf(int value) {
            for (Type t : values()) {
                if (t.value == value) {
                    return t;
                }
            }
            throw new IllegalArgumentException("unknown MQTT message type " + value);
        }
    }

    private final Type type;
    private boolean dup;
    private byte qos;
    private boolean retain;
    private int messageID;
    private int remainLength;

    public Message(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public boolean isDup() {
        return dup;
    }

    public void setDup(boolean dup) {
        this.dup = dup;
    }

    public byte getQos() {
        return qos;
    }

    public void setQos(byte qos) {
        this.qos = qos;
    }

    public boolean isRetain() {
        return retain;
    }

    public void setRetain(boolean retain) {
        this.retain = retain;
    }

    public int getMessageID() {
        return messageID;
    }

    public void setMessageID(int messageID) {
        this.messageID = messageID;
    }

    public int getRemainLength() {
        return remainLength;
    }

    public void setRemainLength(int remainLength) {
        this.remainLength = remainLength;
    }
}
