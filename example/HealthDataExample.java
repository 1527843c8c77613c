/*
 * Parses each command-line argument into a JMX sample, sends all the samples through a message
 * queue configured for the local host, and waits for a receiver on the same queue to hand them
 * back. The receiver's subscription handler prints each arriving sample through a shared processor
 * and counts it down on a latch sized to the number of samples sent. The main thread blocks on
 * that latch for up to thirty seconds, shuts down both ends, and exits with status 1 if some
 * samples never arrived.
 */
import com.elverel.healthdata.HealthDataMessageQueueReceiver;
import com.elverel.healthdata.HealthDataMessageQueueSender;
import com.elverel.healthdata.HealthRunnerStatusMessage;
import com.elverel.healthdata.IHealthDataMessageProcessor;
import com.elverel.healthdata.IHealthDataMessageSubscriptionHandler;
import com.elverel.healthdata.IHealthDataReceiver;
import com.elverel.healthdata.IHealthDataSender;
import com.elverel.healthdata.JMXSampleMessage;
import com.elverel.healthdata.rabbitmq.MessageQueueConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Sends one JMX sample for each name=value argument through the local RabbitMQ broker and prints what the receiver
 * gets.
 */
public final class HealthDataExample
{
    public static void main(final String[] args) throws InterruptedException
    {
        final List<JMXSampleMessage> messages = new ArrayList<JMXSampleMessage>();
        try
        {
            for (final String argument : args)
            {
                // The limit of 2 splits only at the first '=', so "heap=a=b" gives name "heap" and
                // value "a=b", while "flag" gives name "flag" and an empty value.
                final String[] nameAndValue = argument.split("=", 2);
                messages.add(new JMXSampleMessage("Example", "localhost", "HealthDataExample",
                        "service:jmx:rmi:///jndi/rmi://localhost:8020/jmxrmi", 8020, "java.lang:type=Example",
                        nameAndValue[0], nameAndValue.length > 1 ? nameAndValue[1] : "", new Date()));
            }
        }
        catch (final IllegalArgumentException e)
        {
            // If building any sample throws IllegalArgumentException, its message is printed and
            // the process stops before any queue is configured.
            System.err.println(e.getMessage());
            System.exit(1);
        }

        final MessageQueueConfiguration configuration = new MessageQueueConfiguration();
        configuration.setQueueName("health-data-example");
        configuration.setExchangeName("health-data-example");
        configuration.setHostName("localhost");
        configuration.setServerPorts(Collections.singletonList(5672));
        configuration.setUserName("guest");
        configuration.setUserPassword("guest");

        // One count per sample sent; with no arguments the count is zero and the later await
        // returns true at once.
        final CountDownLatch arrived = new CountDownLatch(messages.size());
        final IHealthDataMessageProcessor printer = new IHealthDataMessageProcessor()
        {
            @Override
            public void processHealthRunnerStatusMessage(final HealthRunnerStatusMessage message)
            {
                System.out.println("Received health runner status: " + message);
            }

            @Override
            public void processJMXSampleMessage(final JMXSampleMessage message)
            {
                System.out.println("Received JMX sample " + message.getMetricAttributeName() + "="
                        + message.getMetricValue() + ": " + message);
            }
        };
        final IHealthDataReceiver receiver = HealthDataMessageQueueReceiver.newInstance(configuration, "example",
                new IHealthDataMessageSubscriptionHandler<JMXSampleMessage>()
                {
                    @Override
                    public Class<JMXSampleMessage> getMessageClass()
                    {
                        return JMXSampleMessage.class;
                    }

                    @Override
                    public void processMessage(final JMXSampleMessage message)
                    {
                        message.processMessage(printer);
                        // Counting only after printing means the main thread cannot stop waiting
                        // before a sample's output has been written.
                        arrived.countDown();
                    }
                });

        final IHealthDataSender sender = HealthDataMessageQueueSender.newInstance(configuration);
        sender.send(messages);
        // False when fewer samples than were sent reached the handler within the timeout.
        final boolean allArrived = arrived.await(30, TimeUnit.SECONDS);
        // Both ends are shut down before the result is checked, so they are also shut down on the
        // failure path.
        receiver.shutdown();
        sender.shutdown();
        if (!allArrived)
        {
            System.err.println("Not every message arrived within 30 seconds.");
            System.exit(1);
        }
    }
}
