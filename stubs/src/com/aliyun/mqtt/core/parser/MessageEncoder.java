/*
 * Stand-in for the Aliyun MQTT client library (com.aliyun.mqtt), which no registry serves: encodes
 * any message the client sends (CONNECT, PUBLISH, PUBACK, the header-only ones) and hands
 * SUBSCRIBE, SUBACK and UNSUBSCRIBE to their own encoders.
 */
package com.aliyun.mqtt.core.parser;

import com.aliyun.mqtt.core.message.ConnectMessage;
import com.aliyun.mqtt.core.message.Message;
import com.aliyun.mqtt.core.message.PublishMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class MessageEncoder extends Encoder {

    @Override
    public ByteBuffer encode(Message msg) {
        switch (msg.getType()) {
            case SUBSCRIBE:
                return new SubscribeEncoder().encode(msg);
            case SUBACK:
                return new SubAckEncoder().encode(msg);
            case UNSUBSCRIBE:
                return new UnsubscribeEncoder().encode(msg);
            default:
                break;
        }
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            switch (msg.getType()) {
                case CONNECT:
                    ConnectMessage c = (ConnectMessage) msg;
                    encodeString("MQTT", body);
                    body.write(4); // protocol level 3.1.1
                    body.write((c.getUsername() != null ? 0x80 : 0) | (c.getPassword() != null ? 0x40 : 0)
                            | (c.isCleanSession() ? 0x02 : 0));
                    encodeMessageID(c.getKeepAlive() & 0xFFFF, body);
                    encodeString(c.getClientID() == null ? "" : c.getClientID(), body);
                    if (c.getUsername() != null) {
                        encodeString(c.getUsername(), body);
                    }
                    if (c.getPassword() != null) {
                        encodeString(c.getPassword(), body);
                    }
                    break;
                case PUBLISH:
                    PublishMessage p = (PublishMessage) msg;
                    encodeString(p.getTopic(), body);
                    if (p.getQos() > 0) {
                        encodeMessageID(p.getMessageID(), body);
                    }
                    body.write(p.getPayload());
                    break;
                case PUBACK:
                    encodeMessageID(msg.getMessageID(), body);
                    break;
                default: // PINGREQ, PINGRESP, DISCONNECT, PONG: header only
                    break;
            }
            msg.setRemainLength(body.size());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(encodeHeader(msg));
            encodeRemainLength(msg.getRemainLength(), out);
            out.write(body.toByteArray());
            return ByteBuffer.wrap(out.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
