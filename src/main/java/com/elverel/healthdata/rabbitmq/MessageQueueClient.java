package com.elverel.healthdata.rabbitmq;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ShutdownListener;
import com.rabbitmq.client.ShutdownSignalException;
import com.elverel.hostedutils.RetriableTask;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.exception.ExceptionUtils;

/**
 * Base class of a message queue client.
 */
public abstract class MessageQueueClient extends MessageQueue
{
	private Connection m_connection;
	private Channel m_channel;
	/**
	 * Set only by shutdown() and never reset, so repeated calls to shutdown() disconnect only
	 * once.
	 */
	private boolean m_isShutdown = false;

	/**
	 * Constructs a new instance of the MessageQueueClient class.
	 *
	 * @param configuration The configuration of the message queue.
	 */
	protected MessageQueueClient(final MessageQueueConfiguration configuration)
	{
		super(configuration);
	}

	/**
	 * Shutdown the message queue client.
	 */
	public void shutdown()
	{
		if (!isShutdown())
		{
			disconnect();
			m_isShutdown = true;
		}
	}

	/**
	 * Check whether the message queue client is currently shutdown.
	 *
	 * @return The method returns true if the message queue client is currently shutdown, otherwise it returns false.
	 */
	public boolean isShutdown()
	{
		return m_isShutdown;
	}

	/**
	 * Establish a connection with the messaging queue.
	 *
	 * @remarks If the connection fails, this method will retry to connect.
	 */
	@SuppressWarnings("ProhibitedExceptionCaught")
	protected void connect()
	{
		final Callable<Void> connectTask = new Callable<Void>()
		{
			@Override
			public Void call()
			{
				try
				{
					m_connection = openConnection();
					// The listener is registered before the channel is opened, so a connection
					// dropped by the broker at any later point triggers a reconnect.
					m_connection.addShutdownListener(new ConnectionShutdownListener());
					m_channel = openChannel(m_connection);
				}
				catch (Exception e)
				{
					// Releases whatever was opened before the failure, then rethrows as
					// MessageQueueException so RetriableTask sees this attempt as failed.
					disconnect();
					handleExceptionInConnect(e);
				}
				return null;
			}
		};

		// The retry interval is passed in milliseconds, e.g. 5 seconds becomes 5000.
		final RetriableTask<Void> retriableTask = new RetriableTask<Void>(getConfiguration().getMaxAttemptsToReconnect(),
																		  TimeUnit.SECONDS.toMillis(getConfiguration().getReconnectionIntervalInSeconds()),
																		  connectTask);

		try
		{
			retriableTask.call();
		}
		catch (Exception e)
		{
			// When every attempt fails, this throws, so the success message below is logged only
			// once a connection and channel are open.
			handleExceptionInConnect(e);
		}

		final String debugMessage = String.format("Succeeded to establish a connection to messaging queue: %s.", getConfiguration().getQueueName());
		getLogger().debug(debugMessage);
	}

	/**
	 * Close the connection with the messaging queue.
	 */
	protected void disconnect()
	{
		// The channel is closed before the connection that owns it.
		closeChannel(m_channel);
		closeConnection(m_connection);
	}

	/**
	 * Get the connection with the message queue.
	 *
	 * @return The method returns the connection with the message queue.
	 */
	protected Connection getConnection()
	{
		return m_connection;
	}

	/**
	 * Get the channel with the message queue.
	 *
	 * @return The method returns the channel with the message queue.
	 */
	protected Channel getChannel()
	{
		return m_channel;
	}

	private void handleExceptionInConnect(final Exception e)
	{
		final String errorMessage = String.format("Failed to connect to messaging queue: %s due to the following error: %s.",
												  getConfiguration().getQueueName(),
												  ExceptionUtils.getRootCauseMessage(e));
		getLogger().debug(errorMessage);
		throw new MessageQueueException(errorMessage, e);
	}

	private final class ConnectionShutdownListener implements ShutdownListener
	{
		@Override
		public void shutdownCompleted(final ShutdownSignalException e)
		{
			// Closes made by disconnect() count as initiated by the application, so only drops
			// caused by the broker or the network reconnect here.
			if (!e.isInitiatedByApplication())
			{
				final String debugMessage = String.format("The connection to messaging queue: %s was shutdown due to the following reason: %s.",
														  getConfiguration().getQueueName(), e.getReason());
				getLogger().debug(debugMessage, e);
				try
				{
					connect(); //Reconnect
				}
				catch (final MessageQueueException reconnectException)
				{
					// The AMQP client ignores what its listener throws, hence log the failure to reconnect.
					getLogger().error(reconnectException.getMessage(), reconnectException);
				}
			}
		}
	}
}
