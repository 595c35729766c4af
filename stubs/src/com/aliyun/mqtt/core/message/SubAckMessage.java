/*
 * Stand-in for the Aliyun MQTT client library (com.aliyun.mqtt), which no registry serves: SUBACK,
 * the QoS granted for each topic of a subscribe, in order.
 */
package com.aliyun.mqtt.core.message;

import java.util.ArrayList;
import java.util.List;

public class SubAckMessage extends Message {
    private final List<Byte> qoss = new ArrayList<Byte>();

    public SubAckMessage() {
        super(Type.SUBACK);
    }

    public List<Byte> getQoss() {
        return qoss;
    }
}
