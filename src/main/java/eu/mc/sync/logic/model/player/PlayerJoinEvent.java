package eu.mc.sync.logic.model.player;

/** A player has joined the server. */
public final class PlayerJoinEvent {

    private final String name;

    /**
     * Only the name is sent; join events carry no "message" key.
     */
    public PlayerJoinEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
