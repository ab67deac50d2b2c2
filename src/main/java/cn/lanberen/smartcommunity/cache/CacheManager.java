/*
 * Declares an empty class in the cache package, with no fields or methods.
 */
package cn.lanberen.smartcommunity.cache;

public class CacheManager {
}
