package com.branetec.internal.event;

import com.branetec.util.SFLogger;

/**
 * An event that carries a {@link Throwable}. If an {@link SFThrowableEvent} is created statically with the helper
 * method, errors are logged into the logging framework.
 */
public class SFThrowableEvent implements SFIEvent
{
    /** The serialization version id */
    private static final long serialVersionUID = 3892086149853251718L;

    /** logging */
    private static final SFLogger sLogger = SFLogger.getInstance(SFThrowableEvent.class.getName());

    /** Throwable embedded in this SFEvent */
    private final Throwable m_throwable;

    /*
     * Create a {@link SFThrowableEvent} from {@link Throwable}. Log the exception at the error
     * level in the process.
     */
    public static final SFThrowableEvent makeAndLog(Throwable throwable)
    {
        // Logging happens here and not in the constructor, which is private, so every instance is
        // logged exactly once at error level.
        sLogger.error("error", throwable);
        return new SFThrowableEvent(throwable);
    }

    /**
     * Private constructor since SFThrowableEvent shall be created statically with helper method.
     */
    private SFThrowableEvent(Throwable throwable)
    {
        m_throwable = throwable;
    }

    public Throwable getThrowable()
    {
        return m_throwable;
    }
}
