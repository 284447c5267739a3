package net.minecraft.util;

/** Stand-in for Minecraft's plain text chat component. */
public class ChatComponentText {

    private final String text;

    public ChatComponentText(String text) {
        this.text = text;
    }

    /** The unformatted text. */
    public String func_150260_c() {
        return text;
    }
}
