/*
 * Stand-in for the Aliyun MQTT client library (com.aliyun.mqtt), which no registry serves: UNSUBSCRIBE,
 * a list of topics.
 */
package com.aliyun.mqtt.core.message;

import java.util.ArrayList;
import java.util.List;

public class UnsubscribeMessage extends Message {
    private final List<String> topics = new ArrayList<String>();

    public UnsubscribeMessage() {
        super(Type.UNSUBSCRIBE);
        setQos((byte) 1);
    }

    public List<String> getTopics() {
        return topics;
    }
}
