// Stand-in for Cloth Config's AutoConfig ConfigHolder (not served here): only what hexlove calls.
package me.shedaniel.autoconfig;

import me.shedaniel.autoconfig.serializer.ConfigSerializer;

/** Holds a registered config object, loaded through its serializer. */
public class ConfigHolder<T extends ConfigData> {
    private final ConfigSerializer<T> serializer;
    private T config;

    ConfigHolder(ConfigSerializer<T> serializer) {
        this.serializer = serializer;
        this.config = serializer.deserialize();
        serializer.serialize(config);
    }

    public T getConfig() { return config; }
    public void save() { serializer.serialize(config); }
}
