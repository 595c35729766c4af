/*
 * Stand-in for the Aliyun MQTT client library (com.aliyun.mqtt), which no registry serves: a small
 * MQTT 3.1.1 client over a plain TCP socket. Connecting and sending run on one worker thread,
 * reading on another; QoS 1 publishes complete when their PUBACK arrives. The publish options
 * (isCompress, encrypt) describe the payload the caller already prepared and are not sent.
 * The push broker itself is not rebuilt: without one, connect reports onFailure.
 */
package com.aliyun.mqtt.client;

import com.aliyun.mqtt.client.callback.Callback;
import com.aliyun.mqtt.client.callback.Listener;
import com.aliyun.mqtt.core.message.ConnAckMessage;
import com.aliyun.mqtt.core.message.ConnectMessage;
import com.aliyun.mqtt.core.message.DisconnectMessage;
import com.aliyun.mqtt.core.message.Message;
import com.aliyun.mqtt.core.message.PubAckMessage;
import com.aliyun.mqtt.core.message.PublishMessage;
import com.aliyun.mqtt.core.parser.Decoder;
import com.aliyun.mqtt.core.parser.MessageEncoder;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MQTTClient {
    private static final int CONNECT_TIMEOUT = 10000;

    private String host;
    private int port;
    private String clientID;
    private String username;
    private String password;
    private short keepAlive = 60;
    private Listener listener;

    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private final Map<Integer, Callback<Message>> waitingAcks = new ConcurrentHashMap<Integer, Callback<Message>>();
    private final MessageEncoder encoder = new MessageEncoder();
    private volatile Socket socket;
    private volatile boolean closed = true;
    private int nextMessageID = 1;

    public void setHost(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setKeepAlive(short keepAlive) {
        this.keepAlive = keepAlive;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Opens the connection and sends CONNECT; the callback gets the CONNACK or the failure. */
    public void connect(final boolean cleanSession, final Callback<ConnAckMessage> callback) {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Socket s = new Socket();
                    s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
                    socket = s;
                    closed = false;
                    write(new ConnectMessage(clientID, username, password, keepAlive, cleanSession));
                    startReader(s, callback);
                } catch (Exception e) {
                    close();
                    if (callback != null) {
                        callback.onFailure(e);
                    }
                }
            }
        });
    }

    public void publish(String topic, byte[] payload, JSONObject options, byte qos, boolean retain,
            Callback<Message> callback) {
        PublishMessage msg = new PublishMessage(topic, payload);
        msg.setQos(qos);
        msg.setRetain(retain);
        addSendMessage(msg, callback);
    }

    /** Sends msg; a QoS 1 publish succeeds with its PUBACK, anything else once written. */
    public void addSendMessage(final Message msg, final Callback<Message> callback) {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (closed) {
                        throw new IOException("not connected");
                    }
                    boolean waitAck = msg instanceof PublishMessage && msg.getQos() > 0;
                    if (waitAck) {
                        msg.setMessageID(nextMessageID);
                        nextMessageID = nextMessageID % 65535 + 1;
                        if (callback != null) {
                            waitingAcks.put(msg.getMessageID(), callback);
                        }
                    }
                    write(msg);
                    if (!waitAck && callback != null) {
                        callback.onSuccess(msg);
                    }
                } catch (Exception e) {
                    waitingAcks.remove(msg.getMessageID());
                    if (callback != null) {
                        callback.onFailure(e);
                    }
                }
            }
        });
    }

    public boolean closed() {
        return closed;
    }

    /** Says goodbye to the broker (DISCONNECT), then closes. */
    public void disconnect() {
        addSendMessage(new DisconnectMessage(), new Callback<Message>() {
            @Override
            public void onSuccess(Message value) {
                close();
            }

            @Override
            public void onFailure(Throwable value) {
                close();
            }
        });
    }

    public void close() {
        closed = true;
        Socket s = socket;
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    private void write(Message msg) throws IOException {
        Socket s = socket;
        if (s == null) {
            throw new IOException("not connected");
        }
        ByteBuffer buffer = encoder.encode(msg);
        OutputStream out = s.getOutputStream();
        out.write(buffer.array(), buffer.position(), buffer.remaining());
        out.flush();
    }

    private void startReader(final Socket s, final Callback<ConnAckMessage> connectCallback) {
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                Decoder decoder = new Decoder();
                boolean connected = false;
                try {
                    InputStream in = s.getInputStream();
                    Message msg;
                    while ((msg = decoder.decode(in)) != null) {
                        connected |= dispatch(msg, connectCallback);
                    }
                } catch (IOException e) {
                    // the connection ended
                }
                boolean wasOpen = socket == s;
                if (wasOpen) {
                    close();
                }
                for (Callback<Message> cb : waitingAcks.values()) {
                    cb.onFailure(new IOException("connection lost"));
                }
                waitingAcks.clear();
                if (!connected && connectCallback != null) {
                    connectCallback.onFailure(new IOException("connection closed before CONNACK"));
                } else if (connected && listener != null) {
                    listener.onDisconnected();
                }
            }
        }, "MQTTClient-reader");
        reader.setDaemon(true);
        reader.start();
    }

    /** Returns true when msg is an accepted CONNACK. */
    private boolean dispatch(Message msg, Callback<ConnAckMessage> connectCallback) {
        switch (msg.getType()) {
            case CONNACK:
                ConnAckMessage ack = (ConnAckMessage) msg;
                if (connectCallback != null) {
                    connectCallback.onSuccess(ack);
                }
                if (ack.getAck() == 0 && listener != null) {
                    listener.onConnected();
                }
                return ack.getAck() == 0;
            case PUBACK:
                Callback<Message> cb = waitingAcks.remove(msg.getMessageID());
                if (cb != null) {
                    cb.onSuccess(msg);
                }
                break;
            case PUBLISH:
                if (msg.getQos() > 0) {
                    PubAckMessage puback = new PubAckMessage();
                    puback.setMessageID(msg.getMessageID());
                    addSendMessage(puback, null);
                }
                if (listener != null) {
                    listener.onPublish((PublishMessage) msg);
                }
                break;
            case PINGREQ:
                if (listener != null) {
                    listener.onPingReq(msg);
                }
                break;
            case PINGRESP:
            case PONG:
                if (listener != null) {
                    listener.onPingResp(msg);
                }
                break;
            default:
                break;
        }
        return false;
    }
}
