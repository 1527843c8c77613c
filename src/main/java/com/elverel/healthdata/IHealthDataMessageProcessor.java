package com.elverel.healthdata;

/**
 * Defines a format for objects that can be used to process health data messages.
 *
 * @see HealthDataMessage
 */
public interface IHealthDataMessageProcessor
{
    /**
     * Processes a HealthRunnerStatusMessage.
     *
     * @param message The message object representing the health runner status.
     */
    void processHealthRunnerStatusMessage(HealthRunnerStatusMessage message);

    /**
     * Processes a JMXSampleMessage.
     *
     * @param message The message object representing the JMX sample.
     */
    void processJMXSampleMessage(JMXSampleMessage message);
}
