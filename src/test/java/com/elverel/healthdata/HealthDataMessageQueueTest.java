/*
 * Runs the health data sender and receiver against a RabbitMQ broker located by LocalBroker, each
 * test on a queue and exchange of its own. Messages reach the test through the handler's
 * processMessage, which puts them on m_received, and nextReceived takes them off with a bounded
 * wait. The tests check that messages arrive in order, that content of another kind never reaches
 * the handler, and that both ends throw MessageQueueException when nothing listens at the
 * configured port.
 */
package com.elverel.healthdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.elverel.healthcore.HealthStatus;
import com.elverel.healthdata.rabbitmq.LocalBroker;
import com.elverel.healthdata.rabbitmq.MessageQueueConfiguration;
import com.elverel.healthdata.rabbitmq.MessageQueueException;
import com.elverel.healthdata.rabbitmq.MessageQueueSender;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class HealthDataMessageQueueTest
{
    /**
     * Filled by the thread that delivers to the handler and read by the test thread, so it is a
     * blocking queue that the test can wait on.
     */
    private final BlockingQueue<JMXSampleMessage> m_received = new LinkedBlockingQueue<JMXSampleMessage>();

    /**
     * Builds a receiver whose handler names JMXSampleMessage as its message class and collects
     * every message it is given; each test builds it before sending anything.
     */
    private IHealthDataReceiver newReceiver(final MessageQueueConfiguration configuration)
    {
        return HealthDataMessageQueueReceiver.newInstance(configuration, "test",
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
                        m_received.add(message);
                    }
                });
    }

    /**
     * Gives null after ten seconds without a message, so a lost delivery fails the next
     * assertEquals instead of blocking the run.
     */
    private JMXSampleMessage nextReceived() throws InterruptedException
    {
        return m_received.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void sentMessagesAreReceivedAsTheHandlersClass() throws Exception
    {
        final MessageQueueConfiguration configuration = LocalBroker.newConfiguration(LocalBroker.PORT);
        final JMXSampleMessage first = HealthDataMessageTest.newSample("activeSessions", 3);
        final JMXSampleMessage second = HealthDataMessageTest.newSample("heapUsed", 512);
        final IHealthDataReceiver receiver = newReceiver(configuration);

        // Both samples go out in one send call, and the assertions below expect them back in the
        // order of the list.
        HealthDataMessageQueueSender.newInstance(configuration).send(Arrays.asList(first, second));

        assertEquals(first, nextReceived());
        assertEquals(second, nextReceived());
        receiver.shutdown();
        // After shutdown the test expects the broker, asked on a separate connection, to report no
        // consumer left on the queue.
        assertEquals(0, LocalBroker.consumerCount(configuration.getQueueName()));
    }

    @Test
    public void contentThatIsNotAMessageOfTheHandlersClassNeverReachesIt() throws Exception
    {
        final MessageQueueConfiguration configuration = LocalBroker.newConfiguration(LocalBroker.PORT);
        final IHealthDataReceiver receiver = newReceiver(configuration);
        // A raw string is published through the plain sender, so the queue holds content that is
        // not the JSON of any health message.
        final MessageQueueSender plainSender = new MessageQueueSender(configuration);
        plainSender.send("not a health data message");
        plainSender.shutdown();
        final IHealthDataSender sender = HealthDataMessageQueueSender.newInstance(configuration);
        // A HealthRunnerStatusMessage is a valid health message but not of the handler's class,
        // JMXSampleMessage.
        sender.send(new HealthRunnerStatusMessage.Builder("Staging", "host", "DocVis", "runner", "disk",
                HealthStatus.HEALTHY).build());
        final JMXSampleMessage good = HealthDataMessageTest.newSample("activeSessions", 3);
        sender.send(good);

        // The first item polled must be the good sample; if either earlier item had reached the
        // handler, it would be polled here and the assertion would fail.
        assertEquals(good, nextReceived());
        receiver.shutdown();
    }

    @Test
    public void noBrokerAtThePortFailsAfterTheAttemptsToReconnect() throws Exception
    {
        // Binding to port 0 gets a free port, and closing the socket leaves that port with nothing
        // listening.
        final int freePort;
        try (ServerSocket socket = new ServerSocket(0))
        {
            freePort = socket.getLocalPort();
        }
        final MessageQueueConfiguration configuration = LocalBroker.newConfiguration(freePort);
        // One reconnect attempt with no interval keeps the expected failure quick.
        configuration.setMaxAttemptsToReconnect(1);
        configuration.setReconnectionIntervalInSeconds(0);

        assertThrows(MessageQueueException.class, () -> HealthDataMessageQueueSender.newInstance(configuration)
                .send(HealthDataMessageTest.newSample("activeSessions", 3)));
        assertThrows(MessageQueueException.class, () -> newReceiver(configuration));
    }
}
