/*
 * Runs MessageQueueReceiver against a RabbitMQ broker located by LocalBroker. The tests cover what
 * happens to a message whose handler throws, resubscription after the queue is deleted from
 * outside, bodies whose content encoding is missing or names no charset, and shutdown after the
 * broker drops the connection and reconnecting fails.
 */
package com.elverel.healthdata.rabbitmq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class MessageQueueReceiverTest
{
	private final BlockingQueue<String> m_received = new LinkedBlockingQueue<String>();

	/**
	 * Starts a receiver whose handler records each message and throws on the first one, sends two
	 * messages, then collects count entries with a ten-second wait each. A failed delivery is
	 * recorded before the throw, so it still shows in the result.
	 */
	private List<String> receive(final MessageQueueConfiguration configuration, final int count) throws Exception
	{
		final MessageQueueReceiver receiver = new MessageQueueReceiver(configuration, "test", message ->
		{
			m_received.add(message);
			// The size is checked after the add, so only the first delivery since the queue was
			// last empty throws.
			if (m_received.size() == 1)
			{
				throw new IllegalStateException("the first delivery fails");
			}
		});
		final MessageQueueSender sender = new MessageQueueSender(configuration);
		sender.send("first");
		sender.send("second");
		sender.shutdown();

		final List<String> received = new ArrayList<String>();
		for (int i = 0; i < count; i++)
		{
			received.add(m_received.poll(10, TimeUnit.SECONDS));
		}
		receiver.shutdown();
		return received;
	}

	@Test
	public void failedMessageIsDroppedByDefaultOrRequeued() throws Exception
	{
		// With the default configuration the failed first message is not delivered again, so two
		// entries come back.
		assertEquals(Arrays.asList("first", "second"), receive(LocalBroker.newConfiguration(LocalBroker.PORT), 2));

		// Cleared so that the next receive again fails its first delivery.
		m_received.clear();
		final MessageQueueConfiguration configuration = LocalBroker.newConfiguration(LocalBroker.PORT);
		configuration.setDropFailedProcessedMessages(false);
		// With requeueing, "first" is delivered twice, possibly after "second", so the list is
		// sorted before it is compared.
		final List<String> received = receive(configuration, 3);
		Collections.sort(received);
		assertEquals(Arrays.asList("first", "first", "second"), received);
	}

	@Test
	public void receiverSubscribesOnceAgainAfterItsQueueIsDeleted() throws Exception
	{
		final MessageQueueConfiguration configuration = LocalBroker.newConfiguration(LocalBroker.PORT);
		final MessageQueueReceiver receiver = new MessageQueueReceiver(configuration, "test", m_received::add);
		// Kept so the test can check afterwards that the receiver left this connection.
		final Connection connectionBeforeDelete = receiver.getConnection();
		try (Connection connection = LocalBroker.openConnection(); Channel channel = connection.createChannel())
		{
			// The queue is deleted on a separate connection, behind the receiver's back.
			channel.queueDelete(configuration.getQueueName());
		}

		final MessageQueueSender sender = new MessageQueueSender(configuration);
		sender.send("after the delete");
		sender.shutdown();

		// The test expects the message to arrive, exactly one consumer on the queue again, and the
		// old connection closed, so the receiver resubscribed on a new connection.
		assertEquals("after the delete", m_received.poll(10, TimeUnit.SECONDS));
		assertEquals(1, LocalBroker.consumerCount(configuration.getQueueName()));
		assertFalse(connectionBeforeDelete.isOpen());
		receiver.shutdown();
	}

	@Test
	public void messageWhoseContentEncodingIsNoCharsetIsReceived() throws Exception
	{
		final MessageQueueConfiguration configuration = LocalBroker.newConfiguration(LocalBroker.PORT);
		final MessageQueueReceiver receiver = new MessageQueueReceiver(configuration, "test", m_received::add);
		try (Connection connection = LocalBroker.openConnection(); Channel channel = connection.createChannel())
		{
			// Null properties publish with no content encoding at all; the next message names
			// "identity", which is not a charset.
			channel.basicPublish("", configuration.getQueueName(), null, "no encoding".getBytes(StandardCharsets.UTF_8));
			channel.basicPublish("", configuration.getQueueName(), new AMQP.BasicProperties.Builder().contentEncoding("identity").build(),
								 "identity".getBytes(StandardCharsets.UTF_8));
		}

		assertEquals("no encoding", m_received.poll(10, TimeUnit.SECONDS));
		assertEquals("identity", m_received.poll(10, TimeUnit.SECONDS));
		receiver.shutdown();
	}

	@Test
	public void receiverShutsDownAfterTheBrokerDropsItsConnectionAndTheReconnectFails() throws Exception
	{
		final MessageQueueConfiguration configuration = LocalBroker.newConfiguration(LocalBroker.PORT);
		final MessageQueueReceiver receiver = new MessageQueueReceiver(configuration, "test", m_received::add);
		// A free port with nothing listening, so the receiver's reconnect cannot succeed.
		try (ServerSocket socket = new ServerSocket(0))
		{
			configuration.setServerPorts(Collections.singletonList(socket.getLocalPort()));
		}
		configuration.setMaxAttemptsToReconnect(0);

		// A second channel.open on an open channel is a connection error: the broker closes the connection.
		receiver.getChannel().asyncRpc(new AMQP.Channel.Open.Builder().build());
		// Waits up to 100 × 100 ms, ten seconds, for the broker to close the receiver's
		// connection.
		for (int i = 0; i < 100 && receiver.getConnection().isOpen(); i++)
		{
			Thread.sleep(100);
		}

		// Shutdown after the failed reconnect must leave the receiver reporting itself shut down.
		receiver.shutdown();
		assertTrue(receiver.isShutdown());
	}
}
