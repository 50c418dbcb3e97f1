package MiraRio;

/**
 * Provides the possibility to cancel the execution of the operation
 *
 */
public class CancelFlag
{
    /**
     * Volatile so that a cancel from one thread is seen by another polling isCancelled. Nothing
     * resets it once set.
     */
    private volatile boolean cancelled = false;

    /**
     * Sets the cancelled status to true.
     */
    public void cancel()
    {
        cancelled = true;
    }

    /**
     * Tells whether the operation has been cancelled.
     */
    public boolean isCancelled()
    {
        return cancelled;
    }
}
