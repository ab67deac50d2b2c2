/*
 * Extends the executor contract with a pause flag that can be switched on, switched off and
 * queried.
 */
package com.ixvilio.netdiscsdk.webdav.concurrent;

import java.util.concurrent.ExecutorService;

public interface PausableExecutorService extends ExecutorService{
    /*
     * 控制线程池暂停
     */
    void pause();
    /*
     * 控制线程池继续工作
     */
    void resume();

    /*
     * 查看线程池状态
     * @return 是否暂停
     */
    boolean isPause();

}
