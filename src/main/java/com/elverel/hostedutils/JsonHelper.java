package com.elverel.hostedutils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.UncheckedIOException;

/**
 * Converts objects to and from JSON strings through their getters and setters.
 */
public final class JsonHelper
{
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private JsonHelper()
    {
    }

    /**
     * Returns the JSON string representation of the specified object.
     *
     * @param object The object to convert.
     *
     * @return The JSON string representation of the object.
     */
    public static String objectToJsonString(final Object object)
    {
        try
        {
            return MAPPER.writeValueAsString(object);
        }
        catch (final JsonProcessingException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Constructs and populates an object of the specified class from the specified JSON string.
     *
     * @param classType The class of the object.
     * @param content The JSON string representation of the object.
     *
     * @return The object.
     */
    public static Object objectFromJsonString(final Class<?> classType, final String content)
    {
        try
        {
            return MAPPER.readValue(content, classType);
        }
        catch (final JsonProcessingException e)
        {
            throw new UncheckedIOException(e);
        }
    }
}
