package com.elverel.hostedutils;

import java.util.concurrent.Callable;

/**
 * A task that runs again, after an interval, when it throws, up to a number of further attempts.
 *
 * @param <T> The result type of the task.
 */
public final class RetriableTask<T> implements Callable<T>
{
    private static final int DEFAULT_MAX_RETRIES = 3;
    private static final long DEFAULT_RETRY_INTERVAL_IN_MILLIS = 1000;

    private final int m_maxRetries;
    private final long m_retryIntervalInMillis;
    private final Callable<T> m_task;

    /**
     * Constructs a RetriableTask with a default number of retries and interval.
     *
     * @param task The task to run.
     */
    public RetriableTask(final Callable<T> task)
    {
        this(DEFAULT_MAX_RETRIES, DEFAULT_RETRY_INTERVAL_IN_MILLIS, task);
    }

    /**
     * Constructs a RetriableTask.
     *
     * @param maxRetries The number of further attempts after the first one fails.
     * @param retryIntervalInMillis The interval between two attempts in milliseconds.
     * @param task The task to run.
     */
    public RetriableTask(final int maxRetries, final long retryIntervalInMillis, final Callable<T> task)
    {
        m_maxRetries = maxRetries;
        m_retryIntervalInMillis = retryIntervalInMillis;
        m_task = task;
    }

    /**
     * Runs the task at least once, and again while it throws and attempts are left.
     *
     * @return The result of the task.
     *
     * @throws Exception The exception of the last attempt.
     */
    @Override
    public T call() throws Exception
    {
        for (int retry = 0; ; retry++)
        {
            try
            {
                return m_task.call();
            }
            catch (final Exception e)
            {
                if (retry >= m_maxRetries)
                {
                    throw e;
                }
            }
            Thread.sleep(m_retryIntervalInMillis);
        }
    }
}
