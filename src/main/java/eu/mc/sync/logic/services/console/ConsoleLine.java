package eu.mc.sync.logic.services.console;

/** One server log line for the live console; its fields are uploaded as they are. */
public final class ConsoleLine {

    /**
     * Gson sends these fields under their own names, so renaming one changes the uploaded JSON.
     */
    private final long time;
    private final String level;
    private final String message;

    public ConsoleLine(long time, String level, String message) {
        this.time = time;
        this.level = level;
        this.message = message;
    }
}
