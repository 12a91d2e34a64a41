// Stand-in for Cloth Config's AutoConfig (not served here): only what hexlove calls.
package me.shedaniel.autoconfig;

import java.util.HashMap;
import java.util.Map;
import me.shedaniel.autoconfig.annotation.Config;
import me.shedaniel.autoconfig.serializer.ConfigSerializer;

public final class AutoConfig {
    private static final Map<Class<?>, ConfigHolder<?>> HOLDERS = new HashMap<>();

    private AutoConfig() {}

    public static <T extends ConfigData> ConfigHolder<T> register(Class<T> configClass, ConfigSerializer.Factory<T> factory) {
        Config definition = configClass.getAnnotation(Config.class);
        if (definition == null) throw new RuntimeException(configClass + " is not annotated with @Config");
        if (HOLDERS.containsKey(configClass)) throw new RuntimeException("Config " + configClass + " already registered");
        ConfigHolder<T> holder = new ConfigHolder<>(factory.create(definition, configClass));
        HOLDERS.put(configClass, holder);
        return holder;
    }

    @SuppressWarnings("unchecked")
    public static <T extends ConfigData> ConfigHolder<T> getConfigHolder(Class<T> configClass) {
        ConfigHolder<T> holder = (ConfigHolder<T>) HOLDERS.get(configClass);
        if (holder == null) throw new RuntimeException("Config " + configClass + " has not been registered");
        return holder;
    }

    /**
     * Unlike Cloth Config, whose screen builds entries for many field types through its GUI
     * registry, this stub's screen offers only a toggle for each boolean field.
     */
    public static java.util.function.Supplier<net.minecraft.client.gui.screens.Screen> getConfigScreen(Class<? extends ConfigData> configClass, net.minecraft.client.gui.screens.Screen parent) {
        String name = configClass.getAnnotation(Config.class).name();
        return () -> new me.shedaniel.autoconfig.gui.ConfigScreen<>(getConfigHolder(configClass), name, parent);
    }
}
