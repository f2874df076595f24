/* Stand-in for the Paper API: block tags, answered from material names. */
package org.bukkit;

/**
 * Membership comes from the material name's suffix, not from the server's tag data as in Paper.
 */
public interface Tag<T> {
    boolean isTagged(T item);

    Tag<Material> DOORS = m -> m.name().endsWith("_DOOR");
    Tag<Material> TRAPDOORS = m -> m.name().endsWith("_TRAPDOOR");
    Tag<Material> FENCE_GATES = m -> m.name().endsWith("_FENCE_GATE");
    Tag<Material> BUTTONS = m -> m.name().endsWith("_BUTTON");
    Tag<Material> PRESSURE_PLATES = m -> m.name().endsWith("_PRESSURE_PLATE");
    Tag<Material> BEDS = m -> m.name().endsWith("_BED");
    Tag<Material> ANVIL = m -> m.name().endsWith("ANVIL");
    Tag<Material> ALL_SIGNS = m -> m.name().endsWith("_SIGN");
    Tag<Material> CAMPFIRES = m -> m.name().endsWith("CAMPFIRE");
    Tag<Material> CAULDRONS = m -> m.name().endsWith("CAULDRON");
}
