package net.minecraft.entity;

/** Stand-in for Minecraft's entity: any living thing that can die, players or not. */
public class Entity {}
