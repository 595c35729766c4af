package com.branetec.internal.event;

/**
 * An event that is emitted when the status of a long-running operation has changed.
 */
public class SFProgressEvent implements SFIEvent
{
    /** The serialization version id */
    private static final long serialVersionUID = 2822100983030041680L;

    /** The progress status */
    private final ProgressStatus m_status;

    /** The progress message */
    private final String m_message;

    /**
     * Ctor for the Progress Event
     * 
     * @param status the progress status
     * @param message the progress message
     */
    public SFProgressEvent(ProgressStatus status, String message)
    {
        // Both fields are final, so an event's status and message never change after construction.
        m_status = status;
        m_message = message;
    }

    public ProgressStatus getStatus()
    {
        return m_status;
    }

    public String getMessage()
    {
        return m_message;
    }

    /**
     * The status for a progress event
     */
    public static enum ProgressStatus
    {
        /**
         * Progress moves from BEGINNING_OPERATION through OPERATION_IN_PROGRESS to END_OPERATION.
         */
        BEGINNING_OPERATION, OPERATION_IN_PROGRESS, END_OPERATION,
    }
}
