/*
 * Hosts one TLS-over-TCP connection to an RPC server inside an Android Service, built on Apache
 * MINA through TcpConnector. onCreate builds the connector's filter chain once, with SSL first and
 * the codec after it. Each serverConnect call adds a fresh heartbeat filter for the given session
 * id and queues the connect. Connect and disconnect run on a one-thread pool, so they run in the
 * order they were queued. MINA I/O callbacks are reposted to the main thread. There, rpcMessage
 * payloads are parsed into Gateway.Packet and passed to processPacket, which dispatches by message
 * type to the ProtocolListener, while acks go straight to onRpcAckReceived. mLogged and mMessageId
 * are written from caller threads and read from MINA callbacks.
 */
package com.ixvilio.rpcsdk.rpc;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.ProtocolStringList;
import com.ixvilio.rpcsdk.rpc.protocols.bean.Gateway;
import com.ixvilio.rpcsdk.rpc.protocols.bean.Qmessages;
import com.ixvilio.rpcsdk.rpc.protocols.callback.ProtocolListener;
import com.ixvilio.rpcsdk.rpc.protocols.callback.RpcServerCallBack;
import com.ixvilio.rpcsdk.rpc.ssl.SslContextFactory;
import com.ixvilio.rpcsdk.rpc.transfer.TcpConnector;
import com.ixvilio.rpcsdk.rpc.transfer.callback.OnServerConnectListener;
import com.ixvilio.rpcsdk.rpc.transfer.coder.PackageDecoder;
import com.ixvilio.rpcsdk.rpc.transfer.coder.PackageEncoder;
import com.ixvilio.rpcsdk.rpc.transfer.keepalive.KeepAliveMessage;
import com.ixvilio.rpcsdk.util.NetworkUtils;
import com.socks.library.KLog;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.demux.DemuxingProtocolCodecFactory;
import org.apache.mina.filter.keepalive.KeepAliveFilter;
import org.apache.mina.filter.keepalive.KeepAliveRequestTimeoutHandler;
import org.apache.mina.filter.ssl.SslFilter;

/**
 *  Rpc 远程连接, 子模块生命周期
 */
public class RpcManager extends Service implements ServerManager {

    private static final String TAG = RpcManager.class.getSimpleName();
    // 主线程运行Handler
    private Handler mMainHandler;
    // Service 上下文
    private Context mContext;
    // 服务器端回调接口
    private RpcServerCallBack mServerCallBack;
    // 代理商对接通信协议接口
    private ProtocolListener mListener;
    // Socket 网络连接器, 连接远程服务器, 和 Service 网络程序的执行者
    private TcpConnector mTcpConnector;
    // 连接线程池单任务处理
    private ThreadPoolExecutor mConnectThreadPool;
    // ssl Filter Name
    private static final String SSL_FILTER_NAME = "sslFilter";
    // 编解码Filter Name
    private static final String CODEC_FILTER_NAME = "codec";
    // 心跳包Filter Name
    private static final String KEEP_ALIVE_FILTER_NAME = "keepAlive";
    // 服务器连接超时时间
    private static final int SERVER_CONNECT_TIMEOUT = 60 * 1000;
    // 服务器连接读队列大小
    private static final int SERVER_READ_BUFFER_SIZE = 2048;
    // 服务器重连时间间隔
    private static final int SERVER_RECONNECTION_INTERVAL = 15 * 1000;
    // 服务器连接, 心跳包请求时间间隔
    private static final int SERVER_KEEP_ALIVE_INTERVAL = 40;
    // 服务器连接, 心跳包请求回应超时间
    private static final int SERVER_KEEP_ALIVE_RESPONSE_TIMEOUT = 80;
    // 最近一次发送的请求消息ID
    private String mMessageId;
    // 服务器端点地址
    private String mServerEndpoint;
    // 当前会话ID
    private String mSrcSessionId;
    // 是否已登录标识
    private volatile boolean mLogged = false;


    /**
     * 启动到 Context
     *
     * @param context 上下文
     */
    public static void startup(Context context) {
        // Starting the service this way keeps it running after bound clients unbind, so the
        // connection outlives any one client.
        Intent intent = new Intent(context, RpcManager.class);
        context.startService(intent);
    }

    /**
     * Bind 服务
     *
     * @param context 上下文
     * @param conn    ServiceConnection
     */
    public static void bind(Context context, ServiceConnection conn) {
        Intent it = new Intent(context, RpcManager.class);
        // BIND_AUTO_CREATE creates the service if it is not running yet, which runs onCreate and
        // builds the connector before the binder is handed back.
        context.bindService(it, conn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Unbind 服务
     *
     * @param context 上下文
     * @param conn    ServiceConnection
     */
    public static void unbind(Context context, ServiceConnection conn) {
        // Takes the same ServiceConnection that was passed to bind.
        context.unbindService(conn);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        // Registered here and unregistered in onDestroy; the pair must stay balanced because
        // unregistering a receiver that was never registered throws.
        registerReceiver(mNetworkChangedReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        initConnectThreadPool();
        // The connector and its SSL and codec filters are built once per service instance and
        // reused by every later connect; only the heartbeat filter is replaced per connect.
        initConnector();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only asks the system to recreate the service after it is killed; no connection is opened
        // here, so a recreated service stays disconnected until serverConnect is called again.
        return START_STICKY;
    }
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder object, but every one returns this same service instance.
        return new RpcManagerBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mNetworkChangedReceiver);
        // disconnect only queues the close on the connect pool, so onDestroy returns before the
        // session is actually closed.
        disconnect();
    }

    private Handler getMainHandler() {
        if (mMainHandler == null)
            mMainHandler = new Handler(getMainLooper());
        return mMainHandler;
    }

    /**
     * 回调到主线程运行方法
     *
     * @param action Runnable
     */
    public final void runOnUiThread(Runnable action) {
        // Compares the current thread's looper with the main looper. On the main thread the action
        // runs at once; from a MINA I/O thread it is posted and runs later, in the order it was
        // posted.
        boolean isMainThread = Looper.getMainLooper() == Looper.myLooper();
        if (isMainThread) {
            action.run();
        } else {
            getMainHandler().post(action);
        }
    }

    // 初始化连接线程池
    private void initConnectThreadPool() {
        int keepAliveTime = 15;
        // One core and one max thread with an unbounded queue means connect and disconnect tasks
        // never overlap and run in submission order. For example, serverConnect followed by logout
        // finishes the connect attempt before disConnect runs.
        mConnectThreadPool = new ThreadPoolExecutor(1, 1, keepAliveTime, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        // Lets the single thread exit after 15 seconds with no tasks; the next execute call starts
        // a new thread.
        mConnectThreadPool.allowCoreThreadTimeOut(true);
    }

    // 初始化 Connector
    private void initConnector() {
        mTcpConnector = new TcpConnector();
        mTcpConnector.setHandler(mIoHandlerAdapter);
        mTcpConnector.setConnectTimeoutMillis(SERVER_CONNECT_TIMEOUT);
        mTcpConnector.setReadBufferSize(SERVER_READ_BUFFER_SIZE);
        // SSL设置
        try {
            // The client key store and trust store are loaded from the two BKS assets. If either
            // asset cannot be opened or the key material is rejected, the catch blocks only print
            // the stack trace and no SSL filter is added.
            SSLContext sslContext= SslContextFactory.getSslContext(mContext.getResources().getAssets().open("client.bks"), mContext.getResources().getAssets().open("catrust.bks"), "KEYSTORE_PASSWORD");
            Log.d("ProtocolManager", sslContext.toString());
            SslFilter sslFilter = new SslFilter(sslContext);
            // Client mode makes this side start the TLS handshake when the session opens.
            sslFilter.setUseClientMode(true);
            // Placed at the head of the chain, so incoming bytes are decrypted before the codec
            // sees them, and outgoing bytes are encrypted after the codec has encoded them.
            mTcpConnector.addFilterAtFirst(SSL_FILTER_NAME, sslFilter);

        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 默认需要配置的编解码
        DemuxingProtocolCodecFactory codecFactory = new DemuxingProtocolCodecFactory();
        // The demuxing factory picks an encoder by the class of the written object, so QPack
        // messages are serialized by PackageEncoder.
        codecFactory.addMessageEncoder(Qmessages.QPack.class, new PackageEncoder());
        codecFactory.addMessageDecoder(new PackageDecoder());
        ProtocolCodecFilter codecFilter = new ProtocolCodecFilter(codecFactory);
        // Added last at build time; the heartbeat filter is appended after it later, so it works
        // on decoded messages rather than raw bytes.
        mTcpConnector.addFilterAtLast(CODEC_FILTER_NAME, codecFilter);
        // The listener receives connect start, success and failure from the connector and turns
        // success and failure into server callbacks on the main thread.
        mTcpConnector.setConnectListener(mDefaultConnectListener);
    }
    

    private void setSslFilter(SslFilter sslFilter) {
        String[] cipherSuites = {"TLS_RSA_WITH_AES_128_CBC_SHA256",         // 0x3C
                "TLS_RSA_WITH_AES_128_CBC_SHA",            // 0x2F
                "TLS_RSA_WITH_AES_256_CBC_SHA256",         // 0x3D
                "TLS_RSA_WITH_AES_256_CBC_SHA",            // 0x35
                "SSL_RSA_WITH_3DES_EDE_CBC_SHA"};          // 0x0A
        // Limits the TLS handshake to the five listed suites; a server that supports none of them
        // fails the handshake. It is called on every serverConnect with the filter that
        // initConnector added under SSL_FILTER_NAME.
        sslFilter.setEnabledCipherSuites(cipherSuites);
    }

    /**
     * @param sessionId 用户会话ID
     */
    private void setKeepAlive(String sessionId) {
        // The heartbeat message is built around the session id, so each new session id needs a new
        // filter.
        KeepAliveMessage keepAliveMessage = new KeepAliveMessage(sessionId);
        // WRITER_IDLE sends a heartbeat once nothing has been written for the request interval.
        // The CLOSE handler closes the session when no reply arrives in time, which leads to
        // sessionClosed, clears mLogged and fires onServerDisconnected.
        KeepAliveFilter keepAliveFilter = new KeepAliveFilter(keepAliveMessage, IdleStatus.WRITER_IDLE, KeepAliveRequestTimeoutHandler.CLOSE);
        // Also passes idle events on to the IoHandler, so sessionIdle still runs.
        keepAliveFilter.setForwardEvent(true);
        // MINA takes these values in seconds: a heartbeat after 40 seconds of write idleness, and
        // the session closes if no reply arrives within 80 seconds.
        keepAliveFilter.setRequestInterval(SERVER_KEEP_ALIVE_INTERVAL);
        keepAliveFilter.setRequestTimeout(SERVER_KEEP_ALIVE_RESPONSE_TIMEOUT);
        // 先移除
        if (mTcpConnector.containFilter(KEEP_ALIVE_FILTER_NAME)) {
           // Removing first lets each connect replace the previous heartbeat, which carries the
           // old session id, instead of adding a second filter under the same name.
           mTcpConnector.removeFilter(KEEP_ALIVE_FILTER_NAME);
        }
        mTcpConnector.addFilterAtLast(KEEP_ALIVE_FILTER_NAME, keepAliveFilter);
    }

    /**
     * Steps run in a fixed order: the session id is stored, the heartbeat is rebuilt, the cipher
     * suites are set, and only then is the connect queued. The call returns at once, and the
     * result arrives later through mDefaultConnectListener.
     */
    @Override
    public void serverConnect(final String host, final int port, String sessionId) {
        // 当前会话ID
        mSrcSessionId = sessionId;
        // 设置心跳包
        setKeepAlive(sessionId);
        // 设置连接过滤
        setSslFilter((SslFilter) mTcpConnector.getFilter(SSL_FILTER_NAME));
        // 线程池中执行服务器连接
        if (mTcpConnector != null) {
            mConnectThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // Runs on the pool thread because connect can block for up to
                    // SERVER_CONNECT_TIMEOUT, which is 60 seconds.
                    mTcpConnector.connect(host, port);
                }
            });
        }
    }

    // 服务器连接状态监听
    private OnServerConnectListener mDefaultConnectListener = new OnServerConnectListener() {
        @Override
        public void onServerConnectStart(String host, int port) {
            Log.d(TAG, String.format("onServerConnectStart %s:%d", host, port));
        }

        @Override
        public void onServerConnectSuccess(String host, int port, final IoSession session) {
            // mLogged turns true as soon as the connector reports success, with no login exchange
            // in this class; it turns false again on logout or sessionClosed.
            mLogged = true;
            Log.d(TAG, "onServerConnectSuccess");
            // Called on a connector thread, so the callback is posted to the main thread. The
            // callback field is read when the runnable runs, so a callback set after the connect
            // still receives it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mServerCallBack != null)
                        mServerCallBack.onServerConnectSuccess();
                }
            });
        }

        @Override
        public void onServerConnectFailure(String host, int port) {
            Log.d(TAG, "onServerConnectFailure");
            // Like success, failure is reported on the main thread, and only if a server callback
            // has been set by then.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mServerCallBack != null)
                        mServerCallBack.onServerConnectFailure();
                }
            });
        }
    };

    private void disconnect() {
        if (mTcpConnector != null) {
            // Queued behind any pending connect, so a disconnect issued during a connect attempt
            // waits until that attempt finishes.
            mConnectThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    mTcpConnector.disConnect();
                }
            });
        }
    }

    @Override
    public void setServerEndpoint(@NonNull String endpoint) {
        // Stored only; nothing in this class reads it when connecting, since serverConnect takes
        // host and port directly.
        mServerEndpoint = endpoint;
    }

    @Override
    public boolean isLogged() {
        // The volatile read sees writes made from MINA threads in sessionClosed and from the
        // connect listener.
        return mLogged;
    }

    @Override
    public boolean isServerConnected() {
        // Independent of mLogged. After logout, isLogged is false at once, but this can stay true
        // until the queued disConnect has run.
        return mTcpConnector != null && mTcpConnector.isConnected();
    }

    @Override
    public void logout() {
        // The flag is cleared before the disconnect is queued, so callers see a logged-out state
        // immediately.
        mLogged = false;
        disconnect();
    }

    @Override
    public String getSessionId() {
        return mSrcSessionId;
    }

    @Override
    public void setServerCallback(@NonNull RpcServerCallBack callback) {
        // Read on the main thread inside each posted runnable, so replacing it affects callbacks
        // that were already posted.
        mServerCallBack = callback;
    }

    @Override
    public void setProtocolCallback(@NonNull ProtocolListener listener) {
        mListener = null;
        // Replaces any earlier listener. Runnables already posted read mListener when they run, so
        // they deliver to the new listener.
        mListener = listener;
    }

    @Override
    public void sendMessage(@NonNull Qmessages.QPack message) {
        // When not connected the message is dropped without any error; callers that need delivery
        // must check isServerConnected first.
        if (mTcpConnector != null && mTcpConnector.isConnected()) {
            // Only the most recent request id is kept. If request A and then request B are sent
            // before A's reply arrives, only a reply whose id equals B passes the filter in
            // messageReceived; A's reply is ignored unless it carries a notification.
            mMessageId = message.getRpcReq().getMessageId();
            // The MINA write is asynchronous; completion is reported later through messageSent.
            mTcpConnector.getSession().write(message);
        }
    }

    /**
     * Receives session lifecycle and message events on MINA I/O threads; anything that reaches app
     * callbacks is reposted with runOnUiThread.
     */
    private IoHandlerAdapter mIoHandlerAdapter = new IoHandlerAdapter() {
        @Override
        public void sessionCreated(IoSession session) throws Exception {
            super.sessionCreated(session);
        }

        @Override
        public void sessionOpened(IoSession session) throws Exception {
            super.sessionOpened(session);
            Log.d(TAG, "sessionOpened");
        }

        @Override
        public void sessionClosed(IoSession session) throws Exception {
            super.sessionClosed(session);
            Log.d(TAG, "sessionClosed");
            // Runs for every close, including a heartbeat timeout or a server-side close, so
            // isLogged is false whenever the session is gone.
            mLogged = false;
            // 回调到主线程
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mServerCallBack != null)
                        mServerCallBack.onServerDisconnected();
                }
            });
        }

        @Override
        public void sessionIdle(IoSession session, IdleStatus status) throws Exception {
            // Reached because the heartbeat filter forwards idle events; no further action is
            // taken here.
            super.sessionIdle(session, status);
        }

        @Override
        public void exceptionCaught(IoSession session, final Throwable cause) throws Exception {
            super.exceptionCaught(session, cause);
            // Errors are only logged; nothing here closes the session or notifies the app.
            Log.e(TAG, "exceptionCaught", cause);
        }

        @Override
        public void messageReceived(final IoSession session, final Object message) throws Exception {
            super.messageReceived(session, message);
            // 服务端的回应
            if (message instanceof Qmessages.QPack) {
                // Checked once before posting to avoid a useless post, and again inside the
                // runnable because the listener may have changed by the time it runs.
                if (mListener != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mListener != null) {
                                Qmessages.QPack pack = (Qmessages.QPack) message;
                                // Only rpcMessage and rpcAck packets are handled; any other packet
                                // type falls out of the switch without a callback.
                                switch (pack.getPacketType()) {
                                    case rpcMessage:
                                        Qmessages.RpcMessage rpcMessage = pack.getRpcReq();
                                        // 解析Buffer中的内容
                                        Gateway.Packet.Builder builder = Gateway.Packet.newBuilder();
                                        try {
                                            // The RPC payload is itself a serialized
                                            // Gateway.Packet. If parsing fails, the exception is
                                            // only printed and processing continues with the
                                            // builder as it stands.
                                            builder.mergeFrom(rpcMessage.getPayload().toByteArray());
                                        } catch (InvalidProtocolBufferException e) {
                                            e.printStackTrace();
                                        }
                                        // 处理消息
                                        // mMessageId--->Request, rpcMessage.getMessageId()--->Response 保证回应的正常处理
                                        if (builder.hasNotification() || rpcMessage.getMessageId().equals(mMessageId)) {
                                            // Notifications always pass. A response passes only
                                            // when its id equals the last id recorded by
                                            // sendMessage. processPacket then runs on the main
                                            // thread.
                                            processPacket(rpcMessage, builder.build());
                                        }
                                        break;
                                    case rpcAck:
                                        Qmessages.RPCMessageAck rpcAck = pack.getRpcAck();
                                        // Acks are forwarded with their id and status without the
                                        // mMessageId check, so acks for earlier requests are still
                                        // reported.
                                        mListener.onRpcAckReceived(rpcAck.getMessageId(), rpcAck.getStatus());
                                        // 日志
                                        KLog.d(TAG, "\n" + rpcAck.toString());
                                       break;
                                }
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void messageSent(final IoSession session, final Object message) throws Exception {
            super.messageSent(session, message);
            // 心跳包不做通知
            if (message instanceof Qmessages.QPack) {
                Qmessages.QPack pack = (Qmessages.QPack) message;
                // Heartbeat requests written by the keep-alive filter produce no onMessageSent
                // callback; every other QPack that was written does, on the main thread.
                if (pack.getPacketType() != Qmessages.PackType.heartbeatReq && mListener != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mListener != null) {
                                // The message is the same QPack object that was written, so the
                                // listener can match it to its request.
                                mListener.onMessageSent((Qmessages.QPack) message);
                            }
                        }
                    });
                }
            }
        }
    };

    // 网络状态发生变化
    private final BroadcastReceiver mNetworkChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only on the connectivity action it was registered for; other actions are
            // ignored.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                if (!NetworkUtils.isWifiConnected(context)) {
                    // WIFI没有连接
                    if (NetworkUtils.isMobileConnected(context)) {
                        // 手机已经连接网络
                    }
                }
            }
        }
    };

    /**
     * 解析回应包, 详细每个用例
     *
     * @param rpcMessage Rpc message
     * @param packet     Packet
     */
     public void processPacket(Qmessages.RpcMessage rpcMessage, Gateway.Packet packet) {
        // Called on the main thread from messageReceived, only for notifications and the response
        // matching the last sent request. Acks with a successful state go to the switch; all other acks report
        // only their error code through onReceivedError.
        String srcSessionId = rpcMessage.getSrcSessionId();
        String dstSessionId = rpcMessage.getDstSessionId();
        // srcSessionId, dstSessionId and reqType are copied from the RPC envelope into every
        // listener call below, so the listener can tell which request a reply belongs to.
        int reqType = rpcMessage.getReqType();
         // 回应包返回的错误 或者 通知
         if (packet.hasNotification() || packet.getAck().getState().getSuccess()) {
             // 返回回应体的公共部分
             Gateway.RequestState state = packet.getAck().getState();
             // For a notification packet the ack field is unset, so state is the protobuf default
             // instance. Packet types not named in this switch produce no callback.
             switch (packet.getMessageType()) {
                 case LOGIN_ACK: //登录回应
                     // state
                 case CHECK_USER_BOUND_ACK:      // 检查代理商是否绑定
                     // state
                 case SET_WIFI_MODE_ACK:     // 设置wifi工作模式
                     // state
                 case SET_GUEST_WIFI_ACK:        // 设置访客wifi信息
                     // state
                 case ADD_PARENT_CONTROL_TASK_ACK:       // 新增上网控制任务
                 case MODIFY_PARENT_CONTROL_TASK_ACK:    // 修改上网控制任务
                 case DELETE_PARENT_CONTROL_TASK_ACK:    // 删除上网控制任务
                 case CHECK_INTERNET_REACHABLE_ACK:      // 检查默认外网路由
                 case CHECK_FIREWALL_STATUS_ACK:         // 检查防火墙状态
                 case OPEN_FIREWALL_STATUS_ACK:          // 开启防火墙
                 case VERIFY_SUPER_ADMIN_ACK:            // 路由器管理密码验证
                 case SET_SUPER_ADMIN_ACK:               // 设置路由器密码
                 case SET_SMART_BANDWIDTH_ACK:           // 设置智能带宽
                 case FORMAT_HARD_DISK_ACK:              // 格式化硬盘
                 case SET_WAN_SETTING_ACK:               // 设置广域网信息
                 case SET_MASTER_WIFI_ACK:               // 设置主WIFI
                 case SET_STB_STATUS_ACK:                // 设置IPTV端口状态
                 case ADD_MAC_FILTER_DEVICE_ACK:         // 添加黑名单设备
                 case DLETE_MAC_FILTER_DEVICE_ACK:       // 删除黑名单设备
                 case ADD_LIMIT_SPEED_DEVICE_ACK:        // 添加限速设备
                 case DLETE_LIMIT_SPEED_DEVICE_ACK:      // 删除限速设备
                 case REBOOT_AP_ACK:                     // 重启路由器
                 case NOTIFY_USER_BOUND_ACK:             // 解绑
                 case UPDATE_HOME_SHARE_ACK:             // 家庭共享更新
                 case SET_HOME_SHARE_MODE_ACK:           // 家庭共享整机访问控制
                 case SET_AUTHORIZATION_LIST_ACK:        // 家庭共享设备授权
                 case UPDATE_ALARM_MESSAGE_ACK:            // 推送ID更新
                 case ADD_SMART_SOCKET_DEVICE_ACK:       // 智能插座绑定
                 case DELETE_SMART_SOCKET_DEVICE_ACK:    // 智能插座解除绑定
                 case MODIFY_SMART_SOCKET_DEVICE_ACK:    // 智能插座状态控制
                 {
                     // All status-only acks from LOGIN_ACK through MODIFY_SMART_SOCKET_DEVICE_ACK
                     // fall through to this block. The state goes in the data position and the
                     // last argument is null, whereas the data-bearing cases below pass the
                     // payload first and the state last.
                     KLog.d(TAG, "Receive Response State ---------- ：" + state.toString());
                     mListener.onRpcMessageReceived(srcSessionId, dstSessionId, reqType, state, null);
                 }
                 break;
                 case GET_BOUND_LIST_ACK:       // 获取绑定列表
                 {
                     // Repeated protobuf fields come back as lists; an empty bound list is still
                     // delivered as an empty list rather than skipped.
                     List<Gateway.CloudAccount> bindList = packet.getAck().getBindListList();
                     KLog.d(TAG, "Receive GET_BOUND_LIST_ACK：" + bindList.toString());
                     mListener.onRpcMessageReceived(srcSessionId, dstSessionId, reqType, bindList, state);
                 }
                 break;
                 case REQUEST_HOST_LIST_ACK:             // 获取全量设备清单
                 // Both the full host list and the list of parent-control devices carry their
                 // entries in the same hostList field, so one block serves both.
                 case REQUEST_PARENT_CONTROL_DEVICE_ACK: // 获取允许上网控制的设备列表
                 {
                     List<Gateway.Host> hostList = packet.getAck().getHostListList();
                     // 日志
                     KLog.d(TAG, "Receive Host List --------------- ：" + hostList.toString());
                     mListener.onRpcMessageReceived(srcSessionId, dstSessionId, reqType, hostList, state);
                 }
                 break;
                 case REQUEST_SYSTEM_INFO_ACK:           // 获取路由器系统信息
                 {
                     Gateway.SystemInfo systemInfo = packet.getAck().getSystemInfo();
                     KLog.d(TAG, "Receive REQUEST_SYSTEM_INFO_ACK：" + systemInfo.toString());
                     mListener.onRpcMessageReceived(srcSessionId, dstSessionId, reqType, systemInfo, state);
                 }
                 break;
                 case REQUEST_WIFI_MODE_ACK:             // 获取wifi工作模式
                 {
                     Gateway.WifiMode wifiMode = packet.getAck().getWifiMode();
                     KLog.d(TAG, "Receive REQUEST_WIFI_MODE_ACK：" + wifiMode.toString());
                     mListener.onRpcMessageReceived(srcSessionId, dstSessionId, reqType, wifiMode, state);
                 }
                 break;
                 case REQUEST_GUEST_WIFI_INFO_ACK:       // 获取访客Wifi信息
                 {
                     Gateway.GuestWifi guestWifi = packet.getAck().getGuestWifi();
                     KLog.d(TAG, "Receive REQUEST_GUEST_WIFI_INFO_ACK：" + guestWifi.toString());
                     mListener.onRpcMessageReceived(srcSessionId, dstSessionId, reqType, guestWifi, state);
                 }
                 break;
                 case REQUEST_PARENT_CONTROL_TASK_ACK:   // 获取全部上网控制任务
                 {
                     List<Gateway.ParentControlTask> controlTaskList = packet.getAck().getParentControlTaskListList();
                     KLog.d(TAG, "Receive REQUEST_PARENT_CONTROL_TASK_ACK：" + controlTaskList.toString());
                     mListener.onRpcMessageReceived(srcSessionId, dstSessionId, reqType, controlTaskList, state);
                 }
                 break;
                 case REQUEST_SUPER_ADMIN_INFO_ACK:      // 获取路由器管理密码信息
                 {
                     Gateway.SuperAdmin superAdmin = packet.getAck().getSuperAdmin();
                     KLog.d(TAG, "Receive REQUEST_SUPER_ADMIN_INFO_ACK：" + superAdmin.toString());
                     mListener.onRpcMessageReceived(srcSessionId, dstSessionId, reqType, superAdmin, state);
                 }
                 break;
                 case REQUEST_SMART_BANDWIDTH_ACK:       // 获取智能带宽detail
                 {
                     Gateway.SmartBandwidth smartBandwidth = packet.getAck().getSmartBandwidth();
                     KLog.d(TAG, "Receive REQUEST_SMART_BANDWIDTH_ACK：" + smartBandwidth.toString());
                     mListener.onRpcMessageReceived(srcSessionId, dstSessionId, reqType, smartBandwidth, state);
                 }
                 break;
                 case REQUEST_HARD_DISK_INFO_ACK:        // 获取硬盘信息
                 {
                     Gateway.HardDiskInfo hardDiskInfo = packet.getAck().getHardDiskInfo();
                     KLog.d(TAG, "Receive REQUEST_HARD_DISK_INFO_ACK：" + hardDiskInfo.toString());
                     mListener.onRpcMessageReceived(srcSessionId, dstSessionId, reqType, hardDiskInfo, state);
                 }
                 break;
                 case REQUEST_WAN_SETTING_ACK:           // 获取广域网信息
                 {
                     Gateway.WanSetting wanSetting = packet.getAck().getWanSetting();
                     KLog.d(TAG, "Receive REQUEST_WAN_SETTING_ACK：" + wanSetting.toString());
                     mListener.onRpcMessageReceived(srcSessionId, dstSessionId, reqType, wanSetting, state);
                 }
                 break;
                 case REQUEST_MASTER_WIFI_INFO_ACK:      // 获取主wifi信息
                 {
                     Gateway.WifiSetting wifiSetting = packet.getAck().getWifiSetting();
                     KLog.d(TAG, "Receive REQUEST_MASTER_WIFI_INFO_ACK：" + wifiSetting.toString());
                     mListener.onRpcMessageReceived(srcSessionId, dstSessionId, reqType, wifiSetting, state);
                 }
                 break;
                 case REQUEST_STB_STATUS_ACK:            // 获取IPTV端口信息
                 {
                     Gateway.PowerStatus powerStatus = packet.getAck().getPowerStatus();
                     KLog.d(TAG, "Receive REQUEST_STB_STATUS_ACK：" + powerStatus.toString());
                     mListener.onRpcMessageReceived(srcSessionId, dstSessionId, reqType, powerStatus, state);
                 }
                 break;
                 case REQUEST_MAC_FILTER_LIST_ACK:       // 获取黑名单表
                 {
                     // The MAC filter list is a repeated string field, passed as a
                     // ProtocolStringList.
                     ProtocolStringList macList = packet.getAck().getMacListList();
                     KLog.d(TAG, "Receive REQUEST_MAC_FILTER_LIST_ACK：" + macList.toString());
                     mListener.onRpcMessageReceived(srcSessionId, dstSessionId, reqType, macList, state);
                 }
                 break;
                 case REQUEST_LIMIT_SPEED_LIST_ACK:      // 获取限速列表
                 {
                     List<Gateway.SpeedLimit> speedLimitList = packet.getAck().getSpeedLimitListList();
                     KLog.d(TAG, "Receive REQUEST_LIMIT_SPEED_LIST_ACK：" + speedLimitList.toString());
                     mListener.onRpcMessageReceived(srcSessionId, dstSessionId, reqType, speedLimitList, state);
                 }
                 break;
                 case REQUEST_AP_DEVICE_INFO_ACK:        // 获取路由器设备信息
                 {
                     Gateway.RouterInfo routerInfo = packet.getAck().getRouterInfo();
                     KLog.d(TAG, "Receive REQUEST_AP_DEVICE_INFO_ACK：" + routerInfo.toString());
                     mListener.onRpcMessageReceived(srcSessionId, dstSessionId, reqType, routerInfo, state);
                 }
                 break;
                 case REQUEST_SAMBA_PASSWORD_ACK:        // 获取路由器sambaPassword
                 {
                     String sambaPassword = packet.getAck().getSambaPassword();
                     // Unlike the other cases, the log line leaves out the value, so the password
                     // is passed only to the listener.
                     KLog.d(TAG, "Receive REQUEST_SAMBA_PASSWORD_ACK");
                     mListener.onRpcMessageReceived(srcSessionId, dstSessionId, reqType, sambaPassword, state);
                 }
                 break;
                 case REQUEST_AP_UUID_ACK:               // 获取UUID
                 {
                     String uuid = packet.getAck().getUuid();
                     KLog.d(TAG, "Receive REQUEST_AP_UUID_ACK：" + uuid);
                     mListener.onRpcMessageReceived(srcSessionId, dstSessionId, reqType, uuid, state);
                 }
                 break;
                 case REQUEST_HOME_SHARE_MODE_ACK:       // 家庭共享访问控制获取
                 {
                     Gateway.HomeShareMode homeShareMode = packet.getAck().getHomeShareMode();
                     KLog.d(TAG, "Receive REQUEST_HOME_SHARE_MODE_ACK：" + homeShareMode.toString());
                     mListener.onRpcMessageReceived(srcSessionId, dstSessionId, reqType, homeShareMode, state);
                 }
                 break;
                 case REQUEST_AUTHORIZATION_LIST_ACK:    // 家庭共享授权列表获取
                 {
                     ProtocolStringList authList = packet.getAck().getAuthorizationListList();
                     KLog.d(TAG, "Receive REQUEST_AUTHORIZATION_LIST_ACK：" + authList.toString());
                     mListener.onRpcMessageReceived(srcSessionId, dstSessionId, reqType, authList, state);
                 }
                 break;
                 case REQUEST_SMART_SOCKET_DEVICES_ACK: // 智能插座设备列表获取
                 {
                     List<Gateway.SmartSocket> smartSocketList = packet.getAck().getSmartSocketsList();
                     KLog.d(TAG, "Receive REQUEST_SMART_SOCKET_DEVICES_ACK：" + smartSocketList.toString());
                     mListener.onRpcMessageReceived(srcSessionId, dstSessionId, reqType, smartSocketList, state);
                 }
                 break;
                 // 通知类
                 case NOTIFICATION_HARD_DISK_FORMAT_PROGRESS:        // 格式化硬盘完成更新
                 {
                    packet.getNotification().getHardDiskFormatProgress();
                 }
                 break;
                 case NOTIFICATION_HOME_SHARE_UPDATE:                // 家庭共享更新
                 {
                     packet.getNotification();
                     // 暂时不设置
                     KLog.d(TAG, "家庭共享有更新推送");
                 }
                 break;
             }
         } else {
             // 系统处理出错
             mListener.onReceivedError(packet.getAck().getState().getErrCode());
         }
    }

    /**
     * RpcManagerBinder 提供本Service的引用
     */
    public final class RpcManagerBinder extends Binder {
        /**
         * Returns the enclosing service, so a client in the same process can call the
         * ServerManager methods directly after onServiceConnected.
         */
        public RpcManager getRpcManager() {
            return RpcManager.this;
        }
    }
}
