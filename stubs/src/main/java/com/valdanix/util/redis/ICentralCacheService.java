package com.valdanix.util.redis;

/**
 * Stand-in for the maker's Redis cache service: its callers call no member of it.
 */
public interface ICentralCacheService {
}
