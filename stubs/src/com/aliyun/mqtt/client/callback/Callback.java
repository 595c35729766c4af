/*
 * Stand-in for the Aliyun MQTT client library (com.aliyun.mqtt), which no registry serves: the
 * answer to one asynchronous client call.
 */
package com.aliyun.mqtt.client.callback;

public interface Callback<T> {
    void onSuccess(T value);

    void onFailure(Throwable value);
}
