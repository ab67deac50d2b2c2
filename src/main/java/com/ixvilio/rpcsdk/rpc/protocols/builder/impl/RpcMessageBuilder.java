package com.ixvilio.rpcsdk.rpc.protocols.builder.impl;

import android.support.annotation.NonNull;

import com.google.protobuf.ByteString;
import com.ixvilio.rpcsdk.rpc.protocols.bean.Qmessages;
import com.ixvilio.rpcsdk.rpc.protocols.builder.QPackBuilder;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Builds an rpcMessage QPack that carries source and destination session IDs, a request type and a
 * payload.
 */
public class RpcMessageBuilder extends QPackBuilder {

   /**
    * build a new builder
    * @param srcSessionId source Id
    * @param dstSessionId destination Id
    * @param requestType request type of rpc message
    * @param payload payload data
    */
    public RpcMessageBuilder(@NonNull String srcSessionId, @NonNull String dstSessionId, int requestType, @NonNull byte[] payload){
        this.mSrcSessionId = srcSessionId;
        this.mDstSessionId = dstSessionId;
        this.mRequestType = requestType;
        // The array is kept by reference, so changes made to it before the packet is built do
        // appear in that packet.
        this.mPayload = payload;
    }
        
    @Override
    protected void setPacketType(Qmessages.QPack.Builder builder) {
        builder.setPacketType(Qmessages.PackType.rpcMessage);
    }
    
    @Override
    protected void setOptionalData(Qmessages.QPack.Builder builder) {
        Qmessages.RpcMessage.Builder rpcBuilder = Qmessages.RpcMessage.newBuilder();
        rpcBuilder.setSrcSessionId(mSrcSessionId);
        rpcBuilder.setDstSessionId(mDstSessionId);
        // The message ID is the build time in milliseconds, moved forward when needed so that
        // every message built in this process gets a distinct ID.
        rpcBuilder.setMessageId(String.valueOf(nextMessageId()));
        rpcBuilder.setReqType(mRequestType);
        // copyFrom copies the bytes, so changes made to the array after this point do not reach
        // the built packet.
        rpcBuilder.setPayload(ByteString.copyFrom(mPayload));
        builder.setRpcReq(rpcBuilder.build());
    }
    
    private final String mSrcSessionId;
    private final String mDstSessionId;
    private final byte[] mPayload;
    private final int mRequestType;

    private static final AtomicLong sLastMessageId = new AtomicLong();

    private static long nextMessageId() {
        while (true) {
            long last = sLastMessageId.get();
            long next = Math.max(System.currentTimeMillis(), last + 1);
            if (sLastMessageId.compareAndSet(last, next)) {
                return next;
            }
        }
    }
}
