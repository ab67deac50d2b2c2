/*
 * Incoming bytes pass through the acceptor's filter chain in the order start() builds it, TLS
 * first and then the varint32 QPack codec, so mHandler only ever sees whole QPack objects, and
 * replies written to the session go back out through the same chain. mHandler counts traffic and
 * heartbeats and hands each rpcMessage to onRpcMessage, which acknowledges it, decodes the
 * Gateway.Packet payload, reads or changes the gateway fields and sends the reply with source and
 * destination session ids swapped. The gateway fields and counters are only touched under the
 * instance's monitor, because MINA calls the handler on its I/O threads while bindUser, unbindUser
 * and the getters are called from other threads. start() must run before a client connects, and
 * stop() releases the port and sessions; each start() builds a new acceptor.
 */
package gatewaystub;

import com.google.protobuf.InvalidProtocolBufferException;
import com.ixvilio.netdiscsdk.webdav.util.MD5Utils;
import com.ixvilio.rpcsdk.rpc.protocols.bean.Gateway;
import com.ixvilio.rpcsdk.rpc.protocols.bean.Qmessages;
import com.ixvilio.rpcsdk.rpc.transfer.coder.PackageDecoder;
import com.ixvilio.rpcsdk.rpc.transfer.coder.PackageEncoder;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.demux.DemuxingProtocolCodecFactory;
import org.apache.mina.filter.ssl.SslFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

/**
 * STAND-IN for the home gateway's TLS forwarding server (the real one can't be had), on loopback.
 * It speaks what the app's RpcManager speaks: TLS 1.2 with an RSA key (stubs/gatewaystub/server.p12,
 * signed by the test CA in the app's catrust.bks; client certificates from client.bks are required),
 * then varint32-framed Qmessages.QPack both ways. It answers each heartbeatReq with heartbeatRsp, and
 * each rpcMessage with an rpcAck (same message_id, status 0, or 1 when the destination is not its
 * gateway), then with an rpcMessage carrying Gateway.Packet{<type>_ACK, ack{state, data}} made from the
 * gateway state it holds: system info, STB power, device about, master Wi-Fi, Wi-Fi mode, samba
 * password, bound users, alarm message updates. A request type it holds no state for is acknowledged
 * with success. Start: new ForwardingServerStub(...).start() in-process, or its main().
 */
public class ForwardingServerStub {

    public static final int PORT = 8863;
    public static final String DEVICE_SESSION_ID = "gw-0001";
    private static final String PASSWORD = "KEYSTORE_PASSWORD";

    private final int mPort;
    private final String mDeviceSessionId;
    private NioSocketAcceptor mAcceptor;
    private final long mStartTime = System.currentTimeMillis();

    // gateway state
    private Gateway.PowerStatus mPowerStatus = Gateway.PowerStatus.POWER_ON;
    private Gateway.WifiMode mWifiMode = Gateway.WifiMode.STANDARD;
    private Gateway.WifiSetting mWifiSetting = Gateway.WifiSetting.newBuilder()
            .setWifi24G(Gateway.WifiInfo.newBuilder().setSsid("Gateway").setPassword("12345678"))
            .setWifi58G(Gateway.WifiInfo.newBuilder().setSsid("Gateway-5g").setPassword("12345678"))
            .build();
    private final String mSambaPassword;
    private final Map<String, String> mBoundUsers = new LinkedHashMap<>(); // user -> md5 password
    private int mAlarmMessageUpdates;
    private int mHeartbeats;
    private long mTrafficBytes;

    public ForwardingServerStub(int port, String deviceSessionId) {
        mPort = port;
        mDeviceSessionId = deviceSessionId;
        byte[] random = new byte[6];
        new SecureRandom().nextBytes(random);
        StringBuilder pwd = new StringBuilder();
        for (byte b : random) {
            pwd.append(String.format("%02x", b));
        }
        mSambaPassword = pwd.toString();
        System.out.println("[forwarding stub] samba password of gateway " + deviceSessionId + ": " + mSambaPassword);
    }

    public void start() throws Exception {
        mAcceptor = new NioSocketAcceptor();
        SslFilter sslFilter = new SslFilter(serverSslContext());
        sslFilter.setUseClientMode(false);
        sslFilter.setNeedClientAuth(true);
        sslFilter.setEnabledCipherSuites(new String[]{"TLS_RSA_WITH_AES_128_CBC_SHA256",
                "TLS_RSA_WITH_AES_128_CBC_SHA", "TLS_RSA_WITH_AES_256_CBC_SHA256", "TLS_RSA_WITH_AES_256_CBC_SHA"});
        mAcceptor.getFilterChain().addLast("sslFilter", sslFilter);
        DemuxingProtocolCodecFactory codecFactory = new DemuxingProtocolCodecFactory();
        codecFactory.addMessageEncoder(Qmessages.QPack.class, new PackageEncoder());
        codecFactory.addMessageDecoder(new PackageDecoder());
        mAcceptor.getFilterChain().addLast("codec", new ProtocolCodecFilter(codecFactory));
        mAcceptor.setReuseAddress(true);
        mAcceptor.setHandler(mHandler);
        mAcceptor.bind(new InetSocketAddress("127.0.0.1", mPort));
        System.out.println("[forwarding stub] listening on 127.0.0.1:" + mPort);
    }

    /** Closes the listening socket and every open session. */
    public void stop() {
        if (mAcceptor != null) {
            mAcceptor.unbind();
            mAcceptor.dispose(true);
            mAcceptor = null;
        }
    }

    private static SSLContext serverSslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("gateway.stub.keystore", "stubs/gatewaystub/server.p12"))) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keyStore, PASSWORD.toCharArray());
        // the store's trusted entry is the CA that signed the app's client certificate
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX");
        tmf.init(keyStore);
        SSLContext context = SSLContext.getInstance("TLSv1.2", "SunJSSE");
        context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return context;
    }

    public synchronized void bindUser(String user, String password) {
        mBoundUsers.put(user, MD5Utils.getMD5(password));
    }

    public synchronized void unbindUser(String user) {
        mBoundUsers.remove(user);
    }

    public synchronized int getHeartbeats() {
        return mHeartbeats;
    }

    public synchronized int getAlarmMessageUpdates() {
        return mAlarmMessageUpdates;
    }

    public String getSambaPassword() {
        return mSambaPassword;
    }

    private final IoHandlerAdapter mHandler = new IoHandlerAdapter() {
        @Override
        public void messageReceived(IoSession session, Object message) {
            Qmessages.QPack pack = (Qmessages.QPack) message;
            synchronized (ForwardingServerStub.this) {
                mTrafficBytes += pack.getSerializedSize();
            }
            switch (pack.getPacketType()) {
                case heartbeatReq:
                    synchronized (ForwardingServerStub.this) {
                        mHeartbeats++;
                    }
                    session.write(Qmessages.QPack.newBuilder().setPacketVersion(0)
                            .setPacketType(Qmessages.PackType.heartbeatRsp).build());
                    break;
                case rpcMessage:
                    onRpcMessage(session, pack.getRpcReq());
                    break;
                default:
                    break;
            }
        }

        @Override
        public void exceptionCaught(IoSession session, Throwable cause) {
            System.out.println("[forwarding stub] " + cause);
            session.closeNow();
        }
    };

    private void onRpcMessage(IoSession session, Qmessages.RpcMessage request) {
        boolean online = mDeviceSessionId.equals(request.getDstSessionId());
        session.write(Qmessages.QPack.newBuilder().setPacketVersion(0).setPacketType(Qmessages.PackType.rpcAck)
                .setRpcAck(Qmessages.RPCMessageAck.newBuilder().setMessageId(request.getMessageId())
                        .setStatus(online ? 0 : 1))
                .build());
        if (!online) {
            return;
        }
        Gateway.Packet packet;
        try {
            packet = Gateway.Packet.parseFrom(request.getPayload());
        } catch (InvalidProtocolBufferException e) {
            return;
        }
        Gateway.Ack.Builder ack = Gateway.Ack.newBuilder();
        Gateway.RequestState.Builder state = Gateway.RequestState.newBuilder().setSuccess(true).setErrCode(0);
        Gateway.RequestParam param = packet.getRequestParam();
        synchronized (this) {
            switch (packet.getMessageType()) {
                case REQUEST_SYSTEM_INFO:
                    ack.setSystemInfo(systemInfo(session));
                    break;
                case REQUEST_STB_STATUS:
                    ack.setPowerStatus(mPowerStatus);
                    break;
                case SET_STB_STATUS:
                    mPowerStatus = param.getPowerStatus();
                    break;
                case REQUEST_AP_DEVICE_INFO:
                    ack.setRouterInfo(Gateway.RouterInfo.newBuilder().setSoftVersion("1.0.0")
                            .setSn("SN-" + mDeviceSessionId).setModel("stand-in gateway").setDns("127.0.0.1")
                            .setWanIp(((InetSocketAddress) session.getLocalAddress()).getAddress().getHostAddress()));
                    break;
                case REQUEST_MASTER_WIFI_INFO:
                    ack.setWifiSetting(mWifiSetting);
                    break;
                case SET_MASTER_WIFI:
                    mWifiSetting = param.getWifiSetting();
                    break;
                case REQUEST_WIFI_MODE:
                    ack.setWifiMode(mWifiMode);
                    break;
                case SET_WIFI_MODE:
                    mWifiMode = param.getWifiMode();
                    break;
                case REQUEST_SAMBA_PASSWORD:
                    ack.setSambaPassword(mSambaPassword);
                    break;
                case LOGIN:
                case CHECK_USER_BOUND: {
                    String md5 = mBoundUsers.get(param.getAccount().getUserName());
                    if (md5 == null || !md5.equals(param.getAccount().getMd5Password())) {
                        state.setSuccess(false).setErrCode(1);
                    }
                    break;
                }
                case NOTIFY_USER_BOUND:
                    mBoundUsers.put(param.getAccount().getUserName(), param.getAccount().getMd5Password());
                    break;
                case GET_BOUND_LIST:
                    for (Map.Entry<String, String> user : mBoundUsers.entrySet()) {
                        ack.addBindList(Gateway.CloudAccount.newBuilder().setUserName(user.getKey()));
                    }
                    break;
                case UPDATE_ALARM_MESSAGE:
                    mAlarmMessageUpdates++;
                    break;
                default:
                    break;
            }
        }
        Gateway.Packet reply = Gateway.Packet.newBuilder().setPacketVersion(0)
                .setMessageType(ackType(packet.getMessageType()))
                .setAck(ack.setState(state))
                .build();
        session.write(Qmessages.QPack.newBuilder().setPacketVersion(0).setPacketType(Qmessages.PackType.rpcMessage)
                .setRpcReq(Qmessages.RpcMessage.newBuilder().setSrcSessionId(request.getDstSessionId())
                        .setDstSessionId(request.getSrcSessionId()).setMessageId(request.getMessageId())
                        .setReqType(request.getReqType()).setPayload(reply.toByteString()))
                .build());
    }

    private static Gateway.MessageType ackType(Gateway.MessageType request) {
        String name = request.name().startsWith("DELETE_") && Gateway.MessageType.getDescriptor()
                .findValueByName(request.name() + "_ACK") == null
                ? "DLETE_" + request.name().substring("DELETE_".length()) : request.name();
        return Gateway.MessageType.valueOf(name + "_ACK");
    }

    private Gateway.SystemInfo systemInfo(IoSession session) {
        int cores = Runtime.getRuntime().availableProcessors();
        double load = Math.max(0, ManagementFactory.getOperatingSystemMXBean().getSystemLoadAverage());
        Runtime runtime = Runtime.getRuntime();
        long seconds = Math.max(1, (System.currentTimeMillis() - mStartTime) / 1000);
        return Gateway.SystemInfo.newBuilder()
                .setCpuPer((int) Math.min(100, load * 100 / cores))
                .setMemPer((int) ((runtime.totalMemory() - runtime.freeMemory()) * 100 / runtime.maxMemory()))
                .setMaxSpeed(100 * 1024)
                .setCurrentSpeed((int) (mTrafficBytes / seconds))
                .build();
    }

    public static void main(String[] args) throws Exception {
        new ForwardingServerStub(PORT, DEVICE_SESSION_ID).start();
    }
}
