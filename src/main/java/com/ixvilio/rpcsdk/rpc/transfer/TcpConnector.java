package com.ixvilio.rpcsdk.rpc.transfer;

import android.os.Handler;
import android.os.Looper;

import com.ixvilio.rpcsdk.rpc.transfer.callback.OnServerConnectListener;

import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.filterchain.IoFilter;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.service.IoHandler;
import org.apache.mina.core.service.IoServiceListener;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/**
 * Connector of Tcp socket
 * Connect with server
 */
public class TcpConnector {
    /**
     * Up to 3 attempts, with a 3 s sleep after each failed one. A full failure blocks the caller
     * for at least 9 s plus each connect timeout.
     */
    private static final int MAX_RETRY_TIME = 3;
    private static final long RETRY_INTERVAL = TimeUnit.SECONDS.toMillis(3);

    private IoConnector mConnector;
    private IoSession mSession;
    private ConnectFuture mConnectFuture;
    private OnServerConnectListener mListener;
    /**
     * Listener callbacks are posted here, so they always run on the main thread, never on the
     * connecting thread.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Initial the Connector
     */
    public TcpConnector(){
        mConnector = new NioSocketConnector();
    }

    /**
     * Set the see IoHandlerAdapter.
     * @param handler IoHandler
     */
    public void setHandler(IoHandler handler) {
        // MINA applies the handler to new sessions, so set it before connect.
        mConnector.setHandler(handler);
    }

    /**
     * Set ConnectTimeout
     * @param connectTimeoutInMillis connectTimeout(millis)
     */
    public void setConnectTimeoutMillis(long connectTimeoutInMillis){
        mConnector.setConnectTimeoutMillis(connectTimeoutInMillis);
    }

    /**
     * Set Read BufferSize
     * @param readBufferSize the size of the read buffer associated to this transport.
     */
    public void setReadBufferSize(int readBufferSize){
        mConnector.getSessionConfig().setReadBufferSize(readBufferSize);
    }

    /**
     * Add a new Filter as the last of the chain.
     * @param name filter name
     * @param filter filter as chain
     */
    public void addFilterAtLast(String name, IoFilter filter){
        mConnector.getFilterChain().addLast(name, filter);
    }

    /**
     * Add a new Filter as the first of the chain.
     * @param name filter name
     * @param filter filter as chain
     */
    public void addFilterAtFirst(String name, IoFilter filter){
        mConnector.getFilterChain().addFirst(name, filter);
    }

    /**
     * Remove a filter by the name
     * @param name filter name
     */
    public void removeFilter(String name){
        mConnector.getFilterChain().remove(name);
    }

    /**
     * Get a special filter by the name
     * @param name filter name
     * @return IoFilter
     */
    public IoFilter getFilter(String name){
        return mConnector.getFilterChain().get(name);
    }

    /**
     * Check if there is or not special filter
     * @param name filter name
     * @return true if the chain contains the filter
     */
    public boolean containFilter(String name){
        return mConnector.getFilterChain().contains(name);
    }

    /**
     * Set IoServiceListener
     * @param l IoServiceListener
     */
    public void setIoServiceListener(IoServiceListener l){
        mConnector.addListener(l);
    }

    /**
     * set OnServerConnectListener
     * @param l OnServerConnectListener
     */
    public void setConnectListener(OnServerConnectListener l){
        this.mListener = l;
    }

    /**
     * Get IoSession
     * @return IoSession if connected
     */
    public IoSession getSession(){
        return mSession;
    }

    /**
     * Connect with host
     * @param host host
     * @param port port
     */
    public synchronized void connect(String host, int port){

        // Returns without any listener callback when a live session already exists.
        if(isConnected()) return;

        int retry = 0;

        if(null != mListener){
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onServerConnectStart(host, port);
                }
            });
        }

        while(retry < MAX_RETRY_TIME){
            try {
                try {
                    mConnectFuture = mConnector.connect(new InetSocketAddress(host, port));
                    // Waits until the attempt resolves, bounded by the timeout from
                    // setConnectTimeoutMillis.
                    mConnectFuture.awaitUninterruptibly();
                    mSession = mConnectFuture.getSession();
                    if (mSession != null && mSession.isConnected()){
                        break;
                    }
                }catch(Exception e){}

                // An interrupt during the sleep is swallowed and counts as one used attempt.
                Thread.sleep(RETRY_INTERVAL);
            }catch (Exception e){}
            retry++;
        }

        // notify onserverconnectlistener
        if(null != mListener){
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The connection state is read when the runnable runs, not when it is posted.
                    // A disconnect in between is reported as failure.
                    if(isConnected())
                        mListener.onServerConnectSuccess(host, port, mSession);
                    else
                        mListener.onServerConnectFailure(host, port);
                }
            });
        }
    }

    /**
     * disconnect with host
     */
    public synchronized void disConnect(){
        if (mSession != null && mSession.isConnected()) {
            // close(false) lets queued writes flush before the session closes.
            mSession.close(false);
        }

        if(mConnectFuture != null && mConnectFuture.isConnected()){
            mConnectFuture.cancel();
        }

    }

    /**
     * Get whether you are connected to the server
     * @return true,if connected
     */
    public boolean isConnected(){
        return mSession != null && mSession.isConnected();
    }
}
