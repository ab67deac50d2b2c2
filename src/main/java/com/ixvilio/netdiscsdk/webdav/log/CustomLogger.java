/*
 * Logging contract with debug and error levels, each taking the calling class, a pattern and its
 * parameters, plus a debug-enabled check.
 */
package com.ixvilio.netdiscsdk.webdav.log;

public interface CustomLogger {
    
    void d(Class<?> cls, String pattern, Object... params);
    
    void e(Class<?> cls, Throwable t, String pattern, Object... params);
    
    void e(Class<?> cls, String pattern, Object... params);
    
    boolean isDebugEnabled();
}
