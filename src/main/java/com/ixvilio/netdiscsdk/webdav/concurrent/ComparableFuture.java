/*
 * Combines a runnable future with ordering, so tasks can be compared.
 */
package com.ixvilio.netdiscsdk.webdav.concurrent;

import java.util.concurrent.RunnableFuture;

public interface ComparableFuture<V> extends RunnableFuture<V>, Comparable<V> {

}
