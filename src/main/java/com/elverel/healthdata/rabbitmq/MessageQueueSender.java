/*
 * Publishes string messages to the configured exchange and routing key, using the channel that
 * MessageQueueClient.connect opens in the constructor. send does nothing after shutdown; otherwise
 * it hands the message to a RetriableTask whose task calls basicPublish. Any failure, whether from
 * the task or from the retry wrapper, ends as a MessageQueueException naming the queue, the
 * exchange and the root cause.
 */
package com.elverel.healthdata.rabbitmq;

import com.rabbitmq.client.AMQP;
import com.elverel.hostedutils.RetriableTask;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.Callable;

import org.apache.commons.lang.exception.ExceptionUtils;

/**
 * This class represents the AMQP publisher that posts messages.
 */
public final class MessageQueueSender extends MessageQueueClient
{
	/**
	 * Constructs a new instance of the MessageQueueSender class.
	 *
	 * @param configuration The configuration of the message queue.
	 */
	public MessageQueueSender(final MessageQueueConfiguration configuration)
	{
		super(configuration);
		// connect runs only after super has stored the configuration; if it fails, the
		// MessageQueueException escapes the constructor and no sender is built.
		connect();
	}

	/**
	 * Send a message to the queue (The message will be sent after the message queue client will be connected to it).
	 *
	 * @param message The message to send.
	 */
	public void send(final String message)
	{
		if (isShutdown())
		{
			// After shutdown the message is dropped silently, with no exception and no log.
			return;
		}
		
		String debugMessage = String.format(
			"Trying to send a message to the messaging queue: %s through exchange: %s.",
			getConfiguration().getQueueName(),
			getConfiguration().getExchangeName()
		);
		getLogger().debug(debugMessage);

		retryToSendMessage(message);

		debugMessage = String.format(
			"The message was sent successfully to the messaging queue: %s through exchange: %s.",
			getConfiguration().getQueueName(),
			getConfiguration().getExchangeName()
		);
		getLogger().debug(debugMessage);
	}

	@SuppressWarnings("ProhibitedExceptionCaught")
	private void retryToSendMessage(final String message)
	{
		final Callable<Void> sendMessageTask = new Callable<Void>()
		{
			@Override
			public Void call()
			{
				// The header names the platform default charset because getBytes() below encodes
				// with that same default, so MessageQueueReceiver can decode with it when
				// supported, falling back to UTF-8 otherwise.
				final String contentEncoding = Charset.defaultCharset().name();
				final String contentType = "application/json";
				final AMQP.BasicProperties messageProperties = 
					new AMQP.BasicProperties().builder().contentEncoding(contentEncoding).contentType(contentType).build();

				try
				{
					getChannel().basicPublish(
						getConfiguration().getExchangeName(),
						getConfiguration().getRoutingKey(),
						messageProperties,
						message.getBytes()
					);
				}
				catch (IOException e)
				{
					handleExceptionInRetrySendMessage(e);
				}
				
				return null;
			}
		};

		// This uses RetriableTask's own defaults, not the reconnect attempts or interval from the
		// configuration.
		final RetriableTask<Void> retriableTask = new RetriableTask<Void>(sendMessageTask);
		
		try
		{
			retriableTask.call();
		}
		catch (Exception e)
		{
			// An exception escaping the wrapper, even a MessageQueueException already built inside
			// the task, is wrapped again here.
			handleExceptionInRetrySendMessage(e);
		}
	}

	private void handleExceptionInRetrySendMessage(final Exception e)
	{
		final String debugMessage = String.format(
			"The message was failed to be sent to the messaging queue: %s through exchange: %s due to the following error: %s",
			getConfiguration().getQueueName(),
			getConfiguration().getExchangeName(),
			ExceptionUtils.getRootCauseMessage(e)
		);
		getLogger().debug(debugMessage);

		throw new MessageQueueException(debugMessage, e);
	}
}
