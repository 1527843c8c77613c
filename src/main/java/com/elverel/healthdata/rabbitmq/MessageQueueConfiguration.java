package com.elverel.healthdata.rabbitmq;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Configuration of a message queue.
 *
 * @remark After you instantiate the configuration make sure to set all mandatory properties (e.g. queue name, exchange name, host name... are mandatory).
 */
@SuppressWarnings({"PMD.DataClass", "PMD.TooManyMethods"})
public final class MessageQueueConfiguration
{
	private static final String DEFAULT_ROUTING_KEY = "";
	private static final int DEFAULT_MAX_ATTEMPTS_TO_RECONNECT = 5;
	private static final int DEFAULT_RECONNECTION_INTERVAL_IN_SECONDS = 5;
	private static final int DEFAULT_MESSAGE_TTL_IN_SECONDS = 720;
	private static final int DEFAULT_CONNECTION_TIMEOUT_IN_SECONDS = 60;

	private String m_queueName;
	private String m_exchangeName;
	private String m_hostName;
	private String m_userName;
	private String m_userPassword;
	private List<Integer> m_serverPorts;
	private String m_routingKey = DEFAULT_ROUTING_KEY;
	private int m_maxAttemptsToReconnect = DEFAULT_MAX_ATTEMPTS_TO_RECONNECT;
	private int m_reconnectionIntervalInSeconds = DEFAULT_RECONNECTION_INTERVAL_IN_SECONDS;
	private int m_messageTtlInSeconds = DEFAULT_MESSAGE_TTL_IN_SECONDS;
	private int m_connectionTimeoutInSeconds = DEFAULT_CONNECTION_TIMEOUT_IN_SECONDS;
	private boolean m_dropFailedProcessedMessages = true;

	/**
	 * Set the name of the message queue.
	 *
	 * @param queueName The name of the message queue.
	 */
	public void setQueueName(final String queueName)
	{
		Preconditions.checkArgument(!Strings.isNullOrEmpty(queueName), "The queue name can not be null or empty");
		m_queueName = queueName;
	}

	/**
	 * Get the name of the message queue.
	 *
	 * @return The method returns the name of the message queue.
	 */
	public String getQueueName()
	{
		return m_queueName;
	}

	/**
	 * Set the name of the exchange that will process the messages.
	 *
	 * @param exchangeName The name of the exchange that will process the messages.
	 */
	public void setExchangeName(final String exchangeName)
	{
		Preconditions.checkArgument(!Strings.isNullOrEmpty(exchangeName), "The exchange name can not be null or empty");
		m_exchangeName = exchangeName;
	}
	
	/**
	 * Get the name of the exchange that will process the messages.
	 *
	 * @return The method returns the name of the exchange that will process the messages.
	 */
	public String getExchangeName()
	{
		return m_exchangeName;
	}

	/**
	 * Set the name of the host (machine) of the message queue.
	 *
	 * @param hostName The name of the host (machine) of the message queue.
	 */
	public void setHostName(final String hostName)
	{
		Preconditions.checkArgument(!Strings.isNullOrEmpty(hostName), "The host name can not be null or empty");
	    m_hostName = hostName;
	}

	/**
	 * Get the name of the host (machine) of the message queue.
	 *
	 * @return The method returns the name of the host (machine) of the message queue.
	 */
	public String getHostName()
	{
		return m_hostName;
	}

	/**
	 * Set the name of the user that can access the message queue.
	 *
	 * @param userName The name of the user that can access the message queue.
	 */
	public void setUserName(final String userName)
	{
		Preconditions.checkArgument(!Strings.isNullOrEmpty(userName), "The user name can not be null or empty");
		m_userName = userName;
	}

	/**
	 * Get the name of the user that can access the message queue.
	 *
	 * @return The method returns the name of the user that can access the message queue.
	 */
	public String getUserName()
	{
		return m_userName;
	}

	/**
	 * Set the password of the user that can access the message queue.
	 *
	 * @param userPassword The password of the user that can access the message queue.
	 */
	public void setUserPassword(final String userPassword)
	{
		Preconditions.checkArgument(!Strings.isNullOrEmpty(userPassword), "The user password can not be null or empty");
		m_userPassword = userPassword;
	}

	/**
	 * Get the password of the user that can access the message queue.
	 *
	 * @return The method returns the password of the user that can access the message queue.
	 */
	public String getUserPassword()
	{
		return m_userPassword;
	}

	/**
	 * Set the ports of the servers that host the queues.
	 *
	 * @param serverPorts The ports of the servers that host the queues.
	 */
	public void setServerPorts(final List<Integer> serverPorts)
	{
		this.m_serverPorts = serverPorts;
	}

	/**
	 * Get the ports of the servers that host the queues.
	 *
	 * @return The method returns the ports of the servers that host the queues.
	 */
	public List<Integer> getServerPorts()
	{
		return m_serverPorts;
	}

	/**
	 * Set the routing key of the message queue.
	 *
	 * @param routingKey The routing key of the message queue.
	 */
	public void setRoutingKey(final String routingKey)
	{
		Preconditions.checkNotNull(routingKey, "The routing key can not be null");
		m_routingKey = routingKey;
	}
	
	/**
	 * Get the routing key of the message queue.
	 *
	 * @return The method returns the routing key of the message queue.
	 */
	public String getRoutingKey()
	{
		return m_routingKey;
	}

	/**
	 * Set the max attempts that will take place in order to reconnect to message queue.
	 *
	 * @param maxAttemptsToReconnect The max attempts that will take place in order to reconnect to message queue.
	 *
	 * @remarks The default value is {@value DEFAULT_MAX_ATTEMPTS_TO_RECONNECT}. The value of this parameter can't be negative.
	 */
	public void setMaxAttemptsToReconnect(final int maxAttemptsToReconnect)
	{
		Preconditions.checkArgument(maxAttemptsToReconnect >= 0, "The max attempts to reconnect can not be negative");
		m_maxAttemptsToReconnect = maxAttemptsToReconnect;
	}
	
	/**
	 * Get the max attempts that will take place in order to reconnect to the message queue.
	 *
	 * @remarks The default value is {@value DEFAULT_MAX_ATTEMPTS_TO_RECONNECT}.
	 *
	 * @return The method returns the max attempts that will take place in order to reconnect to the message queue.
	 */
	public int getMaxAttemptsToReconnect()
	{
		return m_maxAttemptsToReconnect;
	}

	/**
	 * Set the interval between reconnect attempts in seconds.
	 *
	 * @param reconnectionIntervalInSeconds The interval between reconnect attempts in seconds.
	 *
	 * @remarks The default interval between reconnect attempts is {@value DEFAULT_RECONNECTION_INTERVAL_IN_SECONDS} seconds.
	 */
	public void setReconnectionIntervalInSeconds(final int reconnectionIntervalInSeconds)
	{
		Preconditions.checkArgument(reconnectionIntervalInSeconds >= 0,
									"The reconnection interval can not be negative");
		m_reconnectionIntervalInSeconds = reconnectionIntervalInSeconds;
	}

	/**
	 * Get the interval between reconnect attempts in seconds.
	 *
	 * @return The method returns the interval between reconnect attempts in seconds.
	 *
	 * @remarks The default interval between reconnect attempts is {@value DEFAULT_RECONNECTION_INTERVAL_IN_SECONDS} seconds.
	 */
	public int getReconnectionIntervalInSeconds()
	{
		return m_reconnectionIntervalInSeconds;
	}

	/**
	 * Set the time to live of a message in the queues (in seconds).
	 *
	 * @param messageTtlInSeconds The time to live of a message in the queues (in seconds).
	 *
	 * @remarks The default time to live of a message is {@value DEFAULT_MESSAGE_TTL_IN_SECONDS} seconds.
	 *      If the value of this parameter is zero, then if a consumer is available the message will be consumed immediately,
	 *		otherwise it will be discarded and dead lettered (if x-dead-letter exchange is declared). The value of this parameter
	 *		can't be negative.
	 */
	public void setMessageTtlInSeconds(final int messageTtlInSeconds)
	{
		final long messageTtlInMilliseconds = TimeUnit.SECONDS.toMillis(messageTtlInSeconds);
		Preconditions.checkArgument(
			messageTtlInMilliseconds >= 0 && messageTtlInMilliseconds <= Integer.MAX_VALUE,
			"The time to live of the message has to be between 0 to 2147483647 milliseconds"
		);
		m_messageTtlInSeconds = messageTtlInSeconds;
	}

	/**
	 * Get the time to live of a message in the queues.
	 *
	 * @return The method returns the time to live of a message in the queues.
	 *
	 * @remarks The default time to live of a message is {@value DEFAULT_MESSAGE_TTL_IN_SECONDS} seconds.
	 */
	public int getMessageTtlInSeconds()
	{
		return m_messageTtlInSeconds;
	}

	/**
	 * Set the timeout (in seconds) for a connection to the message queue.
	 *
	 * @param connectionTimeoutInSeconds The timeout (in seconds) for a connection to the message queue.
	 *
	 * @remarks The default connection timeout to the message queue is {@value DEFAULT_CONNECTION_TIMEOUT_IN_SECONDS} seconds.
	 *      If the value of this parameter is zero that means that the connection never times out. The value of this parameter
	 * 		can't be negative.
	 */
	public void setConnectionTimeoutInSeconds(final int connectionTimeoutInSeconds)
	{
		final long connectionTimeoutInMilliseconds = TimeUnit.SECONDS.toMillis(connectionTimeoutInSeconds);
		Preconditions.checkArgument(
			connectionTimeoutInMilliseconds >= 0 && connectionTimeoutInMilliseconds <= Integer.MAX_VALUE,
			"The connection timeout has to be between 0 to 2147483647 milliseconds"
		);
		m_connectionTimeoutInSeconds = connectionTimeoutInSeconds;
	}

	/**
	 * Get the timeout (in seconds) for a connection to the message queue.
	 *
	 * @return The method will return the timeout (in seconds) for a connection to the message queue.
	 *
	 * @remarks The default connection timeout to the message queue is {@value DEFAULT_CONNECTION_TIMEOUT_IN_SECONDS} seconds.
	 */
	public int getConnectionTimeoutInSeconds()
	{
		return m_connectionTimeoutInSeconds;
	}

	/**
	 * Set a value indicating whether the failed processed messages that get un-successfully processed should be dropped when get processed.
	 *
	 * @param dropFailedProcessedMessages If this value is <code>true</code> then all the failed processed messages will get dropped,
	 *									  otherwise they will get re-queued in the message queue again for later process.
	 *			
	 * @remark The default behavior is to drop a failed processed message.
	 *
	 * @attention Note that re-queuing the message means the message consumer (MessageQueueReceiver) has to keep the message queue consumer alive all the time, otherwise
	 *      the messages will not be re-enqueued. If the process of the messages is time consuming, it is not recommended to change the default behavior.
	 */
	public void setDropFailedProcessedMessages(final boolean dropFailedProcessedMessages)
	{
		m_dropFailedProcessedMessages = dropFailedProcessedMessages;
	}

	/**
	 * Get a value indicating whether the failed processed messages that get un-successfully processed should be dropped when get processed.
	 *
	 * @return The method will return <code>true</code> if the failed processed messages should be dropped when get processed,
	 *		   otherwise it will return <code>false</code> to indicate that they should get re-queued for latter process.
	 *			
	 * @remark The default behavior is to drop a failed processed message.
	 *
	 * @attention Note that re-queuing the message means the message consumer (MessageQueueReceiver) has to keep the message queue consumer alive all the time, otherwise
	 *      the messages will not be re-enqueued. If the process of the messages is time consuming, it is not recommended to change the default behavior.
	 */
	public boolean getDropFailedProcessedMessages()
	{
		return m_dropFailedProcessedMessages;
	}
}
