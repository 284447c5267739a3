package eu.mc.sync.logic.model.player;

/** A player has died; the death message is plain text. */
public final class PlayerDeathEvent {

    private final String name;
    private final String deathMessage;

    /**
     * The death message is sent as the event's "message"; a null one leaves that key out.
     */
    public PlayerDeathEvent(String name, String deathMessage) {
        this.name = name;
        this.deathMessage = deathMessage;
    }

    public String getName() {
        return name;
    }

    public String getDeathMessage() {
        return deathMessage;
    }
}
