/*
 * Keeps one shared MQTT connection to the push server alive and exchanges messages over it. It
 * finds a server host and port from a cache file or an HTTP lookup, and takes a keepalive value
 * from the heartbeat algorithm. It then opens the connection and reacts to connect, disconnect,
 * ping and publish events. All connection state lives in static LoginStatus fields that other
 * classes share, so setHostInfo must run before connectInit, and connectInit needs the
 * credentials, networkType, sim and the heartbeat algorithm set first. Outgoing requests are built
 * as JSON, compressed and published on "__BROADCAST__" or "UpstreamMessage". Results go back
 * through MessageResult callbacks and through status broadcasts to apps.
 */
package com.yunos.baseservice.cmns_client.client;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.RemoteException;
import android.util.Log;

import com.aliyun.mqtt.client.MQTTClient;
import com.aliyun.mqtt.client.callback.Callback;
import com.aliyun.mqtt.client.callback.Listener;
import com.aliyun.mqtt.core.message.ConnAckMessage;
import com.aliyun.mqtt.core.message.Message;
import com.aliyun.mqtt.core.message.PingReqMessage;
import com.aliyun.mqtt.core.message.PingRespMessage;
import com.aliyun.mqtt.core.message.PongMessage;
import com.aliyun.mqtt.core.message.PubAckMessage;
import com.aliyun.mqtt.core.message.PublishMessage;
import com.yunos.baseservice.cmns_client.cache.FileCache;
import com.yunos.baseservice.cmns_client.config.Config;
import com.yunos.baseservice.cmns_client.heartbeat.HeartBeatAlgorithm;
import com.yunos.baseservice.cmns_client.message.MessageHandler;
import com.yunos.baseservice.cmns_client.sdk.MessageResult;
import com.yunos.baseservice.cmns_client.utils.NetworkType;
import com.yunos.baseservice.cmns_client.utils.SystemTools;
import com.yunos.baseservice.cmns_client.utils.ZLibUtils;

import java.io.IOException;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MqttClient {
    /**
     * A null host and a port of 0 mean no server is known yet, and connectInit refuses to connect
     * until both are set; the four credentials come from setAuth or the setters.
     */
    private String host = null,clientId,username,password,secretKey;
    private int port = 0;
    /**
     * Holds the keepalive from the last keepAlive() call; the connection gets this value plus 300,
     * while the heartbeat and push alarm get it unchanged.
     */
    private short keepalive;
    private String TAG = LoginStatus.TAG;
    private HeartBeatAlgorithm mHeartBeat;
    private EventsHandler mEventsHandler;
    /**
     * Holds the values last reported in user info; they start empty rather than null so the equals
     * checks in getUserInfo work even before any full report.
     */
    private String mLanguage = "",mTerminal = "",mRom = "",mNetworkType = "",mFotaParam = "";
    private Context mContext;
    private JSONObject mLocation = null;
    
    /**
     * networkType is the input to the heartbeat lookup, and heartNetworktype is the type that
     * lookup returns, which is what the heartbeat is started with.
     */
    private String networkType;
    private String heartNetworktype;
    /**
     * Holds the SIM value for the heartbeat lookup; 0 counts as unset and is replaced inside
     * keepAlive.
     */
    private int sim;
    
    public EventsHandler getEventsHandler() {
        return mEventsHandler;
    }

    public void setEventsHandler(EventsHandler mEventsHandler) {
        this.mEventsHandler = mEventsHandler;
    }

    public String getHeartNetworktype() {
        return heartNetworktype;
    }

    public void setHeartNetworktype(String heartNetworktype) {
        this.heartNetworktype = heartNetworktype;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
    
    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }
    
    /**
     * Not a plain getter: it reruns keepAlive() first, so every call queries mHeartBeat and may
     * overwrite keepalive and heartNetworktype before returning.
     */
    public short getKeepalive() {
        keepAlive();
        return keepalive;
    }

    public String getNetworkType() {
        return networkType;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public int getSim() {
        return sim;
    }

    public void setSim(int sim) {
        this.sim = sim;
    }
    
    public HeartBeatAlgorithm getHeartBeat() {
        return mHeartBeat;
    }

    public void setHeartBeat(HeartBeatAlgorithm mHeartBeat) {
        this.mHeartBeat = mHeartBeat;
    }

    public MqttClient(Context context) {
        mContext = context;
    }
    
    /**
     * Reads the credentials in a fixed order, and a missing key throws at that point; for example,
     * without "clientId" the username and password are updated while clientId and secretKey keep
     * their old values.
     */
    public void setAuth(JSONObject auth) {
        try {
            username = auth.getString("username");
            password = auth.getString("password");
            clientId = auth.getString("clientId");
            secretKey = auth.getString("secretKey");
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Sets up and starts the shared connection: an existing connection object is closed if still
     * open and then reused, otherwise a new one is created, so LoginStatus.connection is non-null
     * after any run with a known host.
     */
    public void connectInit() {
        if(host != null && port != 0) {
            if (LoginStatus.connection != null) {
                if(!LoginStatus.connection.closed()) {
                    SystemTools.DebugLog("CloseClient when connectInit");
                    LoginStatus.connection.close();
                }
            } else {
                LoginStatus.connection = new MQTTClient();
            }
            
            LoginStatus.connection.setHost(host, port);
            LoginStatus.connection.setClientID(clientId);
            LoginStatus.connection.setUsername(username);
            LoginStatus.connection.setPassword(password);
            
            // getKeepalive() must run before mHeartBeat.start, because it refreshes the keepalive
            // field that start reads; with a lookup result of 270, the connection gets 570 and the
            // heartbeat gets 270.
            LoginStatus.connection.setKeepAlive((short) (getKeepalive() + 300));
            SystemTools.DebugLog("**********heartBeat start*************");
            mHeartBeat.start(clientId, keepalive, heartNetworktype);
            // connectCount goes up in onConnected and down in onDisconnected, so a listener and a
            // connect attempt are only started when no connection is counted as live; otherwise
            // only connectingNow is cleared.
            if (LoginStatus.connectCount < 1) {
                connectListener();
                connectStart();
            } else {
                SystemTools.DebugLog("connection count = "+LoginStatus.connectCount +", don't start to connect ");
                LoginStatus.connectingNow = false;
            }
        } else {
            // Both connecting flags are cleared when no server is known, so a later attempt is not
            // blocked by a stale in-progress state.
            SystemTools.userDebugLog("Error host and port, maybe network is unreachable");
            LoginStatus.isConnecting = false;
            LoginStatus.connectingNow = false;
        }
        
    }
    
    public void connectListener() {

        // The listener is re-set on the reused connection object before every connect, and its
        // callbacks keep the shared LoginStatus flags, the push alarm and the heartbeat in step
        // with the link state.
        LoginStatus.connection.setListener(new Listener() {
            @Override
            public void onDisconnected() {
                // On loss of the link, the status flags are reset and connectFirst is set before
                // anything else, so any other code reading LoginStatus sees the link as down.
                LoginStatus.isConnected = false;
                LoginStatus.isLogin = false;
                LoginStatus.connectFirst = true;
                LoginStatus.connectCount--;
                SystemTools.userDebugLog("Sorry!!!onDisconnected,connectCount is "+LoginStatus.connectCount);
                
                if(mHeartBeat != null) {
                    // Ends the heartbeat with the disconnect time; note that end receives
                    // networkType while start was given heartNetworktype.
                    mHeartBeat.end(System.currentTimeMillis(), clientId, keepalive, networkType);
                } else {
                    SystemTools.DebugLog("mHeartBeatAlgorithm is null");
                }
                LoginStatus.isConnecting = false;
                SystemTools.cancelPushAlarm(mContext);
                sendConnectedBroadcast(1);
                
                // A reconnect is requested here only when the network is available; with no
                // network, nothing more is done in this callback.
                if(SystemTools.isNetworkAvailable(mContext)) {
                    SystemTools.DebugLog("startToConnect when onDisconnected");
                    mEventsHandler.startToConnect();
                }
            }
            
            @Override
            public void onConnected() {
                // Pending retries are stopped first, then the link is marked connected and the
                // push alarm is armed with the unadjusted keepalive.
                mEventsHandler.stopRetry();
                LoginStatus.isConnected = true;
                LoginStatus.connectCount++;
                SystemTools.startPushAlarm(mContext,keepalive);
                // A connectType of 0 counts as connected but not logged in; any other value counts
                // as logged in.
                if(LoginStatus.connectType == 0) {
                    LoginStatus.isLogin = false;
                } else {
                    LoginStatus.isLogin = true;
                }
                LoginStatus.failedCount = 0;
                SystemTools.userDebugLog("Congratulation!!!onConnected, ,connectCount is "+LoginStatus.connectCount);
                SystemTools.DebugLog("Login connectType == " + LoginStatus.connectType);
                SystemTools.DebugLog("LoginStatus.isLogin == " + LoginStatus.isLogin);
                SystemTools.DebugLog("LoginStatus.isConnected == " + LoginStatus.isConnected);
                
                // The first publish after every connect is user info, and getUserInfo decides
                // whether it carries all fields or only the changed ones.
                sendUserInfo(getUserInfo(),true);
                
                // Only when no device token is held yet, the token is read from the "devtok.cache"
                // file; if the file gives null or an empty value, a token request is published
                // instead.
                if (LoginStatus.deviceToken == null) {
                    FileCache devTokCacheFile = new FileCache("devtok.cache", -1L);
                    Log.i(TAG,"dev tok cache file created");
                    String devTok = devTokCacheFile.get();
                    if(devTok != null && !"".equals(devTok)) {
                        LoginStatus.deviceToken = devTok;
                    } else {
                        genDeviceToken();
                    }
                }
                // Status 0 is broadcast only after the user info and token requests have been
                // issued.
                sendConnectedBroadcast(0);
            }
            
            @Override
            public void onPublish(final PublishMessage offMsg) {
                 // The handler is created and not kept, so any handling of the incoming publish
                 // happens inside its constructor, which also receives secretKey.
                 new MessageHandler(offMsg, mContext, secretKey);
            }
            
            @Override
            public void onPingResp(Message msg) {
                SystemTools.DebugLog("!!!Receive pingresp!!!");
                // A ping response cancels the pending probe timeout and clears the field, so the
                // next probe starts from no timeout.
                if (null != LoginStatus.probeTimeOut) {
                    SystemTools.DebugLog("probeTimeOut cancel");
                    LoginStatus.probeTimeOut.cancel();
                    LoginStatus.probeTimeOut = null;
                }  
            }
            
            @Override
            public void onPingReq(Message msg) {
                SystemTools.DebugLog("!!!Receive pingreq!!!");
                // A ping from the server is answered with a ping response on the same connection.
                LoginStatus.connection.addSendMessage(new PingRespMessage(), null);
            }
        });
    }

    public void connectStart() {
        
        // Success state is set by the listener's onConnected; this callback only handles transport
        // failure and a refused connect.
        LoginStatus.connection.connect(false, new Callback<ConnAckMessage>() { 
            
            @Override
            public void onFailure(Throwable value) {        //link fail
                // On a transport failure the link is marked down, the alarm is cancelled and a
                // retry is requested; no status broadcast is sent on this path.
                LoginStatus.isConnected = false;
                LoginStatus.connectingNow = false;
                SystemTools.cancelPushAlarm(mContext);
                SystemTools.DebugLog("Sorry, connection failure:" + value.getMessage());
                mEventsHandler.retry();
            }
            
            @Override
            public void onSuccess(ConnAckMessage v) {
                // connectingNow is cleared for every ack; with return code 0 nothing else happens
                // here.
                LoginStatus.connectingNow = false;
                byte returnCode = v.getAck();
                SystemTools.userDebugLog("returnCode:" + returnCode);
                // Non-zero codes: 5 clears the token cache and AccountToken and broadcasts 2,
                // then, since 5 is not 4, also broadcasts 1. Code 4 clears the session cache and
                // retries without any broadcast. Any other non-zero code broadcasts 1 only.
                if (returnCode != 0) {
                    LoginStatus.isConnected = false;
                    SystemTools.cancelPushAlarm(mContext);
                    if(returnCode == 5 ) {
                        SystemTools.DebugLog("clear tokenCache");
                        mEventsHandler.clearTokenCache();
                        LoginStatus.AccountToken = "";
                        sendConnectedBroadcast(2);
                    }

                    if(returnCode == 4) {
                        SystemTools.DebugLog("clear session and start to retry");
                        mEventsHandler.clearSessionCache();
                        mEventsHandler.retry();
                    } else {
                        sendConnectedBroadcast(1);
                    }
                }
            }
        });
    }
    
    /**
     * Sends the "com.yunos.cmns.ConnectStatus" action with an int "status" extra: 0 after a
     * connect, 1 on disconnect or refusal, and 2 on the token-clearing refusal path. Failures are
     * only logged, so callers continue.
     */
    public void sendConnectedBroadcast(int status){
        try{
            Intent myIntent = new Intent();
            myIntent.setAction("com.yunos.cmns.ConnectStatus");
            myIntent.putExtra("status", status);
            SystemTools.DebugLog("sendBroadcast to app, status:" + status);
            mContext.sendBroadcast(myIntent);
        } catch (Exception e) {
            Log.e(TAG, "sendBroadcastToApp error, " + e);
        }
    }
    
    /**
     * User info is the only payload here that goes through ZLibUtils.encrypt with secretKey, and
     * the only one whose options carry an "encrypt" entry next to "isCompress".
     */
    public void sendUserInfo(JSONObject userInfo,boolean isSubscribe) {
        byte[] infoByte = packageUserInfo(userInfo);
        JSONObject obj = new JSONObject();
        try {
            obj.put("isCompress",true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // A JSONException from this put is dropped without logging, which leaves obj with only
            // "isCompress".
            obj.put("encrypt",(byte)0x40);
        } catch (JSONException e1) {
        }
        // The publish result is only logged, and nothing retries a failed user info send.
        LoginStatus.connection.publish("__BROADCAST__",infoByte,obj,(byte) 1, false, new Callback<Message>() {

                @Override
                public void onSuccess(Message v) {
                    SystemTools.DebugLog("publish sendUserInfo topics success");
                }

                @Override
                public void onFailure(Throwable value) {
                    SystemTools.DebugLog("publish sendUserInfo topics failed, error:"+value.getMessage());
                }
            });
    }
    
    /**
     * Forwards msgId to a target named by kp. The payload copies "fingerprint" and "packageName"
     * from jsonInfo and adds kp, action "forward" and msgId as "dat". If either copied key is
     * missing, building stops at that key and a shorter payload is still published.
     */
    public void sendMessageByKp(JSONObject jsonInfo, final String msgId, String kp,
            final MessageResult msgResult) {

        byte[] infoByte = packageInfoByKp(jsonInfo, msgId, kp);
        JSONObject obj = new JSONObject();
        try {
            obj.put("isCompress",true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LoginStatus.connection.publish("UpstreamMessage", infoByte, obj,(byte) 1,
                    false, new Callback<Message>() {

                        @Override
                        public void onSuccess(Message v) {
                            SystemTools.DebugLog("publish sendMessageByKp topics success");
                            try {
                                // The id reported to msgResult is the ack's message id, not msgId;
                                // if the ack is not a PubAckMessage, the cast throws into the
                                // generic catch, which only logs, so msgResult gets neither a
                                // success nor an error.
                                PubAckMessage pv = (PubAckMessage) v;
                                if (msgResult != null) {
                                    msgResult.sendSuccess(pv.getMessageID());
                                }
                            } catch (RemoteException e) {
                                SystemTools.DebugLog(e.getMessage());
                            } catch (Exception e) {
                                SystemTools.DebugLog(e.getMessage());
                            }
                        }

                        @Override
                        public void onFailure(Throwable value) {
                            SystemTools.DebugLog("publish sendMessageByKp topics failed, error:"
                            + value.getMessage());
                            // On failure, msgResult gets "Sending Error:" followed by the failure
                            // message; a RemoteException from that report is only logged.
                            try {
                                if (msgResult != null) {
                                    msgResult.sendError("Sending Error:" + value.getMessage());
                                }
                            } catch (RemoteException e) {
                                SystemTools.DebugLog(e.getMessage());
                            }
                        }
                    });
    }

    /**
     * Works like sendMessageByKp, except that the target is named by a "deviceToken" field instead
     * of "kp"; success and error reporting are the same.
     */
    public void sendMessageByToken(JSONObject jsonInfo, final String msgId, String deviceToken,
            final MessageResult msgResult) {

        byte[] infoByte = packageInfoByToken(jsonInfo, msgId, deviceToken);
        JSONObject obj = new JSONObject();
        try {
            obj.put("isCompress",true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LoginStatus.connection.publish("UpstreamMessage",infoByte,obj,(byte) 1,false,new Callback<Message>() {

                        @Override
                        public void onSuccess(Message v) {
                            SystemTools.DebugLog("publish sendMessageByToken topics success");
                            try {
                                PubAckMessage pv = (PubAckMessage) v;
                                if (msgResult != null) {
                                    msgResult.sendSuccess(pv.getMessageID());
                                }
                            } catch (RemoteException e) {
                                SystemTools.DebugLog(e.getMessage());
                            } catch (Exception e) {
                                SystemTools.DebugLog(e.getMessage());
                            }
                        }

                        @Override
                        public void onFailure(Throwable value) {
                            SystemTools.DebugLog("publish sendMessageByToken topics failed, error:"
                            + value.getMessage());
                            try {
                                if (msgResult != null) {
                                    msgResult.sendError("Sending Error:" + value.getMessage());
                                }
                            } catch (RemoteException e) {
                                SystemTools.DebugLog(e.getMessage());
                            }
                        }
                    });
    }
    
    /**
     * Works like sendMessageByKp, except that the caller's action replaces "forward" and no target
     * field is added.
     */
    public void sendAppData(JSONObject jsonInfo, final String msgId, String action,
            final MessageResult msgResult) {

        byte[] infoByte = packageAppData(jsonInfo, msgId, action);
        JSONObject obj = new JSONObject();
        try {
            obj.put("isCompress",true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LoginStatus.connection.publish("UpstreamMessage",infoByte,obj,(byte) 1,false,new Callback<Message>() {

                        @Override
                        public void onSuccess(Message v) {
                            SystemTools.DebugLog("publish sendAppData topics success");
                            try {
                                PubAckMessage pv = (PubAckMessage) v;
                                if (msgResult != null) {
                                    msgResult.sendSuccess(pv.getMessageID());
                                }
                            } catch (RemoteException e) {
                                SystemTools.DebugLog(e.getMessage());
                            } catch (Exception e) {
                                SystemTools.DebugLog(e.getMessage());
                            }
                        }

                        @Override
                        public void onFailure(Throwable value) {
                            SystemTools.DebugLog("publish sendAppData topics failed, error:"
                            + value.getMessage());
                            try {
                                if (msgResult != null) {
                                    msgResult.sendError("Sending Error:" + value.getMessage());
                                }
                            } catch (RemoteException e) {
                                SystemTools.DebugLog(e.getMessage());
                            }
                        }
                    });
    }
    
    /**
     * Publishes a deleteUser request on "__BROADCAST__", compressed but not encrypted, with the
     * outcome only logged.
     */
    public void sendUserDelete() {

        byte[] infoByte = packageDeleteUser();
        JSONObject obj = new JSONObject();
        try {
            obj.put("isCompress",true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LoginStatus.connection.publish("__BROADCAST__", infoByte, obj,(byte) 1,false, new Callback<Message>() {

                        @Override
                        public void onSuccess(Message v) {
                            SystemTools.DebugLog("publish deleteUser topics success");
                        }

                        @Override
                        public void onFailure(Throwable value) {
                            SystemTools.DebugLog("publish deleteUser topics failed, error:"
                            + value.getMessage());
                        }
                    });

    }
    
    /**
     * Asks for a device token by publishing a compressed, unencrypted genDeviceToken request on
     * "__BROADCAST__". It needs LoginStatus.connection to exist, which holds when onConnected
     * calls it.
     */
    public void genDeviceToken() {
        JSONObject msgObj = new JSONObject();
        try {
            msgObj.put("pro", "CMTP1.0");
            msgObj.put("act", "genDeviceToken");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SystemTools.DebugLog("genDeviceToken:" + msgObj.toString());
        
        byte[] infoByte = ZLibUtils.compress(msgObj.toString().getBytes());
        JSONObject obj = new JSONObject();
        try {
            obj.put("isCompress",true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LoginStatus.connection.publish("__BROADCAST__", infoByte, obj,(byte) 1,false, new Callback<Message>() {

                        @Override
                        public void onSuccess(Message v) {
                            SystemTools.DebugLog("genDeviceToken:  success");
                        }

                        @Override
                        public void onFailure(Throwable value) {
                            SystemTools.DebugLog("genDeviceToken:"+ value.getMessage());
                        }
                    });

    }
    
    /**
     * Queries mHeartBeat with networkType lowercased (for example "WIFI" becomes "wifi") and with
     * the SIM value, where 0 is replaced by 46000. The reply's "networkType" and "keepalive" are
     * then stored in that order.
     */
    public void keepAlive() {
        JSONObject heartResult;
        String type = networkType;
        int sim = this.sim;
        if (sim == 0) {
            sim = 46000;
        }
        heartResult = mHeartBeat.getKeepalive(type.toLowerCase(), sim);
        try {
            // If "networkType" is read but "keepalive" is missing, heartNetworktype is already
            // updated while keepalive keeps its previous value; the error is only logged.
            heartNetworktype = heartResult.getString("networkType");
            keepalive = (short) heartResult.getInt("keepalive");
            SystemTools.DebugLog("networkType:" + heartNetworktype + ",keeplive:" + keepalive + ",sim:" + sim);
        } catch (JSONException e) {
            Log.e(TAG, "keepalive error:", e);
        }

    }
    
    /**
     * Does nothing when no connection exists and drops any send exception, so the caller never
     * learns whether the pong went out.
     */
    public void sendPong() {

        if (null != LoginStatus.connection) {
            try {
                LoginStatus.connection.addSendMessage(new PongMessage(), null);
            } catch (Exception e) {

            }
        }
    }
    
    /**
     * Same guard as sendPong: with no connection nothing is queued, and send errors are dropped.
     */
    public void sendPingReq() {

        if (null != LoginStatus.connection) {
            try {
                LoginStatus.connection.addSendMessage(new PingReqMessage(), null);
            } catch (Exception e) {

            }
        }
    }
    
    /**
     * Resolves the server address. A valid cache entry must split on ":" into exactly two parts,
     * for example "h:8000" gives host h and port 8000. Any other shape leaves host and port
     * unchanged.
     */
    public void setHostInfo() {
        FileCache wsipCacheFile = new FileCache(UserAuthen.IP_CACHE, UserAuthen.IP_CACHE_EXPIRED);
        if(wsipCacheFile.valid()){
            String[] wsip = wsipCacheFile.get().split(":");    
            SystemTools.DebugLog("use ip cache");
            if(wsip.length ==2){
                host = wsip[0];
                port = Integer.parseInt(wsip[1]);
                SystemTools.userDebugLog("ws location = " + host + ":" + port);
            } else {
                SystemTools.userDebugLog("ws host cache error");
            }
        } else {
        // send http request to get ip address and port number
        try {
            // This HTTP lookup runs only when the cache is missing or expired; execute blocks the
            // calling thread, with connect and read each limited to 5000 ms.
            HttpGet httpRequest = new HttpGet("http://" + Config.HostName + ":80");
            httpRequest.setHeader("Host","cmns.service.example");
            BasicHttpParams httpParams = new BasicHttpParams();
            // 设置连接超时和Socket超时
            HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
            HttpConnectionParams.setSoTimeout(httpParams, 5000);
            DefaultHttpClient client = new DefaultHttpClient(httpParams);

            HttpResponse httpResponse = client.execute(httpRequest);
            // 若状态码为200
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String hostInfo = EntityUtils.toString(httpResponse.getEntity());
                SystemTools.userDebugLog("hostInfo from server: " + hostInfo);
                JSONArray jsonArray;
                try {
                    String[] ws_server;
                    // A body longer than 100 characters is treated as a redirect page rather than
                    // a server list, and host and port are cleared so connectInit will not
                    // connect.
                    if(hostInfo.length() > 100){ //redirect
                        SystemTools.DebugLog("***redirect****");
                        host = null;
                        port = 0;
                    }else{
                        jsonArray = new JSONArray(hostInfo);
                        // SelectNearestService picks one entry from the JSON array; its result
                        // must have the "host:port" form, or host and port are cleared.
                        SelectNearestService sns = new SelectNearestService(jsonArray);
                        ws_server = sns.getNearestIp().split(":");
                        if (ws_server.length == 2) {
                            host = ws_server[0];
                            port = Integer.parseInt(ws_server[1]);
                        } else {
                            host = null;
                            port = 0;
                            SystemTools.DebugLog("getNearestIP errpr : ip = " + null + ":"+0);
                        }
                        SystemTools.userDebugLog("ws location = " + host + ":" + port);
                        
                        // Only a complete pair is written to the cache, so later calls within
                        // IP_CACHE_EXPIRED reuse it without an HTTP request.
                        if(host != null && port != 0) {
                            wsipCacheFile.update(host+":"+port);
                        }else {
                            SystemTools.userDebugLog("Get error host and port");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
               
            } else {
                // A non-200 status, a JSON error or an IO error leaves host and port at whatever
                // they held before, which may still be null and 0.
                SystemTools.DebugLog("error:"+httpResponse.getStatusLine().getStatusCode());
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        }
    }
    
    /**
     * Builds the user info payload. When newUserLogin is set, the flag is cleared and every field
     * is sent and stored. Otherwise only fields that differ from the stored ones are sent and
     * stored again. For example, if only the locale moved from en_US to zh_CN, the result is
     * {"language":"zh_CN","isAcceptedMsg":...}.
     */
    public JSONObject getUserInfo() {
        JSONObject jsonDat = new JSONObject();
        SystemTools.DebugLog("getUserInfo, LoginStatus.newUserLogin = " + LoginStatus.newUserLogin);
        try {
            if (LoginStatus.newUserLogin) {
                LoginStatus.newUserLogin = false;
                mLanguage = Locale.getDefault().toString();
                jsonDat.put("language", mLanguage);
                mTerminal = SystemTools.getDeviceModel();
                jsonDat.put("terminal", mTerminal);
                mRom = Build.VERSION.RELEASE;
                jsonDat.put("rom", mRom);
                mNetworkType = NetworkType.getActiveNetworkType(mContext);
                jsonDat.put("networking", mNetworkType);
                mFotaParam = SystemTools.getFotaParam();
                jsonDat.put("fotaParam", mFotaParam);
                jsonDat.put("devType", 3);
                jsonDat.put("loc",mLocation);
                jsonDat.put("isAcceptedMsg", SystemTools.isPushAllowed(mContext));

            } else {
                if (!mLanguage.equals(Locale.getDefault().toString())) {
                    mLanguage = Locale.getDefault().toString();
                    jsonDat.put("language", Locale.getDefault().toString());
                }
                if (!mTerminal.equals(SystemTools.getDeviceModel())) {
                    mTerminal = SystemTools.getDeviceModel();
                    jsonDat.put("terminal", SystemTools.getDeviceModel());
                }
                if (!mRom.equals(Build.VERSION.RELEASE)) {
                    mRom = Build.VERSION.RELEASE;
                    jsonDat.put("rom", Build.VERSION.RELEASE);
                }
                if (!mNetworkType.equals(NetworkType.getActiveNetworkType(mContext))) {
                    mNetworkType = NetworkType.getActiveNetworkType(mContext);
                    jsonDat.put("networking", NetworkType.getActiveNetworkType(mContext));
                }
                if (!mFotaParam.equals(SystemTools.getFotaParam())) {
                    mFotaParam = SystemTools.getFotaParam();
                    jsonDat.put("fotaParam", SystemTools.getFotaParam());
                }
                
               
                // isAcceptedMsg is added on every call, so even a report with no changes still
                // carries the current push permission.
                jsonDat.put("isAcceptedMsg", SystemTools.isPushAllowed(mContext));
            }

        } catch (Exception e) {
            // Any error stops filling at that field, and the partly filled object is still
            // returned and sent.
            e.printStackTrace();
        }
        return jsonDat;
    }
    
    /**
     * Wraps the data in a pro/act/dat envelope, encrypts it with secretKey and then compresses it,
     * so the compressed bytes are those of the encrypted text.
     */
    private byte[] packageUserInfo(JSONObject userInfo){
        JSONObject msgObj = new JSONObject();
        try {
            msgObj.put("pro","CMTP1.0");
            msgObj.put("act", "updateInfo");
            msgObj.put("dat", userInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SystemTools.DebugLog("send user Info:" + msgObj.toString());
        return ZLibUtils.compress(ZLibUtils.encrypt(msgObj.toString().getBytes(), secretKey));

    }
    
    /**
     * Builds the deleteUser envelope, compressed without encryption, which matches the options
     * sendUserDelete passes.
     */
    private byte[] packageDeleteUser(){
        JSONObject msgObj = new JSONObject();
        try {
            msgObj.put("pro", "CMTP1.0");
            msgObj.put("act", "deleteUser");
            msgObj.put("dat", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SystemTools.DebugLog("send delete user:" + msgObj.toString());
        return ZLibUtils.compress(msgObj.toString().getBytes());
    }
    
    /**
     * The builders below share one pattern: a failed read from jsonInfo stops filling at that key,
     * and the partial object is compressed anyway.
     */
    private byte[] packageInfoByKp(JSONObject jsonInfo,String msgId,String kp){
        JSONObject msgObj = new JSONObject();
        try {
            msgObj.put("fingerprint", jsonInfo.getString("fingerprint"));
            msgObj.put("packageName", jsonInfo.getString("packageName"));
            msgObj.put("kp", kp);
            msgObj.put("action", "forward");
            msgObj.put("dat", msgId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ZLibUtils.compress(msgObj.toString().getBytes());

    }
    
    /**
     * Same fields as packageInfoByKp, except that "deviceToken" takes the place of "kp".
     */
    private byte[] packageInfoByToken(JSONObject jsonInfo,String msgId,String deviceToken){
        JSONObject msgObj = new JSONObject();
        try {
            msgObj.put("fingerprint", jsonInfo.getString("fingerprint"));
            msgObj.put("packageName", jsonInfo.getString("packageName"));
            msgObj.put("deviceToken", deviceToken);
            msgObj.put("action", "forward");
            msgObj.put("dat", msgId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ZLibUtils.compress(msgObj.toString().getBytes());

    }
    
    /**
     * Same fields as packageInfoByKp, except that action is set by the caller and no target field
     * is added.
     */
    private byte[] packageAppData(JSONObject jsonInfo,String msgId,String action){
        JSONObject msgObj = new JSONObject();
        try {
            msgObj.put("fingerprint", jsonInfo.getString("fingerprint"));
            msgObj.put("packageName", jsonInfo.getString("packageName"));
            msgObj.put("action", action);
            msgObj.put("dat", msgId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ZLibUtils.compress(msgObj.toString().getBytes());

    }
}
