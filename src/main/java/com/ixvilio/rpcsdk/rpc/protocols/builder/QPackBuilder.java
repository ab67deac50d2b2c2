/*
 * Template for Qmessages.QPack: build makes a fresh builder at packet version 0, then the subclass
 * sets the packet type, then optional data.
 */
package com.ixvilio.rpcsdk.rpc.protocols.builder;

import com.ixvilio.rpcsdk.rpc.protocols.bean.Qmessages;

public abstract class QPackBuilder extends BaseBuilder<Qmessages.QPack> {

    @Override
    public Qmessages.QPack build() {
        Qmessages.QPack.Builder builder = Qmessages.QPack.newBuilder();
        builder.setPacketVersion(0);

        setPacketType(builder);
        setOptionalData(builder);

        return builder.build();
    }

    protected abstract void setPacketType(Qmessages.QPack.Builder builder);

    protected abstract void setOptionalData(Qmessages.QPack.Builder builder);
}
