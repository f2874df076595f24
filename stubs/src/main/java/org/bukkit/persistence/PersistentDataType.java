/* Stand-in for the Paper API: the kinds of value a persistent data container holds. */
package org.bukkit.persistence;

public interface PersistentDataType<P, C> {
    Class<C> getComplexType();

    PersistentDataType<Integer, Integer> INTEGER = () -> Integer.class;
    PersistentDataType<String, String> STRING = () -> String.class;
}
