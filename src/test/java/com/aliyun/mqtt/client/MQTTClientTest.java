/*
 * Plays the broker inside the test. A ServerSocket on a free local port accepts the client, and
 * the test reads the client's frames and writes hand-built replies byte by byte. Every client
 * callback pushes onto one queue, so each poll checks both which event came and that it came in
 * order, waiting up to five seconds. The first test checks the encoder on its own, without a
 * socket.
 */
package com.aliyun.mqtt.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aliyun.mqtt.client.callback.Callback;
import com.aliyun.mqtt.client.callback.Listener;
import com.aliyun.mqtt.core.message.ConnAckMessage;
import com.aliyun.mqtt.core.message.Message;
import com.aliyun.mqtt.core.message.PublishMessage;
import com.aliyun.mqtt.core.message.SubscribeMessage;
import com.aliyun.mqtt.core.parser.SubscribeEncoder;

import org.junit.Test;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** The push connection's MQTT wire: the bundled SUBSCRIBE encoder, and connect / QoS 1 publish / incoming publish. */
public class MQTTClientTest {

    @Test
    public void subscribeEncoderWritesTheMqttFrame() {
        SubscribeMessage msg = new SubscribeMessage();
        msg.setMessageID(10);
        msg.getTopics().add(new SubscribeMessage.Topic("a/b", (byte) 1));
        ByteBuffer buf = new SubscribeEncoder().encode(msg);
        // The encoder's buffer may be larger than the frame, so only the bytes from position to
        // limit are compared.
        byte[] bytes = Arrays.copyOfRange(buf.array(), buf.position(), buf.limit());
        // The first two bytes are the header and the length 8. Then come id 10 as two bytes, the
        // topic a/b with its two-byte length 3, and the QoS 1 the topic was added with.
        assertArrayEquals(new byte[] {(byte) 0x82, 8, 0, 10, 0, 3, 'a', '/', 'b', 1}, bytes);
    }

    /** Reads one frame: [header, body...]. */
    private static byte[] readFrame(DataInputStream in) throws Exception {
        int header = in.readUnsignedByte();
        int length = in.readUnsignedByte(); // frames here are short
        // The result holds the header followed by the body, without the length byte, so index 1 is
        // the first body byte.
        byte[] frame = new byte[length + 1];
        frame[0] = (byte) header;
        in.readFully(frame, 1, length);
        return frame;
    }

    @Test
    public void connectsPublishesWithAckAndReceivesPushes() throws Exception {
        // A single queue for all events makes the order of callbacks part of every assertion.
        final BlockingQueue<Object> events = new ArrayBlockingQueue<>(10);
        // Port 0 lets the system pick a free port. A backlog of 1 is enough because only one
        // client connects, and that connection waits in the backlog until accept is called.
        try (ServerSocket broker = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            MQTTClient client = new MQTTClient();
            client.setHost("127.0.0.1", broker.getLocalPort());
            client.setClientID("c1");
            client.setUsername("u");
            client.setPassword("p");
            client.setListener(new Listener() {
                public void onConnected() { events.add("connected"); }
                public void onDisconnected() { events.add("disconnected"); }
                public void onPublish(PublishMessage msg) { events.add(msg); }
                public void onPingResp(Message msg) { }
                public void onPingReq(Message msg) { }
            });
            client.connect(true, new Callback<ConnAckMessage>() {
                public void onSuccess(ConnAckMessage v) { events.add("ack" + v.getAck()); }
                public void onFailure(Throwable e) { events.add(e); }
            });
            Socket s = broker.accept();
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            byte[] connect = readFrame(in);
            // The header byte must be CONNECT, and the flags at body offset 7 carry the options
            // the client was given.
            assertEquals(0x10, connect[0] & 0xFF);
            assertEquals(0xC2, connect[8] & 0xFF); // user + password + clean session
            // The reply's last byte, 0, is the value the callback reports as ack0.
            out.write(new byte[] {0x20, 2, 0, 0});
            // The connect callback's ack must arrive before the listener's onConnected.
            assertEquals("ack0", events.poll(5, TimeUnit.SECONDS));
            assertEquals("connected", events.poll(5, TimeUnit.SECONDS));

            client.publish("UpstreamMessage", new byte[] {7}, null, (byte) 1, false, new Callback<Message>() {
                public void onSuccess(Message v) { events.add("puback" + v.getMessageID()); }
                public void onFailure(Throwable e) { events.add(e); }
            });
            byte[] publish = readFrame(in);
            // The header must be PUBLISH with QoS 1, matching the qos argument of the publish
            // call.
            assertEquals(0x32, publish[0] & 0xFF);
            int n = publish.length; // ..., id hi, id lo, payload 7
            // The payload is the single byte 7, so the two bytes before it are the message id the
            // client chose. The id is read back rather than assumed.
            int id = (publish[n - 3] & 0xFF) << 8 | publish[n - 2] & 0xFF;
            assertTrue(events.isEmpty()); // not done before its PUBACK
            // Echoing the same two id bytes must complete the pending publish, and the callback
            // reports that id.
            out.write(new byte[] {0x40, 2, publish[n - 3], publish[n - 2]});
            assertEquals("puback" + id, events.poll(5, TimeUnit.SECONDS));

            // The body is the topic length 0 1, the topic t, then the payload hi, matching the
            // asserts below.
            out.write(new byte[] {0x30, 5, 0, 1, 't', 'h', 'i'});
            PublishMessage pushed = (PublishMessage) events.poll(5, TimeUnit.SECONDS);
            assertEquals("t", pushed.getTopic());
            assertArrayEquals("hi".getBytes(), pushed.getPayload());

            // Closing the broker side must reach the listener as onDisconnected and leave the
            // client marked closed.
            s.close();
            assertEquals("disconnected", events.poll(5, TimeUnit.SECONDS));
            assertTrue(client.closed());
        }
    }
}
