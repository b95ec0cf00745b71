// Stand-in for NeoForge's LivingDrownEvent: an entity about to drown.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;

public class LivingDrownEvent extends LivingEvent implements ICancellableEvent {
    public LivingDrownEvent(LivingEntity entity) {
        super(entity);
    }
}
