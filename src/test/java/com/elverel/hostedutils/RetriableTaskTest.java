/*
 * Checks that RetriableTask makes one attempt plus at most maxRetries more, and rethrows the very
 * exception of the last attempt.
 */
package com.elverel.hostedutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.util.concurrent.Callable;

import org.junit.Test;

public class RetriableTaskTest
{
    private final Exception m_failure = new IllegalStateException("down");
    private int m_calls;

    /**
     * Resets the call count; the callable throws on calls 1 and 2 and returns "done" on call 3.
     */
    private Callable<String> failingTwice()
    {
        m_calls = 0;
        return () ->
        {
            if (++m_calls <= 2)
            {
                throw m_failure;
            }
            return "done";
        };
    }

    @Test
    public void retriesUpToTheGivenNumberOfFurtherAttempts() throws Exception
    {
        // With 2 retries, calls 1 and 2 fail and call 3 succeeds, so 3 calls.
        assertEquals("done", new RetriableTask<String>(2, 0, failingTwice()).call());
        assertEquals(3, m_calls);

        // With 1 retry, both calls fail and the same exception object is rethrown.
        assertSame(m_failure, assertThrows(Exception.class, new RetriableTask<String>(1, 0, failingTwice())::call));
        assertEquals(2, m_calls);

        // With 0 retries there is a single call.
        assertSame(m_failure, assertThrows(Exception.class, new RetriableTask<String>(0, 0, failingTwice())::call));
        assertEquals(1, m_calls);
    }
}
