package com.elverel.healthdata;

/**
 * Implementers of this interface can implement a receiver to parse and persist health data messages.
 *
 * @see HealthDataMessage
 */
public interface IHealthDataReceiver
{
    /**
     * Shutdown the receiver.
     */
    void shutdown();
}
