/*
 * Splits incoming bytes into QPack messages. Each frame is a protobuf varint32 length prefix
 * followed by that many bytes of serialized QPack. Both decodable and decode read the prefix
 * through getProtoBufLength, which throws DecodeProtoBufLengthException carrying NEED_DATA for a
 * short prefix or NOT_OK for a malformed one. decodable test-parses a complete frame without
 * emitting it, while decode parses the same frame and writes the QPack to the output.
 */
package com.ixvilio.rpcsdk.rpc.transfer.coder;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.InvalidProtocolBufferException;
import com.ixvilio.rpcsdk.rpc.protocols.bean.Qmessages;

import java.io.IOException;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.demux.MessageDecoderAdapter;
import org.apache.mina.filter.codec.demux.MessageDecoderResult;

/**
 * Qpack decoder
 */

public class PackageDecoder extends MessageDecoderAdapter {
    //a varint32 length prefix takes at most 5 bytes
    public static final int MAX_VAR_INT_32_SIZE = 5;

    @Override
    public MessageDecoderResult decodable(IoSession session, IoBuffer in) {
        MessageDecoderResult result;
        try {
            int protoBufLen = getProtoBufLength(in);
            if (in.remaining() >= protoBufLen) {// has all of data
                try {
                    byte[] protoData = new byte[protoBufLen];
                    in.get(protoData);
                    // The parsed result is thrown away, since parsing here only tells whether the
                    // frame holds a valid QPack.
                    Qmessages.QPack.parseFrom(protoData);
                    result = MessageDecoderResult.OK;
                } catch (InvalidProtocolBufferException e) {
                    result = MessageDecoderResult.NOT_OK;
                }
            } else {
                result = MessageDecoderResult.NEED_DATA;
            }
        } catch (DecodeProtoBufLengthException e) {
            // Returns the result the exception carries, and any result other than NEED_DATA
            // becomes NOT_OK.
            result = (e.getResult() == MessageDecoderResult.NEED_DATA) ? MessageDecoderResult.NEED_DATA : MessageDecoderResult.NOT_OK;
        }
        return result;
    }

    @Override
    public MessageDecoderResult decode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
        MessageDecoderResult result;
        try {
            int protoBufLen = getProtoBufLength(in);
            if (in.remaining() >= protoBufLen) {// has all of data
                try {
                    byte[] protoData = new byte[protoBufLen];
                    in.get(protoData);
                    Qmessages.QPack packet = Qmessages.QPack.parseFrom(protoData);
                    out.write(packet);
                    result = MessageDecoderResult.OK;
                } catch (InvalidProtocolBufferException e) {
                    result = MessageDecoderResult.NOT_OK;
                }
            } else {
                // Rewinding sets the position back to zero, so the length prefix is read again
                // once more bytes have arrived.
                in.rewind();
                result = MessageDecoderResult.NEED_DATA;
            }
        } catch (DecodeProtoBufLengthException e) {
            if (e.getResult() == MessageDecoderResult.NEED_DATA) {
                in.rewind();
                result = MessageDecoderResult.NEED_DATA;
            } else {
                result = MessageDecoderResult.NOT_OK;
            }
        }
        return result;
    }

    /**
     * Reads up to five bytes, and a byte with its high bit clear (non-negative as a Java byte)
     * ends the varint. For example, 0xAC is negative so reading goes on, then 0x02 ends it, and
     * the two bytes decode to 44 + 2*128 = 300. The buffer is left just past the prefix.
     */
    private int getProtoBufLength(IoBuffer in) throws DecodeProtoBufLengthException{
        byte[] length = new byte[MAX_VAR_INT_32_SIZE];
        for (int i = 0; i < length.length; i++) {
            if (!in.hasRemaining()) {
                throw new DecodeProtoBufLengthException(MessageDecoderResult.NEED_DATA);
            }
            length[i] = in.get();
            if (length[i] >= 0) {
                int protoDataLength;
                try {
                    protoDataLength = CodedInputStream.newInstance(length, 0, i + 1).readRawVarint32();
                } catch (IOException e) {
                    throw new DecodeProtoBufLengthException(MessageDecoderResult.NOT_OK);
                }
                // A five-byte prefix can decode to a negative int, which cannot be a length.
                if (protoDataLength < 0) {
                    throw new DecodeProtoBufLengthException(MessageDecoderResult.NOT_OK);
                }
                return protoDataLength;
            }
        }
        // Five bytes that all have the continuation bit set make the prefix malformed.
        throw new DecodeProtoBufLengthException(MessageDecoderResult.NOT_OK);
    }

    public class DecodeProtoBufLengthException extends Exception{
        public DecodeProtoBufLengthException(MessageDecoderResult result){
            mResult = result;
        }

        public MessageDecoderResult getResult() {
            return mResult;
        }

        private MessageDecoderResult mResult;
    }
}
