package com.elverel.healthdata.rabbitmq;

/**
 * Thrown when the message queue can not be reached or used.
 */
public final class MessageQueueException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	/**
	 * Constructs a MessageQueueException with the specified message and cause.
	 *
	 * @param message The message of the exception.
	 * @param cause The cause of the exception.
	 */
	public MessageQueueException(final String message, final Throwable cause)
	{
		super(message, cause);
	}
}
