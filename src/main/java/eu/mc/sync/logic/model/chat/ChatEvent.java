/*
 * An immutable carrier for a chat message and the sender's name, which McSyncCommon.onChat posts
 * as a chat event.
 */
package eu.mc.sync.logic.model.chat;

/** A player has sent a chat message. */
public final class ChatEvent {

    private final String name;
    private final String message;

    public ChatEvent(String name, String message) {
        this.name = name;
        this.message = message;
    }

    public String getName() {
        return name;
    }

    public String getMessage() {
        return message;
    }
}
