package com.elverel.healthdata;

/**
 * Implementers of this interface can implement a message subscription handler to process an arbitrary HealthDataMessage.
 */
public interface IHealthDataMessageSubscriptionHandler<TMessage extends HealthDataMessage>
{
    /**
     * Returns the message class type that this handler can process.
     *
     * @return The message class type that this handler can process.
     */
    Class<TMessage> getMessageClass();

    /**
     * Called when a health data message is received. Processes the health data message.
     *
     * @param message The health data message to process.
     */
    void processMessage(TMessage message);
}
