package eu.mc.sync.platform;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/** Runs work on the server's main thread and waits, within a limit, for its outcome. */
public final class MainThread {

    /** Hands a task to the main thread. */
    public interface Scheduler {
        void run(Runnable task);
    }

    /** The work to run on the main thread. */
    public interface Work {
        CommandOutcome call() throws Exception;
    }

    private MainThread() {}

    /** Hands the work to the scheduler and waits for its outcome; past the timeout the work is cancelled. */
    public static CommandOutcome call(Scheduler scheduler, Work work, int timeoutSeconds) {
        // The wrapper turns anything the work throws into an ExecutionException at get.
        FutureTask<CommandOutcome> task = new FutureTask<CommandOutcome>(work::call);
        scheduler.run(task);
        try {
            // Blocks the calling thread; a scheduler that never runs the task ends in the timeout.
            return task.get(timeoutSeconds, TimeUnit.SECONDS);
        } catch (TimeoutException e) {
            // With false, work already running is not interrupted and may still finish after this
            // failure is reported. Work not yet started never runs.
            task.cancel(false);
            return CommandOutcome.failed(
                    "The command did not finish within " + timeoutSeconds + " seconds.");
        } catch (ExecutionException | InterruptedException e) {
            // The cause is unwrapped, e.g. "The command failed: java.lang.IllegalStateException:
            // broken". An interrupt has no cause, so the exception itself is shown.
            return CommandOutcome.failed("The command failed: " + (e.getCause() == null ? e : e.getCause()));
        }
    }
}
