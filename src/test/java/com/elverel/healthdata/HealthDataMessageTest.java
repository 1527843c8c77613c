/*
 * Checks the health data message classes: they return equal from JSON, each dispatches only to its
 * own processor method, and bad values are refused. newSample builds a JMXSampleMessage with fixed
 * location values and a given attribute and value.
 */
package com.elverel.healthdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.elverel.healthcore.HealthStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class HealthDataMessageTest
{
    /**
     * Package-private so the queue test in the same package can build samples too; each call
     * stamps the current Date.
     */
    static JMXSampleMessage newSample(final String attributeName, final Object value)
    {
        return new JMXSampleMessage("Staging", "host.example.com", "DocVis", "service:jmx:rmi://host:8020/jmxrmi", 8020,
                "Catalina:type=Manager,context=/,host=localhost", attributeName, value, new Date());
    }

    @Test
    public void messagesComeBackEqualFromJsonAndDispatchToTheirOwnMethod()
    {
        final JMXSampleMessage sample = newSample("activeSessions", 3);
        sample.addMetricMetadata(JMXSampleMessage.ATTRIBUTE_TYPE, "int");
        final HealthRunnerStatusMessage status = new HealthRunnerStatusMessage.Builder("Staging", "host.example.com",
                "DocVis", "runner", "disk", HealthStatus.DEGRADED).errorMessage("disk 91% full")
                .metricData("used", "91").build();

        // The sample is read back through the generic fromJsonString with its class, while the
        // status message is read back from its toString output, which the test expects to be JSON.
        assertEquals(sample, HealthDataMessage.fromJsonString(JMXSampleMessage.class, sample.toJsonString()));
        assertEquals(status, HealthRunnerStatusMessage.fromJsonString(status.toString()));

        // Records each processor call in order, tagged with the message kind.
        final List<String> called = new ArrayList<String>();
        final IHealthDataMessageProcessor processor = new IHealthDataMessageProcessor()
        {
            @Override
            public void processHealthRunnerStatusMessage(final HealthRunnerStatusMessage message)
            {
                called.add("status " + message.getTestName());
            }

            @Override
            public void processJMXSampleMessage(final JMXSampleMessage message)
            {
                called.add("sample " + message.getMetricAttributeName());
            }
        };
        status.processMessage(processor);
        sample.processMessage(processor);
        // Each message must call only its own method, and once each, in the order processMessage
        // was called.
        assertEquals(Arrays.asList("status disk", "sample activeSessions"), called);
    }

    @Test
    public void badValuesAreRefused()
    {
        // Expected refusals: an empty first constructor argument, a negative service port, a null
        // value (as NullPointerException) and an empty test name, the fifth Builder argument.
        assertThrows(IllegalArgumentException.class,
                () -> new JMXSampleMessage("", "host", "DocVis", "url", 1, "object", "attribute", 1, new Date()));
        assertThrows(IllegalArgumentException.class, () -> newSample("attribute", 1).setServicePort(-1));
        assertThrows(NullPointerException.class, () -> newSample("attribute", null));
        assertThrows(IllegalArgumentException.class,
                () -> new HealthRunnerStatusMessage.Builder("Staging", "host", "DocVis", "runner", "", HealthStatus.HEALTHY));
    }
}
