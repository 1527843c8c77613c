package com.elverel.healthdata.rabbitmq;

/**
 * Interface for handling processing of messages from the message queue.
 */
public interface IMessageSubscriptionHandler
{
	/**
	 * Process a message from the queue.
	 *
	 * @param message The message to process
	 */
	public void processMessage(final String message);
}
