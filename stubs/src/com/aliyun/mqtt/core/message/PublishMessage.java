/*
 * Stand-in for the Aliyun MQTT client library (com.aliyun.mqtt), which no registry serves: PUBLISH,
 * a topic and its payload bytes.
 */
package com.aliyun.mqtt.core.message;

public class PublishMessage extends Message {
    private final String topic;
    private final byte[] payload;

    public PublishMessage(String topic, byte[] payload) {
        super(Type.PUBLISH);
        this.topic = topic;
        this.payload = payload;
    }

    public String getTopic() {
        return topic;
    }

    public byte[] getPayload() {
        return payload;
    }
}
