/*
 * Generic base whose subclasses produce one T from build().
 */
package com.ixvilio.rpcsdk.rpc.protocols.builder;

public abstract class BaseBuilder<T> {

    public abstract T build();
}
