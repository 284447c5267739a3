package net.minecraftforge.fml.common;

/** Stand-in for Forge's mod annotation: only the elements the entry point sets. */
public @interface Mod {
    String modid();

    String name();

    String version();

    String acceptableRemoteVersions();

    boolean serverSideOnly();

    @interface EventHandler {}
}
