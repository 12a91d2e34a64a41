// Stand-in for Cloth Config's AutoConfig config screen (not served here): one toggle per boolean field of the held config;
// closing writes the config back and returns to the parent screen.
package me.shedaniel.autoconfig.gui;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import me.shedaniel.autoconfig.ConfigData;
import me.shedaniel.autoconfig.ConfigHolder;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ConfigScreen<T extends ConfigData> extends Screen {
    private final ConfigHolder<T> holder;
    private final Screen parent;

    public ConfigScreen(ConfigHolder<T> holder, String name, Screen parent) {
        super(Component.translatable("text.autoconfig." + name + ".title"));
        this.holder = holder;
        this.parent = parent;
    }

    @Override protected void init() {
        int y = 40;
        for (Field field : holder.getConfig().getClass().getDeclaredFields()) {
            // Only non-static boolean fields get a control in this stub; Cloth Config's screen
            // also edits numbers, strings, enums and other field types.
            if (field.getType() != boolean.class || Modifier.isStatic(field.getModifiers())) continue;
            field.setAccessible(true);
            addRenderableWidget(new AbstractButton(f_96543_ / 2 - 100, y, 200, 20, Component.literal(field.getName())) {
                @Override public void onPress() {
                    try { field.setBoolean(holder.getConfig(), !field.getBoolean(holder.getConfig())); }
                    catch (IllegalAccessException e) { throw new IllegalStateException(e); }
                }
            });
            y += 24;
        }
    }

    @Override public void onClose() {
        holder.save();
        f_96541_.setScreen(parent);
    }
}
