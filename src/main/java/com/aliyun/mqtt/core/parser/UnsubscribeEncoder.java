/*
 * Encodes an unsubscribe message into a ByteBuffer in the same two-buffer order as the other
 * encoders. The message ID and each topic string go into a scratch buffer whose size becomes the
 * remaining length. The header, the length and the scratch bytes are then written to the output.
 */
package com.aliyun.mqtt.core.parser;

import com.aliyun.mqtt.core.message.Message;
import com.aliyun.mqtt.core.message.UnsubscribeMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * @Title: UnsubscribeEncoder.java
 * @Package com.aliyun.mqtt.core.parser
 * 
 */
public class UnsubscribeEncoder extends Encoder {

	@Override
	public ByteBuffer encode(Message msg) {
		ByteArrayOutputStream bao = null;
		ByteArrayOutputStream bao_varheader_payload = null;
		try {
			bao = new ByteArrayOutputStream();
			bao_varheader_payload = new ByteArrayOutputStream();
			UnsubscribeMessage unsubscribeMsg = (UnsubscribeMessage) msg;
			//encode messageID
			encodeMessageID(unsubscribeMsg.getMessageID(), bao_varheader_payload);
			//encode payload
			List<String> topics = unsubscribeMsg.getTopics();
			// An empty topic list still encodes the message ID, so the remaining length is just
			// that ID's size.
			for (int i = 0; i < topics.size(); i++) {
				String topic = topics.get(i);
				//get topic string
				encodeString(topic, bao_varheader_payload);
			}
			unsubscribeMsg.setRemainLength(bao_varheader_payload.size());
			//encode header
			bao.write(encodeHeader(unsubscribeMsg));
			//encode remainlength
			encodeRemainLength(unsubscribeMsg.getRemainLength(), bao);
			//ecode the rest
			bao.write(bao_varheader_payload.toByteArray());
			return ByteBuffer.wrap(bao.toByteArray());
		} catch (Throwable e) {
			// Any error, including a cast failure when msg is another message type, is only
			// printed, and the method then returns null.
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
