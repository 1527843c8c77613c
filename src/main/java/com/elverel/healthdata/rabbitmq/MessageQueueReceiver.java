package com.elverel.healthdata.rabbitmq;

import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;
import com.rabbitmq.client.ShutdownSignalException;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang.exception.ExceptionUtils;

/**
 * This class represents the AMQP subscriber which listens to a specific queue in the message queue. 
 */
@SuppressWarnings("PMD.TooManyMethods")
public final class MessageQueueReceiver extends MessageQueueClient
{
	/**
	 * This is used as the consumer tag for both basicConsume and basicCancel, so the two calls
	 * always refer to the same subscription.
	 */
	private final String m_subscriptionId;
	private final IMessageSubscriptionHandler m_messageSubscriptionHandler;

	/**
	 * Constructs a new instance of the MessageQueueReceiver class.
	 *
	 * @param configuration The configuration of the message queue.
	 * @param subscriptionId The subscription Id.
	 * @param messageSubscriptionHandler The message subscription handler
	 */
	public MessageQueueReceiver(final MessageQueueConfiguration configuration,
								final String subscriptionId,
								final IMessageSubscriptionHandler messageSubscriptionHandler)
	{
		super(configuration);
		// Both fields are assigned before connect(), because the overridden connect() reads them
		// during construction.
		m_subscriptionId = subscriptionId;
		m_messageSubscriptionHandler = messageSubscriptionHandler;
		
		// Construction subscribes immediately; a connect failure after all retries escapes the
		// constructor as MessageQueueException.
		connect();
	}

	@Override
	protected void connect()
	{
		// Only a failed subscription loops. super.connect() is outside the try, so its exceptions
		// leave the loop, while subscription failures retry with no limit.
		while (true)
		{
			super.connect();
			
			try
			{
				// With manual acknowledgement, every delivery must be acked or rejected in
				// handleDelivery, or it stays unacknowledged.
				final Boolean autoAcknowledge = false;
				getChannel().basicConsume(
					getConfiguration().getQueueName(),
					autoAcknowledge,
					m_subscriptionId,
					new MessageQueueConsumer(getChannel(), getConfiguration().getDropFailedProcessedMessages())
				);

				final String debugMessage = String.format("Succeeded to connect to messaging queue: %s and subscribe for messages with subscription: %s.",
														  getConfiguration().getQueueName(), m_subscriptionId);
				getLogger().debug(debugMessage);

				// Once the subscription was successfully established, simply break the loop.
				break;
			}
			catch (final Exception e)
			{
				final String debugMessage = String.format("Failed to connect to messaging queue: %s and subscribe for messages with subscription: %s due to the following error: %s. Closing the existing connection and trying to reconnect...",
														  getConfiguration().getQueueName(), m_subscriptionId, ExceptionUtils.getRootCauseMessage(e));
				getLogger().debug(debugMessage);
				
				// Close the previous subscription and loop again.
				super.disconnect();
			}
		}
	}

	@Override
	protected void disconnect()
	{
		// The consumer is cancelled before the channel and connection are closed; cancel failures
		// are only logged.
		final Channel channel = getChannel();
		if (channel != null)
		{
			try
			{
				channel.basicCancel(m_subscriptionId);
			}
			catch (final IOException | ShutdownSignalException e)
			{
				final String debugMessage = String.format("Failed to un-subscribe to messaging queue: %s with subscription: %s due to the following error: %s",
														  getConfiguration().getQueueName(), m_subscriptionId, ExceptionUtils.getRootCauseMessage(e));
				getLogger().debug(debugMessage);
			}
		}
		super.disconnect();
	}

	/**
	 * This custom consumer is used in order to traverse all the messages that are in the queue, and process them
	 * asynchronously.
	 */
	private final class MessageQueueConsumer extends DefaultConsumer
	{
		private final boolean m_dropFailedProcessedMessages;

		public MessageQueueConsumer(final Channel channel, final boolean dropFailedProcessedMessages)
		{
			super(channel);
			
			m_dropFailedProcessedMessages = dropFailedProcessedMessages;
		}

		@Override
		public void handleCancel(final String subscriptionId) throws IOException
		{
			// Note that the consumer is cancelled by the RabbitMQ when the queue is deleted on the AMQP server.

			final String debugMessage = String.format("Consumer cancellation of messaging queue: %s was detected for subscription: %s, trying to reconnect...",
													  getConfiguration().getQueueName(), subscriptionId);
			getLogger().debug(debugMessage);

			// Reconnecting redeclares the queue through openChannel, so a deleted queue is
			// recreated with the configured arguments.
			disconnect();
			connect(); //Reconnect
		}

		/**
		 * Called when a <code><b>basic.deliver</b></code> is received for this consumer.
		 * 
		 * @param subscriptionId The subscription Id.
		 * @param envelope The envelope.
		 * @param properties The properties.
		 * @param body The body with the message.
		 */
		@Override
		public void handleDelivery(
			final String subscriptionId,
			final Envelope envelope, 
			final AMQP.BasicProperties properties, 
			final byte[] body
		)
		throws IOException 
		{
			final long deliveryTag = envelope.getDeliveryTag();
			final String contentEncoding = properties.getContentEncoding();
			// Falls back to UTF-8 when the message has no content encoding or the JVM does not
			// support it.
			final Charset charset = contentEncoding != null && Charset.isSupported(contentEncoding) ? Charset.forName(contentEncoding) : StandardCharsets.UTF_8;
			final String content = new String(body, charset);
			
			final Boolean status = processMessage(deliveryTag, content);
			// With dropFailedProcessedMessages set, failed messages are acked as well, so they are
			// removed instead of redelivered.
			if (status || m_dropFailedProcessedMessages)
			{
				acknowledgeMessage(deliveryTag);
			}
			else
			{
				// Rejecting with requeue returns the message to the queue for redelivery.
				rejectMessage(deliveryTag);
			}
		}
		
		private boolean processMessage(final long deliveryTag, final String content)
		{
			Boolean status = false;
			try 
			{
				// Any exception from the handler counts as a failed processing; it is logged and
				// never passed on to the client library.
				m_messageSubscriptionHandler.processMessage(content);
				status = true;
			}
			catch (final Exception e)
			{
				final String debugMessage = String.format("The message with delivery tag: %d has failed to get processed due to the following error: %s",
														  deliveryTag, 
														  ExceptionUtils.getRootCauseMessage(e));
				getLogger().debug(debugMessage);
			}

			return status;
		}

		private void acknowledgeMessage(final long deliveryTag)
		{
			final Channel channel = getChannel();
			
			try 
			{
				// Acknowledges only this delivery, not all earlier ones on the channel.
				final boolean multipleAcknowledge = false;
				channel.basicAck(deliveryTag, multipleAcknowledge);
			}
			catch (final IOException e)
			{
				final String debugMessage = String.format("The Message Queue Consumer failed to acknowledge message with delivery tag: %d due to the following error: %s",
														  deliveryTag, 
														  ExceptionUtils.getRootCauseMessage(e));
				getLogger().debug(debugMessage);
			}
		}
		
		private void rejectMessage(final long deliveryTag)
		{
			final Channel channel = getChannel();
			
			try 
			{
				final Boolean requeue = true;
				channel.basicReject(deliveryTag, requeue);
			}
			catch (final IOException e)
			{
				final String debugMessage = String.format("The Message Queue Consumer failed to reject message with delivery tag: %d due to the following error: %s",
														  deliveryTag, 
														  ExceptionUtils.getRootCauseMessage(e));
				getLogger().debug(debugMessage);
			}
		}
	}
}
