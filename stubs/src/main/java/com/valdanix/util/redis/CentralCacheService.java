package com.valdanix.util.redis;

import org.springframework.stereotype.Service;

/**
 * Stand-in bean for the maker's Redis cache service, so that the gateway's wiring holds.
 */
@Service
public class CentralCacheService implements ICentralCacheService {
}
