package eu.mc.sync.logic.services.console;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/** The log lines waiting for the uploader. Thread-safe and bounded: when full, the oldest line goes first. */
public final class ConsoleBuffer {

    private final int capacity;
    private final ArrayDeque<ConsoleLine> lines = new ArrayDeque<ConsoleLine>();

    public ConsoleBuffer(int capacity) {
        this.capacity = capacity;
    }

    public synchronized void add(ConsoleLine line) {
        // With capacity 2, adding first, second and third keeps second and third.
        if (lines.size() == capacity) lines.removeFirst();
        lines.addLast(line);
    }

    /** Takes all lines out at once, oldest first. */
    public synchronized List<ConsoleLine> drain() {
        // Copying and clearing under one lock puts a line added meanwhile into the next batch, so
        // it is neither lost nor sent twice.
        List<ConsoleLine> all = new ArrayList<ConsoleLine>(lines);
        lines.clear();
        return all;
    }
}
