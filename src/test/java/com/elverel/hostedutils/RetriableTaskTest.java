package com.elverel.hostedutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.util.concurrent.Callable;

import org.junit.Test;

public class RetriableTaskTest
{
    private int m_calls;

    private Callable<String> failingTwice(final Exception failure)
    {
        return new Callable<String>()
        {
            @Override
            public String call() throws Exception
            {
                if (++m_calls <= 2)
                {
                    throw failure;
                }
                return "done";
            }
        };
    }

    @Test
    public void retriesUpToTheGivenNumberOfFurtherAttempts() throws Exception
    {
        final Exception failure = new IllegalStateException("down");

        assertEquals("done", new RetriableTask<String>(2, 0, failingTwice(failure)).call());
        assertEquals(3, m_calls);

        m_calls = 0;
        try
        {
            new RetriableTask<String>(1, 0, failingTwice(failure)).call();
            fail("the last exception should be thrown");
        }
        catch (final IllegalStateException e)
        {
            assertSame(failure, e);
        }
        assertEquals(2, m_calls);

        m_calls = 0;
        try
        {
            new RetriableTask<String>(0, 0, failingTwice(failure)).call();
            fail("the exception should be thrown");
        }
        catch (final IllegalStateException e)
        {
            assertEquals(1, m_calls);
        }
    }
}
