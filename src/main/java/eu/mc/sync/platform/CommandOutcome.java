package eu.mc.sync.platform;

/** How a console command went: whether it succeeded, and an optional message that says why. */
public final class CommandOutcome {

    private final boolean success;
    private final String message;

    /**
     * Built only through the factories; of(true) leaves the message null.
     */
    private CommandOutcome(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public static CommandOutcome of(boolean success) {
        return new CommandOutcome(success, null);
    }

    public static CommandOutcome of(boolean success, String message) {
        return new CommandOutcome(success, message);
    }

    /**
     * Always a failure; pollActions posts its message as the reason.
     */
    public static CommandOutcome failed(String message) {
        return new CommandOutcome(false, message);
    }

    public boolean isSuccess() {
        return success;
    }

    /** May be null. */
    public String getMessage() {
        return message;
    }
}
