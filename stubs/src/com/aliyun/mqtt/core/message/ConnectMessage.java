/*
 * Stand-in for the Aliyun MQTT client library (com.aliyun.mqtt), which no registry serves: CONNECT,
 * with the client id, the credentials, the keep-alive seconds and the clean-session flag.
 */
package com.aliyun.mqtt.core.message;

public class ConnectMessage extends Message {
    private final String clientID;
    private final String username;
    private final String password;
    private final short keepAlive;
    private final boolean cleanSession;

    public ConnectMessage(String clientID, String username, String password, short keepAlive, boolean cleanSession) {
        super(Type.CONNECT);
        this.clientID = clientID;
        this.username = username;
        this.password = password;
        this.keepAlive = keepAlive;
        this.cleanSession = cleanSession;
    }

    public String getClientID() {
        return clientID;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public short getKeepAlive() {
        return keepAlive;
    }

    public boolean isCleanSession() {
        return cleanSession;
    }
}
