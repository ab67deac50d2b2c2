package com.ixvilio.rpcsdk.rpc.transfer.keepalive;

import com.ixvilio.rpcsdk.rpc.protocols.bean.Qmessages;
import com.ixvilio.rpcsdk.rpc.protocols.builder.impl.KeepAliveBuilder;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.keepalive.KeepAliveMessageFactory;

/**
 * Heartbeats of the client: it sends heartbeatReq carrying its session ID, and the server answers
 * with a heartbeatRsp QPack. The server sends no heartbeat requests of its own.
 */
public class KeepAliveMessage implements KeepAliveMessageFactory {

    private final String mSessionId;

    public KeepAliveMessage(String sessionId) {
        this.mSessionId = sessionId;
    }

    @Override
    public boolean isRequest(IoSession session, Object message) {
        return false;
    }

    @Override
    public boolean isResponse(IoSession session, Object message) {
        return message instanceof Qmessages.QPack
                && ((Qmessages.QPack) message).getPacketType() == Qmessages.PackType.heartbeatRsp;
    }

    @Override
    public Object getRequest(IoSession session) {
        return new KeepAliveBuilder(mSessionId).build();
    }

    @Override
    public Object getResponse(IoSession session, Object request) {
        return null;
    }
}
