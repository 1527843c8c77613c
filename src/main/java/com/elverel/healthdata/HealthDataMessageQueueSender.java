package com.elverel.healthdata;

import com.elverel.healthdata.rabbitmq.MessageQueueConfiguration;
import com.elverel.healthdata.rabbitmq.MessageQueueSender;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Health data sender which uses a message queue to send health data messages over to a health data receiver process.
 * This class is thread safe.
 */
public final class HealthDataMessageQueueSender implements IHealthDataSender
{
    private static final Log LOGGER = LogFactory.getLog(HealthDataMessageQueueSender.class);
    private final MessageQueueConfiguration m_configuration;

    /**
     * Creates a new instance of the HealthDataMessageQueueSender using the specified message queue configuration.
     *
     * @param configuration The message queue configuration.
     *
     * @return A new instance of the HealthDataMessageQueueSender.
     */
    public static IHealthDataSender newInstance(final MessageQueueConfiguration configuration)
    {
        return new HealthDataMessageQueueSender(configuration);
    }

    /**
     * Creates an new instance of a HealthDataMessageQueueSender.
     *
     * @param configuration The message queue configuration.
     */
    private HealthDataMessageQueueSender(final MessageQueueConfiguration configuration)
    {
        m_configuration = configuration;
    }

    /**
     * Sends the health data message object onto the configured queue.
     *
     * @param message The health data message object.
     */
    @Override
    public synchronized void send(final HealthDataMessage message)
    {
        Collection<HealthDataMessage> messages = new ArrayList<HealthDataMessage>();
        messages.add(message);

        send(messages);
    }

    /**
     * Send the health data message objects onto the configured queue.
     *
     * @param messages The list of health data message objects.
     */
    @Override
    public synchronized <T extends HealthDataMessage> void send(final Collection<T> messages)
    {
        if (messages.isEmpty())
        {
            return;
        }

        MessageQueueSender messageQueueSender = new MessageQueueSender(m_configuration);

        try
        {
            for (HealthDataMessage message : messages)
            {
                LOGGER.debug(message);

                messageQueueSender.send(message.toString());
            }
        }
        finally
        {
            messageQueueSender.shutdown();
        }
    }

    /**
     * Does nothing; each send opens and closes its own message queue sender.
     */
    @Override
    public synchronized void shutdown()
    {

    }
}
