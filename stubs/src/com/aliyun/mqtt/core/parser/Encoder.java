/*
 * Stand-in for the Aliyun MQTT client library (com.aliyun.mqtt), which no registry serves: the
 * base of the message encoders, with the MQTT wire pieces they share (fixed header byte,
 * variable-length remaining length, 2-byte message id, length-prefixed UTF-8 string).
 */
package com.aliyun.mqtt.core.parser;

import com.aliyun.mqtt.core.message.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public abstract class Encoder {

    public abstract ByteBuffer encode(Message msg);

    public byte[] encodeHeader(Message msg) {
        int b = (msg.getType().getValue() << 4) | (msg.isDup() ? 0x08 : 0) | ((msg.getQos() & 0x03) << 1)
                | (msg.isRetain() ? 0x01 : 0);
        return new byte[] {(byte) b};
    }

    public void encodeRemainLength(int length, ByteArrayOutputStream out) {
        do {
            int digit = length % 128;
            length /= 128;
            out.write(length > 0 ? digit | 0x80 : digit);
        } while (length > 0);
    }

    public void encodeMessageID(int messageID, ByteArrayOutputStream out) {
        out.write((messageID >> 8) & 0xFF);
        out.write(messageID & 0xFF);
    }

    public void encodeString(String str, ByteArrayOutputStream out) throws IOException {
        byte[] bytes = str.getBytes("UTF-8");
        out.write((bytes.length >> 8) & 0xFF);
        out.write(bytes.length & 0xFF);
        out.write(bytes);
    }
}
