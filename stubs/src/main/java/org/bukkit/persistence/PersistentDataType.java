// Stand-in for Paper's org.bukkit.persistence.PersistentDataType, not the real server: the value
// types the plug-in stores.
package org.bukkit.persistence;

public interface PersistentDataType<P, C> {
    PersistentDataType<Byte, Byte> BYTE = () -> Byte.class;
    PersistentDataType<String, String> STRING = () -> String.class;

    /**
     * Paper's interface also converts values to and from primitive types.
     */
    Class<C> getComplexType();
}
