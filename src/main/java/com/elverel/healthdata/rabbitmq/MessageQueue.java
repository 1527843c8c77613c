package com.elverel.healthdata.rabbitmq;

import com.google.common.collect.Maps;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.ShutdownSignalException;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The member of this class will be called by every other message queue class in this package.
 */
public abstract class MessageQueue
{
	private final MessageQueueConfiguration m_configuration;
	private final Log m_logger;

	/**
	 * One generator is shared by all instances; it only picks which configured port each new
	 * connection uses.
	 */
	private static final Random RANDOM = new Random();

	/**
	 * Constructs a new instance of the MessageQueue class.
	 *
	 * @param configuration The configuration of the message queue.
	 */
	protected MessageQueue(final MessageQueueConfiguration configuration)
	{
		// getClass() names the log after the concrete subclass, so a receiver logs under its own
		// class name.
		m_logger = LogFactory.getLog(getClass());
		m_configuration = configuration;
	}

	/**
	 * Get the configuration of this {@link MessageQueue}.
	 *
	 * @return The method returns the configuration of this {@link MessageQueue}.
	 */
	protected MessageQueueConfiguration getConfiguration()
	{
		return m_configuration;
	}

	/**
	 * Get the logger of this {@link MessageQueue}.
	 *
	 * @return The method returns the logger of this {@link MessageQueue}.
	 */
	protected Log getLogger()
	{
		return m_logger;
	}

	/**
	 * Open a new connection to the message queue.
	 *
	 * @return The method returns a new connection to the message queue.
	 */
	protected Connection openConnection()
	{
		final ConnectionFactory factory = new ConnectionFactory();
		factory.setUsername(m_configuration.getUserName());
		factory.setPassword(m_configuration.getUserPassword());
		factory.setHost(m_configuration.getHostName());
		// A port is picked afresh for every connection, so a reconnect can land on a different
		// configured port.
		factory.setPort(selectRandomPort());
		// Seconds become milliseconds, e.g. 30 becomes 30000; the int cast wraps for results above
		// Integer.MAX_VALUE milliseconds.
		factory.setConnectionTimeout((int)TimeUnit.SECONDS.toMillis(m_configuration.getConnectionTimeoutInSeconds()));
		factory.setAutomaticRecoveryEnabled(false); // This class reconnects by itself (see MessageQueueClient).

		Connection connection = null;
		try
		{
			connection = factory.newConnection();
		}
		catch (final IOException e)
		{
			final String errorMessage = String.format("Failed to open a new connection to the messaging queue due to the following error: %s",
													  ExceptionUtils.getRootCauseMessage(e));
			m_logger.debug(errorMessage, e);

			throw new MessageQueueException(errorMessage, e);
		}
		catch (final TimeoutException e)
		{
			final String errorMessage = String.format("Timeout while opening new connection to the message queue due to: %s",
													  ExceptionUtils.getRootCauseMessage(e));
			m_logger.debug(errorMessage, e);

			throw new MessageQueueException(errorMessage, e);
		}
		return connection;
	}

	/**
	 * Open a new channel to the message queue.
	 *
	 * @param connection The connection that the created channel will use.
	 */
	protected Channel openChannel(final Connection connection)
	{
		Channel channel = null;

		try
		{
			channel = connection.createChannel();
			// A direct exchange delivers a message only to queues bound with exactly its routing
			// key.
			channel.exchangeDeclare(m_configuration.getExchangeName(), "direct");

			final Map<String, Object> queueArguments = Maps.newHashMap();
			// The TTL argument is in milliseconds, e.g. 60 seconds becomes 60000; older messages
			// expire on the broker.
			queueArguments.put("x-message-ttl", TimeUnit.SECONDS.toMillis(m_configuration.getMessageTtlInSeconds()));

			// The queue is durable, not exclusive and not auto-deleted. If the queue already
			// exists with different arguments, the broker refuses the declaration, and that
			// surfaces here as an IOException.
			channel.queueDeclare(m_configuration.getQueueName(), true, false, false, queueArguments);
			channel.queueBind(m_configuration.getQueueName(), m_configuration.getExchangeName(), m_configuration.getRoutingKey());
		}
		catch (final IOException e)
		{
			final String errorMessage = String.format("Failed to open a new channel to the messaging queue due to the following error: %s",
													  ExceptionUtils.getRootCauseMessage(e));
			m_logger.debug(errorMessage);

			throw new MessageQueueException(errorMessage, e);
		}
		return channel;
	}

	/**
	 * Close a connection of the message queue.
	 *
	 * @param connection The connection to be closed.
	 */
	protected void closeConnection(final Connection connection)
	{
		// Null is a no-op and close failures are only logged, never thrown, so callers can close
		// after a partly failed connect.
		if (connection == null)
		{
			return;
		}

		try
		{
			connection.close();
		}
		catch (final IOException | ShutdownSignalException e)
		{
			final String debugMessage = String.format("Failed to close properly the connection of the messaging queue due to the following error: %s",
													  ExceptionUtils.getRootCauseMessage(e));
			m_logger.debug(debugMessage);
		}
	}

	/**
	 * Close a channel of the message queue.
	 *
	 * @param channel The channel to be closed.
	 */
	protected void closeChannel(final Channel channel)
	{
		if (channel == null)
		{
			return;
		}

		try
		{
			channel.close();
		}
		catch (final IOException | ShutdownSignalException e)
		{
			final String debugMessage = String.format("Failed to close properly the channel of the messaging queue due to the following error: %s",
													  ExceptionUtils.getRootCauseMessage(e));
			m_logger.debug(debugMessage);
		}
		catch (final TimeoutException e)
		{
			final String debugMessage = String.format(
				"Timeout while closing the channel of the message queue with the following error: %s",
				ExceptionUtils.getRootCauseMessage(e)
			);
			m_logger.debug(debugMessage);
		}
	}

	private int selectRandomPort()
	{
		final List<Integer> serverPorts = m_configuration.getServerPorts();
		// An empty port list makes nextInt throw IllegalArgumentException, so at least one port
		// must be configured.
		final int randomIndex = RANDOM.nextInt(serverPorts.size());
		return serverPorts.get(randomIndex);
	}
}
