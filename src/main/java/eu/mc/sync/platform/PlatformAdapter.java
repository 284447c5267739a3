package eu.mc.sync.platform;

/** What the shared logic needs from the server platform: settings, log, broadcasts and commands. */
public interface PlatformAdapter {

    /**
     * Must not be null: init calls isEmpty on it, and an empty value keeps MC-Sync idle.
     */
    String getApiToken();

    void logInfo(String message);

    void logSevere(String message);

    void broadcast(String message);

    boolean getDevMode();

    String getUpdateMode();

    boolean isLiveConsoleEnabled();

    CommandOutcome executeConsoleCommand(String command);
}
