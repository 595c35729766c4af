/*
 * Stand-in for the Aliyun MQTT client library (com.aliyun.mqtt), which no registry serves: reads
 * one message from a stream (fixed header, remaining length, then the body of CONNACK, PUBLISH,
 * PUBACK, SUBACK or a header-only type). Returns null at the end of the stream.
 */
package com.aliyun.mqtt.core.parser;

import com.aliyun.mqtt.core.message.ConnAckMessage;
import com.aliyun.mqtt.core.message.Message;
import com.aliyun.mqtt.core.message.PingReqMessage;
import com.aliyun.mqtt.core.message.PingRespMessage;
import com.aliyun.mqtt.core.message.PongMessage;
import com.aliyun.mqtt.core.message.PubAckMessage;
import com.aliyun.mqtt.core.message.PublishMessage;
import com.aliyun.mqtt.core.message.SubAckMessage;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class Decoder {

    public Message decode(InputStream stream) throws IOException {
        DataInputStream in = new DataInputStream(stream);
        int header = in.read();
        if (header < 0) {
            return null;
        }
        int length = 0;
        int multiplier = 1;
        int digit;
        do {
            digit = in.readUnsignedByte();
            length += (digit & 0x7F) * multiplier;
            multiplier *= 128;
        } while ((digit & 0x80) != 0);
        byte[] body = new byte[length];
        in.readFully(body);

        Message msg;
        Message.Type type = Message.Type.valueOf((header >> 4) & 0x0F);
        byte qos = (byte) ((header >> 1) & 0x03);
        switch (type) {
            case CONNACK:
                ConnAckMessage connAck = new ConnAckMessage();
                connAck.setAck(body.length > 1 ? body[1] : -1);
                msg = connAck;
                break;
            case PUBLISH:
                int topicLength = ((body[0] & 0xFF) << 8) | (body[1] & 0xFF);
                String topic = new String(body, 2, topicLength, "UTF-8");
                int pos = 2 + topicLength;
                int id = 0;
                if (qos > 0) {
                    id = ((body[pos] & 0xFF) << 8) | (body[pos + 1] & 0xFF);
                    pos += 2;
                }
                msg = new PublishMessage(topic, Arrays.copyOfRange(body, pos, body.length));
                msg.setMessageID(id);
                break;
            case PUBACK:
                msg = new PubAckMessage();
                msg.setMessageID(messageId(body));
                break;
            case SUBACK:
                SubAckMessage subAck = new SubAckMessage();
                subAck.setMessageID(messageId(body));
                for (int i = 2; i < body.length; i++) {
                    subAck.getQoss().add(body[i]);
                }
                msg = subAck;
                break;
            case PINGREQ:
                msg = new PingReqMessage();
                break;
            case PINGRESP:
                msg = new PingRespMessage();
                break;
            case PONG:
                msg = new PongMessage();
                break;
            default:
                throw new IOException("unexpected message from the broker: " + type);
        }
        msg.setQos(qos);
        msg.setDup((header & 0x08) != 0);
        msg.setRetain((header & 0x01) != 0);
        msg.setRemainLength(length);
        return msg;
    }

    private static int messageId(byte[] body) throws EOFException {
        if (body.length < 2) {
            throw new EOFException("message id missing");
        }
        return ((body[0] & 0xFF) << 8) | (body[1] & 0xFF);
    }
}
