package com.elverel.healthdata;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.elverel.healthcore.HealthStatus;

import java.util.Date;
import java.util.HashMap;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * A message object which can be used to send health status information to the monitoring system from a health data
 * sender.
 */
public final class HealthRunnerStatusMessage extends HealthDataMessage
{
    // Health runner that is emitting this status message.
    private String m_healthRunnerName;

    // Name of the health test.
    private String m_testName;

    // Status of the health test.
    private HealthStatus m_status;

    // Optional status error message if test is degraded or unhealthy.
    private String m_errorMessage;

    // Optional map of metric data as name value pairs.
    private HashMap<String, String> m_metricsData;

    /**
     * Every field starts null here, including the metrics map. Builder-made messages start with an
     * empty map instead, and equals treats null and empty as different.
     */
    public HealthRunnerStatusMessage()
    {
    }

    public static class Builder
    {
        private String m_environmentName;
        private String m_hostName;
        private String m_componentName;
        private String m_healthRunnerName;
        private String m_testName;
        private HealthStatus m_status;
        private String m_errorMessage;
        /**
         * Starts empty, so messages from the builder never carry a null metrics map.
         */
        private HashMap<String, String> m_metricsData = Maps.newHashMap();

        public Builder(final String environmentName, final String hostName, final String componentName,
                       final String healthRunnerName, final String testName, final HealthStatus status)
        {
            Preconditions.checkArgument(!Strings.isNullOrEmpty(environmentName), "The environment name can not be " +
                    "null or empty");
            Preconditions.checkArgument(!Strings.isNullOrEmpty(hostName), "The host name can not be null or empty");
            Preconditions.checkArgument(!Strings.isNullOrEmpty(componentName), "The component name can not be " +
                    "null or empty");
            Preconditions.checkArgument(!Strings.isNullOrEmpty(healthRunnerName), "The health runner name can not be " +
                    "null or empty");
            Preconditions.checkArgument(!Strings.isNullOrEmpty(testName), "The test name can not be null or empty");

            m_environmentName = environmentName;
            m_hostName = hostName;
            m_componentName = componentName;
            m_healthRunnerName = healthRunnerName;
            m_testName = testName;
            // Status is not validated and may be null.
            m_status = status;
        }

        public Builder errorMessage(final String value)
        {
            // Only null is rejected. An empty string is stored as given.
            Preconditions.checkNotNull(value, "The error message can not be null or empty");

            this.m_errorMessage = value;
            return this;
        }

        public Builder metricData(final String name, final String value)
        {
            Preconditions.checkArgument(!Strings.isNullOrEmpty(name), "The name of the metric data can not be null " +
                    "or empty");
            Preconditions.checkNotNull(value, "The value of the metric data can not be null");

            // A repeated name replaces the earlier value.
            this.m_metricsData.put(name, value);
            return this;
        }

        public HealthRunnerStatusMessage build()
        {
            // Each build gets a new timestamp but the same metrics map. Adding metric data after
            // build also changes messages already built.
            return new HealthRunnerStatusMessage(this);
        }
    }

    /**
     * Sets the name of the health runner that generated the message.
     *
     * @param healthRunnerName The name of the health runner.
     */
    public void setHealthRunnerName(final String healthRunnerName)
    {
        // Same rule as the builder, so a set name is never null or empty.
        Preconditions.checkArgument(!Strings.isNullOrEmpty(healthRunnerName), "The health runner name can not be " +
                "null or empty");

        m_healthRunnerName = healthRunnerName;
    }

    /**
     * Returns the name of the health runner that generated the message.
     *
     * @return The name of the health runner.
     */
    public String getHealthRunnerName()
    {
        return m_healthRunnerName;
    }

    /**
     * Sets the name of the health test that represents the IHealthRunnable object that generated the message.
     *
     * @param testName The custom test name.
     */
    public void setTestName(final String testName)
    {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(testName), "The test name can not be null or empty");

        m_testName = testName;
    }

    /**
     * Returns the name of the health test name that represents the IHealthRunnable object that generated the message.
     *
     * @return The name of the health test name.
     */
    public String getTestName()
    {
        return m_testName;
    }

    /**
     * Sets the status of the test.
     *
     * @param status The enumeration representing the status of the health test.
     */
    public void setStatus(final HealthStatus status)
    {
        // Unlike the name setters, this accepts null.
        m_status = status;
    }

    /**
     * Returns the status of the test.
     *
     * @return The enumeration representing the status of the health test.
     */
    public HealthStatus getStatus()
    {
        return m_status;
    }

    /**
     * Sets the simple error message text if the test passed with a degraded status or the test failed with an
     * unhealthy status.
     *
     * @param errorMessage The optional error message.
     */
    public void setErrorMessage(final String errorMessage)
    {
        m_errorMessage = errorMessage;
    }

    /**
     * Returns the simple error message text if the test passed with a degraded status or the test failed with an
     * unhealthy status.
     *
     * @return The optional error message.
     */
    public String getErrorMessage()
    {
        return m_errorMessage;
    }

    /**
     * An optional map of metric data associated with that test in the format of name value pairs.
     *
     * @param metricsData The optional map of metric data.
     */
    public void setMetricsData(final HashMap<String, String> metricsData)
    {
        // Stores the given map itself, and null is accepted.
        m_metricsData = metricsData;
    }

    /**
     * Returns the optional map of metric data.
     *
     * @return The optional map of metric data.
     */
    public HashMap<String, String> getMetricsData()
    {
        // Returns the internal map. Changing it changes this message's equality and hash code.
        return m_metricsData;
    }

    /**
     * Convenience method to convert a JSON string into a HealthRunnerStatusMessage.
     *
     * @param content The JSON string representation of a HealthRunnerStatusMessage.
     *
     * @return The HealthRunnerStatusMessage object.
     */
    public static HealthRunnerStatusMessage fromJsonString(final String content)
    {
        // Delegates to the inherited generic parser, fixing the target class.
        return fromJsonString(HealthRunnerStatusMessage.class, content);
    }

    /**
     * Check two HealthRunnerStatusMessage's for equality.
     *
     * @param obj The other object to compare.
     * @return true if they are deemed to be equal, false otherwise.
     */
    @Override
    public boolean equals(final Object obj)
    {
        // Also returns false for null, before the cast below. A subclass instance passes this
        // check.
        if (!(obj instanceof HealthRunnerStatusMessage))
        {
            return false;
        }

        if (obj == this)
        {
            return true;
        }

        HealthRunnerStatusMessage rhs = (HealthRunnerStatusMessage)obj;

        // Base class fields take part through super.equals. The field list must stay the same as
        // in hashCode.
        return new EqualsBuilder()
                .appendSuper(super.equals(obj))
                .append(m_healthRunnerName, rhs.m_healthRunnerName)
                .append(m_testName, rhs.m_testName)
                .append(m_status, rhs.m_status)
                .append(m_errorMessage, rhs.m_errorMessage)
                .append(m_metricsData, rhs.m_metricsData)
                .isEquals();
    }

    /**
     * Generates a hash code for this object.
     *
     * @return A hash code for this object.
     */
    @Override
    public int hashCode()
    {
        // HashCodeBuilder requires odd, nonzero seeds. Fields must match equals so that equal
        // messages hash alike.
        return new HashCodeBuilder(27, 57).
                appendSuper(super.hashCode()).
                append(m_healthRunnerName).
                append(m_testName).
                append(m_status).
                append(m_errorMessage).
                append(m_metricsData).
                toHashCode();
    }

    /**
     * Processes the health data message. Calls an appropriate method on the message processor for processing the
     * health data message.
     *
     * @param messageProcessor The message processor.
     */
    @Override
    public void processMessage(final IHealthDataMessageProcessor messageProcessor)
    {
        // Dispatches to the processor method for this concrete type, so processors need no type
        // checks.
        messageProcessor.processHealthRunnerStatusMessage(this);
    }

    /**
     * Creates a new instance of the HealthRunnerStatusMessage using the builder.
     *
     * @param builder The builder object to use.
     */
    private HealthRunnerStatusMessage(final Builder builder)
    {
        // The timestamp is the moment build() is called, not when the builder was created.
        super(builder.m_environmentName, builder.m_hostName, builder.m_componentName, new Date());

        m_healthRunnerName = builder.m_healthRunnerName;
        m_testName = builder.m_testName;
        m_status = builder.m_status;
        m_errorMessage = builder.m_errorMessage;
        // The builder's map is shared, not copied.
        m_metricsData = builder.m_metricsData;
    }
}
