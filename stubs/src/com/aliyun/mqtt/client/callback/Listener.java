/*
 * Stand-in for the Aliyun MQTT client library (com.aliyun.mqtt), which no registry serves: what
 * the connection reports (connected, lost, a message published to us, pings from the broker).
 */
package com.aliyun.mqtt.client.callback;

import com.aliyun.mqtt.core.message.Message;
import com.aliyun.mqtt.core.message.PublishMessage;

public interface Listener {
    void onConnected();

    void onDisconnected();

    void onPublish(PublishMessage msg);

    void onPingResp(Message msg);

    void onPingReq(Message msg);
}
