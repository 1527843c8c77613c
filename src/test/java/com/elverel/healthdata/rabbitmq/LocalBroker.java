package com.elverel.healthdata.rabbitmq;

import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import java.util.Collections;
import java.util.UUID;

/**
 * Test helper for the RabbitMQ broker that the tests use: its host and port come from the system properties
 * rabbitmq.host and rabbitmq.port, or the environment variables RABBITMQ_HOST and RABBITMQ_PORT, by default
 * localhost and 5672.
 */
public final class LocalBroker
{
	/**
	 * Read once at class load, so later changes to the settings have no effect.
	 */
	public static final String HOST = setting("rabbitmq.host", "localhost");
	public static final int PORT = Integer.parseInt(setting("rabbitmq.port", "5672"));

	private LocalBroker()
	{
	}

	/**
	 * Returns a configuration of a fresh queue and exchange on the given port of the broker's host.
	 */
	public static MessageQueueConfiguration newConfiguration(final int port)
	{
		// A random name gives each test its own queue and exchange, so tests never see each
		// other's messages.
		final String name = "healthdata-test-" + UUID.randomUUID();
		final MessageQueueConfiguration configuration = new MessageQueueConfiguration();
		configuration.setQueueName(name);
		configuration.setExchangeName(name);
		configuration.setHostName(HOST);
		configuration.setUserName("guest");
		configuration.setUserPassword("guest");
		// The port is a parameter so tests can point at a port where no broker listens.
		configuration.setServerPorts(Collections.singletonList(port));
		return configuration;
	}

	/**
	 * Returns the number of consumers of the queue, asked of the broker on a connection of its own.
	 */
	public static int consumerCount(final String queueName) throws Exception
	{
		try (Connection connection = openConnection(); Channel channel = connection.createChannel())
		{
			// A passive declare fails on a missing queue instead of creating one.
			return channel.queueDeclarePassive(queueName).getConsumerCount();
		}
	}

	/**
	 * Opens a connection of its own to the broker.
	 */
	public static Connection openConnection() throws Exception
	{
		final ConnectionFactory factory = new ConnectionFactory();
		factory.setHost(HOST);
		// This always uses PORT, whatever port a configuration holds.
		factory.setPort(PORT);
		return factory.newConnection();
	}

	private static String setting(final String name, final String defaultValue)
	{
		// The system property wins over the environment. The variable name is derived:
		// rabbitmq.host becomes RABBITMQ_HOST.
		final String value = System.getProperty(name, System.getenv(name.toUpperCase().replace('.', '_')));
		return value == null ? defaultValue : value;
	}
}
