package net.minecraftforge.fml.common;

import java.io.File;

/** Stand-in for Forge's mod loader: only the config directory, {@code config/} under the working directory. */
public class Loader {

    private static final Loader INSTANCE = new Loader();

    public static Loader instance() {
        return INSTANCE;
    }

    public File getConfigDir() {
        return new File("config");
    }
}
