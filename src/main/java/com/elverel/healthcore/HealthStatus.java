package com.elverel.healthcore;

/**
 * Status of a health test.
 */
public enum HealthStatus
{
    /**
     * The test passed.
     */
    HEALTHY,

    /**
     * The test passed with a degraded status.
     */
    DEGRADED,

    /**
     * The test failed.
     */
    UNHEALTHY
}
