package com.elverel.healthdata;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Message object that captures the metric value presented by a JMX service at the service URL.
 */
public final class JMXSampleMessage extends HealthDataMessage
{
    /**
     * Attribute type metadata.
     */
    public static final String ATTRIBUTE_TYPE = "attributeType";

    /**
     * Notification message metadata.
     */
    public static final String NOTIFICATION_MESSAGE = "notificationMessage";

    /**
     * Notification sequence number metadata.
     */
    public static final String NOTIFICATION_SEQUENCE_NUMBER = "notificationSequenceNumber";

    /**
     * JMX Attribute old value metadata.
     */
    public static final String OLD_VALUE = "oldValue";

    /**
     * JMX Attribute user data metadata.
     */
    public static final String USER_DATA = "userData";

    // Service URL of the JMX service (e.g. service:jmx:rmi://[HOST]:[PORT]/jndi/rmi://[HOST]:[PORT]/MBeanServer)
    private String m_serviceURL;

    // JMX service port number (e.g. 8020)
    private int m_servicePort;

    // Metric identification (i.e. name) associated with the sampled metric value for the MBean
    private String m_metricObjectName;

    // Attribute identification (i.e. name) associated with the sampled metric value for the MBean
    private String m_metricAttributeName;

    // Generic metric value for the MBean attribute at the service URL
    private Object m_metricValue;

    // Map of metadata collected from the service URL associated with the JMX metric object name and attribute
    private Map<String, Object> m_metricMetadata = Maps.newHashMap();

    public JMXSampleMessage()
    {
    }

    /**
     * Constructs a JMXSampleMessage object.
     *
     * @param environmentName The name of the environment associated with the sample.
     * @param hostName The FQDN of the host associated with the sample.
     * @param componentName The component name associated with the sample.
     * @param serviceURL The service URL of the JMX service.
     * @param servicePort The JMX service port.
     * @param metricObjectName The name of the metric object.
     * @param metricAttributeName The name of the metric attribute.
     * @param metricValue The value of the metric object attribute.
     * @param sampleDate The date of the sample.
     */
    public JMXSampleMessage(final String environmentName, final String hostName, final String componentName,
                            final String serviceURL, final int servicePort, final String metricObjectName,
                            final String metricAttributeName, final Object metricValue, final Date sampleDate)
    {
        super(environmentName, hostName, componentName, sampleDate);

        setServiceURL(serviceURL);
        setServicePort(servicePort);
        setMetricObjectName(metricObjectName);
        setMetricAttributeName(metricAttributeName);
        setMetricValue(metricValue);
    }

    /**
     * Sets the service URL associated with the sample. The service URL cannot be null or empty.
     *
     * @param serviceURL The service URL.
     */
    public void setServiceURL(final String serviceURL)
    {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(serviceURL), "The service URL can not be null or empty.");
        m_serviceURL = serviceURL;
    }

    /**
     * Returns the service URL associated with the sample.
     *
     * @return The service URL.
     */
    public String getServiceURL()
    {
        return m_serviceURL;
    }

    /**
     * Sets the service port of the JMX service associated with the sample. The service port cannot be negative.
     *
     * @param servicePort The service port.
     */
    public void setServicePort(final int servicePort)
    {
        Preconditions.checkArgument(servicePort >= 0, "The service port can not be negative.");
        m_servicePort = servicePort;
    }

    /**
     * Returns the service port of the JMX service associated with the sample.
     *
     * @return The service port.
     */
    public int getServicePort()
    {
        return m_servicePort;
    }

    /**
     * Sets the metric object name associated with the sample. The object name cannot be null or empty.
     *
     * @param metricObjectName The metric object name.
     */
    public void setMetricObjectName(final String metricObjectName)
    {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(metricObjectName), "The metric object name can not be " +
                "null or empty.");
        m_metricObjectName = metricObjectName;
    }

    /**
     * Returns the metric object name associated with the sample.
     *
     * @return The metric object name.
     */
    public String getMetricObjectName()
    {
        return m_metricObjectName;
    }

    /**
     * Sets the metric attribute name associated with the sample. The attribute name cannot be null or empty.
     *
     * @param metricAttributeName The metric attribute name.
     */
    public void setMetricAttributeName(final String metricAttributeName)
    {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(metricAttributeName), "The metric attribute name can not " +
                "be null or empty.");
        m_metricAttributeName = metricAttributeName;
    }

    /**
     * Returns the metric attribute name associated with the sample.
     *
     * @return The metric attribute name.
     */
    public String getMetricAttributeName()
    {
        return m_metricAttributeName;
    }

    /**
     * Sets the metric value associated with the sample. The metric value cannot be null.
     *
     * @param metricValue The metric value.
     */
    public void setMetricValue(final Object metricValue)
    {
        Preconditions.checkNotNull(metricValue, "The metric value can not be null.");
        m_metricValue = metricValue;
    }

    /**
     * Returns the metric value associated with the sample.
     *
     * @return The metric value.
     */
    public Object getMetricValue()
    {
        return m_metricValue;
    }

    /**
     * Sets the map of metric metadata associated with the sample. The metric metadata map cannot be null.
     *
     * @param metricMetadata The map of metric metadata.
     */
    public void setMetricMetadata(final Map<String, Object> metricMetadata)
    {
        Preconditions.checkNotNull(metricMetadata, "The metric metadata can not be null.");
        m_metricMetadata = metricMetadata;
    }

    /**
     * Returns a map of metric metadata gathered from the service url.
     *
     * @return A map of metric metadata.
     */
    public Map<String, Object> getMetricMetadata()
    {
        return m_metricMetadata;
    }

    /**
     * Adds a key value pair into the metric metadata map. The name of the metric metadata cannot be null or empty. The
     * value of the metric metadata cannot be null.
     *
     * @param name The name of the metric metadata.
     * @param value The value of the metric metadata.
     */
    public void addMetricMetadata(final String name, final Object value)
    {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(name), "The name of the metric metadata can not be null " +
                "or empty.");
        Preconditions.checkNotNull(value, "The value of the metric metadata can not be null.");
        m_metricMetadata.put(name, value);
    }

    /**
     * Check two JMXSampleMessage's for equality.
     *
     * @param obj The other object to compare.
     *
     * @return true if they are deemed to be equal, false otherwise.
     */
    @Override
    public boolean equals(final Object obj)
    {
        if (!(obj instanceof JMXSampleMessage))
        {
            return false;
        }

        if (obj == this)
        {
            return true;
        }

        JMXSampleMessage rhs = (JMXSampleMessage)obj;

        return new EqualsBuilder().appendSuper(super.equals(obj)).
                append(m_metricObjectName, rhs.m_metricObjectName).
                append(m_metricAttributeName, rhs.m_metricAttributeName).
                append(m_metricValue, rhs.m_metricValue).
                append(m_metricMetadata, rhs.m_metricMetadata).
                isEquals();
    }

    /**
     * Generates a hash code for this object.
     *
     * @return A hash code for this object.
     */
    @Override
    public int hashCode()
    {
        return new HashCodeBuilder(17, 37).
                appendSuper(super.hashCode()).
                append(m_metricObjectName).
                append(m_metricAttributeName).
                append(m_metricValue).
                append(m_metricMetadata).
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
        messageProcessor.processJMXSampleMessage(this);
    }
}
