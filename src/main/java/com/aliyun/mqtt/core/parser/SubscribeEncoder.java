/*
 * Encodes a subscribe message into a ByteBuffer. The message ID and, for each topic, its encoded
 * name followed by its QoS byte are buffered separately. Their total size is set as the remaining
 * length before the header and length field, which precede them on the wire, are written.
 */
package com.aliyun.mqtt.core.parser;

import com.aliyun.mqtt.core.message.Message;
import com.aliyun.mqtt.core.message.SubscribeMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * @Title: SubscribeEncoder.java
 * @Package com.aliyun.mqtt.core.parser
 * 
 */
public class SubscribeEncoder extends Encoder {

	@Override
	public ByteBuffer encode(Message msg) {
		ByteArrayOutputStream bao = null;
		ByteArrayOutputStream bao_varheader_payload = null;
		try {
			bao = new ByteArrayOutputStream();
			bao_varheader_payload = new ByteArrayOutputStream();
			SubscribeMessage subscribeMsg = (SubscribeMessage)msg;
			//encode messageID
			encodeMessageID(subscribeMsg.getMessageID(), bao_varheader_payload);
			//encode payload
			List<SubscribeMessage.Topic> topics = subscribeMsg.getTopics();
			for (int i = 0; i < topics.size(); i++) {
				SubscribeMessage.Topic topic = topics.get(i);
				//get topic string
				encodeString(topic.getTopic(), bao_varheader_payload);
				// ByteArrayOutputStream.write(int) keeps only the low eight bits of the QoS value.
				bao_varheader_payload.write(topic.getQos());
			}
			// Must happen before encodeRemainLength reads the value back from the message below.
			subscribeMsg.setRemainLength(bao_varheader_payload.size());
			//encode header
			bao.write(encodeHeader(subscribeMsg));
			//encode remainlength
			encodeRemainLength(subscribeMsg.getRemainLength(), bao);
			//ecode the rest
			bao.write(bao_varheader_payload.toByteArray());
			return ByteBuffer.wrap(bao.toByteArray());
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			try {
				if (bao != null) {
					bao.close();
				}
				if (bao_varheader_payload != null) {
					bao_varheader_payload.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}
		return null;
	}

}
