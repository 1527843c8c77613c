package com.elverel.healthdata;

import com.elverel.healthdata.rabbitmq.IMessageSubscriptionHandler;
import com.elverel.healthdata.rabbitmq.MessageQueueConfiguration;
import com.elverel.healthdata.rabbitmq.MessageQueueReceiver;

import java.util.UUID;

/**
 * Health data receiver which uses a message queue to asynchronously handle health data messages.
 *
 * @param <TMessage> The HealthDataMessage class type that this receiver should subscribe to.
 */
public final class HealthDataMessageQueueReceiver<TMessage extends HealthDataMessage> implements IHealthDataReceiver
{
    private final IHealthDataMessageSubscriptionHandler<TMessage> m_messageSubscriptionHandler;
    private final MessageQueueReceiver m_messageQueueReceiver;

    /**
     * Creates a new instance of a HealthDataMessageQueueReceiver for the corresponding message class type.
     *
     * @param <TMessage> The message class type.
     * @param configuration The message queue configuration.
     * @param subscriptionName The name of the subscription.
     * @param messageSubscriptionHandler The callback handler that should be called when messages arrive.
     *
     * @return A new instance of a HealthDataMessageQueueReceiver for the corresponding message class type.
     */
    public static <TMessage extends HealthDataMessage> IHealthDataReceiver newInstance(
            final MessageQueueConfiguration configuration,
            final String subscriptionName,
            final IHealthDataMessageSubscriptionHandler<TMessage> messageSubscriptionHandler)
    {
        // Each call builds a separate receiver with its own queue subscription; instances share
        // nothing.
        return new HealthDataMessageQueueReceiver<TMessage>(configuration, subscriptionName,
                messageSubscriptionHandler);
    }

    /**
     * Creates an new instance of a HealthDataMessageQueueReceiver.
     *
     * @param configuration The message queue configuration.
     * @param subscriptionName The name of the subscription.
     * @param messageSubscriptionHandler The message subscription handler with a message handler callback.
     */
    private HealthDataMessageQueueReceiver(final MessageQueueConfiguration configuration,
                                           final String subscriptionName,
                                           final IHealthDataMessageSubscriptionHandler<TMessage> messageSubscriptionHandler)
    {
        // Set before the queue receiver is created, because the inner handler passed to it reads
        // this field on every message.
        m_messageSubscriptionHandler = messageSubscriptionHandler;
        // The name passed on is made distinct per instance, so two receivers built with the same
        // subscriptionName do not share one subscription.
        m_messageQueueReceiver = new MessageQueueReceiver(configuration,
                generateSubscriptionId(subscriptionName),
                new MessageSubscriptionHandler());
    }

    /**
     * Shutdown the receiver and unsubscribe from the message queue.
     */
    @Override
    public synchronized void shutdown()
    {
        // Synchronized so that concurrent shutdown calls on this instance run one at a time.
        m_messageQueueReceiver.shutdown();
    }

    /**
     * Parses the JSON string into a HealthDataMessage object.
     *
     * @param content The JSON string representation of a HealthDataMessage.
     * @return The HealthDataMessage object.
     */
    private TMessage parseMessage(final String content)
    {
        TMessage message = null;

        Class<TMessage> classType = m_messageSubscriptionHandler.getMessageClass();
        Object objectMessage = HealthDataMessage.fromJsonString(classType, content);
        try
        {
            // Fails when the parsed object is not an instance of the handler's class. A null
            // result passes the cast unchanged.
            message = classType.cast(objectMessage);
        }
        catch (ClassCastException e)
        {
            String errorMessage = String.format("Failed to parse the Health Data Message because of an " +
                    "incompatible message class. Expected class: " +
                    classType + "Actual class: " + objectMessage.getClass());
            throw new HealthDataException(errorMessage, e);
        }

        return message;
    }

    /**
     * Private implementation of a message subscription handler.
     */
    private final class MessageSubscriptionHandler implements IMessageSubscriptionHandler
    {
        @Override
        public void processMessage(final String content)
        {
            // A parse failure throws here, so the caller's handler is never invoked for that
            // message.
            final TMessage message = parseMessage(content);

            m_messageSubscriptionHandler.processMessage(message);
        }
    }

    /**
     * Generates a unique id for the subscription.
     */
    private static String generateSubscriptionId(final String prefix)
    {
        // For prefix "alerts" this yields "alerts_" followed by a random UUID, so the result
        // differs on every call.
        return String.format("%s_%s", prefix, UUID.randomUUID().toString());
    }
}
