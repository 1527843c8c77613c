package com.elverel.healthdata;

import java.util.Collection;

/**
 * Implementers of this interface can implement a sender to send health data messages.
 *
 * @see HealthDataMessage
 */
public interface IHealthDataSender
{
    /**
     * Sends the health data message.
     *
     * @param message The health data message to send.
     */
    void send(HealthDataMessage message);

    /**
     * Sends the list of health data messages.
     *
     * @param messages The list of health data messages to send.
     */
    public <T extends HealthDataMessage> void send(Collection<T> messages);

    /**
     * Shutdown the sender.
     */
    void shutdown();
}
