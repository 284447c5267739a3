package eu.mc.sync.logic.model.player;

/** A player has left the server. */
public final class PlayerQuitEvent {

    private final String name;

    /**
     * Only the name is sent; quit events carry no "message" key.
     */
    public PlayerQuitEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
