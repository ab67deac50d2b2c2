/*
 * Builds the heartbeat request packet for a session. The two overrides fill the QPack builder that
 * QPackBuilder passes in: one sets the packet type to heartbeatReq, and the other attaches a
 * HeartbeatReq that holds the session ID given at construction.
 */
package com.ixvilio.rpcsdk.rpc.protocols.builder.impl;

import android.support.annotation.NonNull;

import com.ixvilio.rpcsdk.rpc.protocols.bean.Qmessages;
import com.ixvilio.rpcsdk.rpc.protocols.builder.QPackBuilder;

public class KeepAliveBuilder extends QPackBuilder{
    
    private final String mSessionId;
    
    /**
     * @param sessionId sessionId
     */
    public KeepAliveBuilder(@NonNull String sessionId){
        this.mSessionId = sessionId;
    }

    /**
     * Set type to heartbeatReq
     * @param builder QPack.builder
     */
    @Override
    protected void setPacketType(Qmessages.QPack.Builder builder) {
        builder.setPacketType(Qmessages.PackType.heartbeatReq);
    }

    /**
     * Set sessionId
     * @param builder QPack.builder
     */
    @Override
    protected void setOptionalData(Qmessages.QPack.Builder builder) {
        // Each call builds a new HeartbeatReq, so every heartbeat carries the same session ID in
        // its own message.
        Qmessages.HeartbeatReq.Builder keepAliveBuilder = Qmessages.HeartbeatReq.newBuilder();
        keepAliveBuilder.setSessionId(mSessionId);
        builder.setHeartbeatReq(keepAliveBuilder.build());
    }
}
