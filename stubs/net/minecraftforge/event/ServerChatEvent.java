package net.minecraftforge.event;

/** Stand-in for Forge's event of a chat message sent by a player. */
public class ServerChatEvent {

    public final String username;
    public final String message;

    /**
     * Takes the name; Forge's constructor takes the player and derives it.
     */
    public ServerChatEvent(String username, String message) {
        this.username = username;
        this.message = message;
    }
}
