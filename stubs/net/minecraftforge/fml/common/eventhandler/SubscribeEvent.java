package net.minecraftforge.fml.common.eventhandler;

/** Stand-in for Forge's marker of an event bus listener method. */
@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface SubscribeEvent {}
