package net.minecraftforge.event.entity.living;

import net.minecraft.entity.Entity;

/** Stand-in for Forge's event of a living entity's death. */
public class LivingDeathEvent {

    public final Entity entity;

    public LivingDeathEvent(Entity entity) {
        this.entity = entity;
    }
}
