package com.ixvilio.rpcsdk.rpc.protocols.callback;

import com.ixvilio.rpcsdk.rpc.protocols.bean.Qmessages;

/**
 * Callback of Protocol
 * @param <T> Type of Response msg
 */
public interface ProtocolListener<R, T> {
    /**
     * Called each time a Rpc msg received
     * @param srcSessionId source sessionId
     * @param dstSessionId destination sessionId
     * @param requestType request type
     * @param payload payload data
     * @param session T msg Response
     */
    void onRpcMessageReceived(String srcSessionId, String dstSessionId, int requestType, R payload, T session);

    /**
     * Called each time a packet has sent
     * @param packet packet
     */
    void onMessageSent(Qmessages.QPack packet);

    /**
     * Called each time receives an Rpc msg error
     * @param error error code
     */
    void onReceivedError(int error);

    /**
     * Called each time receives an Rpc ack
     * @param messageId messageId
     * @param ackCode ackCode
     */
    void onRpcAckReceived(String messageId, int ackCode);
}
