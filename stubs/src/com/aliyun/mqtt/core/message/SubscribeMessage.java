/*
 * Stand-in for the Aliyun MQTT client library (com.aliyun.mqtt), which no registry serves: SUBSCRIBE,
 * a list of topics, each with its requested QoS.
 */
package com.aliyun.mqtt.core.message;

import java.util.ArrayList;
import java.util.List;

public class SubscribeMessage extends Message {
    public static class Topic {
        private final String topic;
        private final byte qos;

        public Topic(String topic, byte qos) {
            this.topic = topic;
            this.qos = qos;
        }

        public String getTopic() {
            return topic;
        }

        public byte getQos() {
            return qos;
        }
    }

    private final List<Topic> topics = new ArrayList<Topic>();

    public SubscribeMessage() {
        super(Type.SUBSCRIBE);
        setQos((byte) 1);
    }

    public List<Topic> getTopics() {
        return topics;
    }
}
