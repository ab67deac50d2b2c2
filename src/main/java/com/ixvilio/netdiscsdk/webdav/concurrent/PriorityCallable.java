/*
 * Callable carrying an integer priority and comparable to other such callables.
 */
package com.ixvilio.netdiscsdk.webdav.concurrent;

import java.util.concurrent.Callable;

public interface PriorityCallable<T> extends Callable<T>,Comparable<PriorityCallable<T>> {

    int getPriority();
}
