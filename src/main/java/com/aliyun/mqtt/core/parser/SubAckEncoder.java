/*
 * Builds the wire bytes of a subscribe-acknowledgement message. The message ID and one byte per
 * QoS entry are buffered first, and their size is stored as the message's remaining length. The
 * header, that length and the buffered bytes are then written in order into the returned buffer.
 * Any failure is printed and yields null.
 */
package com.aliyun.mqtt.core.parser;

import com.aliyun.mqtt.core.message.Message;
import com.aliyun.mqtt.core.message.SubAckMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * @Title: SubAckEncoder.java
 * @Package com.aliyun.mqtt.core.parser
 * 
 */
public class SubAckEncoder extends Encoder {

	@Override
	public ByteBuffer encode(Message msg) {
		ByteArrayOutputStream bao = null;
		ByteArrayOutputStream bao_varheader_payload = null;
		try {
			bao = new ByteArrayOutputStream();
			bao_varheader_payload = new ByteArrayOutputStream();
			SubAckMessage subAckMessage = (SubAckMessage) msg;
			//encode messageID
			encodeMessageID(subAckMessage.getMessageID(), bao_varheader_payload);
			//encode payload
			List<Byte> qoss = subAckMessage.getQoss();
			// Each entry is unboxed and written as one byte, so three entries add three bytes
			// after the message ID; a null entry throws, and the catch turns that into a null
			// result.
			byte code;
			for (int i = 0; i < qoss.size(); i++) {
				code = (byte) qoss.get(i);
				bao_varheader_payload.write(code);
			}
			subAckMessage.setRemainLength(bao_varheader_payload.size());
			//encode header
			bao.write(encodeHeader(subAckMessage));
			//encode remainlength
			encodeRemainLength(subAckMessage.getRemainLength(), bao);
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
