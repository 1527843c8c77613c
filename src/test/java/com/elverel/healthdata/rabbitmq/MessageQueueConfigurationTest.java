/*
 * Checks that MessageQueueConfiguration setters refuse empty names, a negative reconnect count and
 * the largest int as a time-to-live, and that the time-to-live reaches the queue on the broker.
 */
package com.elverel.healthdata.rabbitmq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class MessageQueueConfigurationTest
{
	@Test
	public void badValuesAreRefused()
	{
		final MessageQueueConfiguration configuration = new MessageQueueConfiguration();
		assertThrows(IllegalArgumentException.class, () -> configuration.setQueueName(""));
		assertThrows(IllegalArgumentException.class, () -> configuration.setExchangeName(""));
		assertThrows(IllegalArgumentException.class, () -> configuration.setHostName(""));
		assertThrows(IllegalArgumentException.class, () -> configuration.setMaxAttemptsToReconnect(-1));
		assertThrows(IllegalArgumentException.class, () -> configuration.setMessageTtlInSeconds(Integer.MAX_VALUE));
	}

	@Test
	public void messageTtlIsSetOnTheQueue() throws Exception
	{
		final MessageQueueConfiguration configuration = LocalBroker.newConfiguration(LocalBroker.PORT);
		// A zero time-to-live makes a message expire if no consumer takes it at once.
		configuration.setMessageTtlInSeconds(0);
		final MessageQueueSender sender = new MessageQueueSender(configuration);
		// Sent before any receiver exists, so this message waits on the queue and expires there.
		sender.send("expired before anyone consumes it");

		final LinkedBlockingQueue<String> received = new LinkedBlockingQueue<String>();
		final MessageQueueReceiver receiver = new MessageQueueReceiver(configuration, "test", received::add);
		sender.send("consumed at once");
		sender.shutdown();

		// The first message polled must be the second one sent; if the expired one had been kept,
		// it would come first.
		assertEquals("consumed at once", received.poll(10, TimeUnit.SECONDS));
		receiver.shutdown();
	}
}
