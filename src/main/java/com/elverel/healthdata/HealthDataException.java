/*
 * Declares a final exception for the health data package that extends HealthException, with four
 * constructors that each pass their arguments unchanged to the matching superclass constructor.
 */
package com.elverel.healthdata;

import com.elverel.healthcore.HealthException;

public final class HealthDataException extends HealthException
{
    /**
     * Serialization version of this class; change it only when the serialized form changes
     * incompatibly.
     */
    private static final long serialVersionUID = 1L;

    public HealthDataException()
    {
        super();
    }

    public HealthDataException(final String message)
    {
        super(message);
    }

    public HealthDataException(final Throwable cause)
    {
        super(cause);
    }

    public HealthDataException(final String message, final Throwable cause)
    {
        super(message, cause);
    }
}
