/*
 * Frames a QPack for sending as a varint32 length prefix followed by its serialized bytes, which
 * is the format PackageDecoder reads back.
 */
package com.ixvilio.rpcsdk.rpc.transfer.coder;

import com.google.protobuf.CodedOutputStream;
import com.ixvilio.rpcsdk.rpc.protocols.bean.Qmessages;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.apache.mina.filter.codec.demux.MessageEncoder;

/**
 * Qpack encoder
 */

public class PackageEncoder implements MessageEncoder<Qmessages.QPack> {
    @Override
    public void encode(IoSession ioSession, Qmessages.QPack qPack, ProtocolEncoderOutput protocolEncoderOutput) throws Exception {
        if(null != qPack){
            int bodyLen = qPack.getSerializedSize();
            int headerLen = CodedOutputStream.computeRawVarint32Size(bodyLen);
            // The buffer is sized exactly for the prefix plus the body, and a null packet writes
            // nothing.
            IoBuffer buffer = IoBuffer.allocate(bodyLen + headerLen).setAutoExpand(true);
            writeRawVarint32(buffer, bodyLen);
            buffer.put(qPack.toByteArray());
            // Flipping lets the output read the whole frame from its start.
            buffer.flip();
            protocolEncoderOutput.write(buffer);
        }
    }

    /**
     * Writes seven bits per byte, lowest bits first, and sets the high bit on every byte but the
     * last, so 300 becomes 0xAC then 0x02.
     */
    public void writeRawVarint32(IoBuffer buffer, int value) {
        while (true) {
            if ((value & ~0x7F) == 0) {
                buffer.put((byte)value);
                return;
            } else {
                buffer.put((byte)((value & 0x7F) | 0x80));
                value >>>= 7;
            }
        }
    }
}
