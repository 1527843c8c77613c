package com.elverel.healthcore;

/**
 * Base class of the unchecked exceptions thrown by the health components.
 */
public class HealthException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    /**
     * Constructs a HealthException without a message.
     */
    public HealthException()
    {
        super();
    }

    /**
     * Constructs a HealthException with the specified message.
     *
     * @param message The message of the exception.
     */
    public HealthException(final String message)
    {
        super(message);
    }

    /**
     * Constructs a HealthException with the specified cause.
     *
     * @param cause The cause of the exception.
     */
    public HealthException(final Throwable cause)
    {
        super(cause);
    }

    /**
     * Constructs a HealthException with the specified message and cause.
     *
     * @param message The message of the exception.
     * @param cause The cause of the exception.
     */
    public HealthException(final String message, final Throwable cause)
    {
        super(message, cause);
    }
}
