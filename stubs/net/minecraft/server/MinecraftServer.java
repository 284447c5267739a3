package net.minecraft.server;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.util.ChatComponentText;

/** Stand-in for the Minecraft server, here its own player list and command manager. */
public class MinecraftServer {

    public final List<String> chat = new CopyOnWriteArrayList<String>();

    /** The player list. */
    public MinecraftServer func_71203_ab() {
        return this;
    }

    /** Sends the message to every player. */
    public void func_148544_a(ChatComponentText message, boolean isChat) {
        System.out.println("[CHAT] " + message.func_150260_c());
        chat.add(message.func_150260_c());
    }

    /** The command manager. */
    public MinecraftServer func_71187_D() {
        return this;
    }

    /** Runs the command and returns how many targets it affected. */
    public int func_71556_a(MinecraftServer sender, String command) {
        if (command.startsWith("say ")) {
            func_148544_a(new ChatComponentText("[Server] " + command.substring(4)), true);
            return 1;
        }
        System.out.println("Unknown command: " + command);
        return 0;
    }

    /** Runs the task on the server thread. */
    public void func_152344_a(Runnable task) {
        // A new thread per task; Minecraft queues it for its main thread.
        new Thread(task, "Server thread").start();
    }
}
