package net.minecraftforge.fml.common.event;

/** Stand-in for Forge's server stopping event. */
public class FMLServerStoppingEvent {}
