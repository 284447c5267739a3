package eu.mc.sync.logic.services.console;

import java.util.List;
import java.util.function.Consumer;

/** The uploader: every 2 s, on the thread the tap never captures, hands the buffered lines to the sender. */
public final class ConsoleUploader {

    private final ConsoleBuffer buffer;
    private final Consumer<List<ConsoleLine>> sender;
    private final Thread thread = new Thread(this::run, ConsoleTap.UPLOAD_THREAD);

    public ConsoleUploader(ConsoleBuffer buffer, Consumer<List<ConsoleLine>> sender) {
        this.buffer = buffer;
        this.sender = sender;
        thread.setDaemon(true);
    }

    public void start() {
        thread.start();
    }

    public void stop() {
        // A batch being sent still finishes. The loop ends at its next sleep, leaving buffered
        // lines unsent.
        thread.interrupt();
    }

    private void run() {
        try {
            for (;;) {
                // Sleeping first puts the first batch 2 s after start.
                Thread.sleep(2000);
                List<ConsoleLine> batch = buffer.drain();
                // The sender runs on this thread, so a slow upload delays the next drain while
                // lines keep buffering.
                if (!batch.isEmpty()) sender.accept(batch);
            }
        } catch (InterruptedException e) {
            // stopped
        }
    }
}
