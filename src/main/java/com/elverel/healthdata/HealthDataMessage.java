package com.elverel.healthdata;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.elverel.hostedutils.JsonHelper;

import java.util.Date;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * HealthDataMessage is the base class for all health data messages that flow through the health data system.
 */
public abstract class HealthDataMessage
{
    // Environment name (e.g. Production, Staging, etc)
    private String m_environmentName;

    // FQDN of the host that generated the health data message.
    private String m_hostName;

    // Component name (e.g. DocVis, Cloud Admin, Compute, etc.)
    private String m_componentName;

    // Date when the health data object was created.
    private Date m_date;

    /**
     * Constructs an empty HealthDataMessage object that can be configured using a JSON object mapper.
     */
    protected HealthDataMessage()
    {

    }

    /**
     * Constructs a HealthDataMessage object using the specified information.
     */
    protected HealthDataMessage(final String environmentName, final String hostName, final String componentName,
                                final Date date)
    {
        setEnvironmentName(environmentName);
        setHostName(hostName);
        setComponentName(componentName);
        setDate(date);
    }

    /**
     * Sets the name of the environment associated with the health data message. The environment name cannot be null
     * or empty.
     *
     * @param environmentName The name of the environment.
     */
    public void setEnvironmentName(final String environmentName)
    {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(environmentName), "The environment name can not be null " +
                "or empty.");
        m_environmentName = environmentName;
    }

    /**
     * Returns the name of the environment associated with the health data message.
     *
     * @return The name of the environment.
     */
    public String getEnvironmentName()
    {
        return m_environmentName;
    }

    /**
     * Sets the FQDN of the host associated with the health data message. The host name cannot be null or empty.
     *
     * @param hostName The FQDN of the host name.
     */
    public void setHostName(final String hostName)
    {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(hostName), "The host name can not be null or empty.");
        m_hostName = hostName;
    }

    /**
     * Returns the host name associated with the health data message.
     *
     * @return The host name.
     */
    public String getHostName()
    {
        return m_hostName;
    }

    /**
     * Sets the name of the product component associated with the health data message. The component name cannot be
     * null or empty.
     *
     * @param componentName The name of the component.
     */
    public void setComponentName(final String componentName)
    {
        Preconditions.checkArgument(!Strings.isNullOrEmpty(componentName), "The component name can not be null or " +
                "empty.");
        m_componentName = componentName;
    }

    /**
     * Returns the component name associated with the health data message.
     *
     * @return The component name.
     */
    public String getComponentName()
    {
        return m_componentName;
    }

    /**
     * Sets the date associated with this health data message. The date cannot be null.
     *
     * @param date The date associated with the health data message.
     */
    public void setDate(final Date date)
    {
        Preconditions.checkNotNull(date, "The date can not be null.");
        m_date = date;
    }

    /**
     * Returns the date associated with this health data message.
     *
     * @return The date associated with the health data message.
     */
    public Date getDate()
    {
        return m_date;
    }

    /**
     * Returns a JSON string representation of this object.
     * <p>
     * Example:
     * <p>
     * <pre>
     * public class JMXMessageExample
     * {
     *      public static void main(String[] args)
     *      {
     *          JMXSampleMessage messageToSend = new JMXSampleMessage("my environment", "myhost.example.com",
     *          "DocVis", "http://localhost:8020/jmx1", 8020, "Catalina:type=Manager,context=/,host=localhost",
     *          "activeSessions", 0, new Date());
     *          String json = messageToSend.toJsonString();
     *      }
     * }
     * </pre>
     *
     * @return A JSON string representation of this object.
     */
    public String toJsonString()
    {
        return JsonHelper.objectToJsonString(this);
    }

    /**
     * Constructs and populates a HealthDataMessage object from the specified JSON string.
     * <p>
     *     <i>
     *     Example:
     *
     *     <pre>
     *      public class JMXMessageExample
     *      {
     *          public static void main(String[] args)
     *          {
     *              String json = "your json string";
     *              JMXSampleMessage messageToReceive = HealthDataMessage.fromJsonString(JMXSampleMessage.class, json);
     *          }
     *      }
     *     </pre>
     *     </i>
     * </p>
     *
     * @param classType The class type of the HealthDataMessage object.
     * @param content The JSON string representation of the health data message.
     * @param <TMessage> The type of the health data message.
     *
     * @return A HealthDataMessage object.
     */
    public static <TMessage> TMessage fromJsonString(final Class<TMessage> classType, final String content)
    {
        return (TMessage)JsonHelper.objectFromJsonString(classType, content);
    }

    /**
     * Returns a string representation of this health data message.
     *
     * @return The string representation of this health data message.
     */
    @Override
    public String toString()
    {
        return toJsonString();
    }

    /**
     * Check two HealthDataMessage's for equality.
     *
     * @param obj The other object to compare.
     * @return true if they are deemed to be equal, false otherwise.
     */
    @Override
    public boolean equals(final Object obj)
    {
        if (!(obj instanceof HealthDataMessage))
        {
            return false;
        }

        if (obj == this)
        {
            return true;
        }

        HealthDataMessage rhs = (HealthDataMessage)obj;

        return new EqualsBuilder()
                .append(m_environmentName, rhs.m_environmentName)
                .append(m_hostName, rhs.m_hostName)
                .append(m_componentName, rhs.m_componentName)
                .append(m_date, rhs.m_date)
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
        return new HashCodeBuilder(7, 47).
                append(m_date).
                toHashCode();
    }

    /**
     * Processes the health data message. Calls an appropriate method on the message processor for processing the
     * health data message.
     *
     * @param messageProcessor The message processor.
     */
    public abstract void processMessage(IHealthDataMessageProcessor messageProcessor);
}
