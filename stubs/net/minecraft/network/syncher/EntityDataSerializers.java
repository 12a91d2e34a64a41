// Stand-in for Minecraft's EntityDataSerializers (not served here): the serializers hexlove names.
package net.minecraft.network.syncher;

public final class EntityDataSerializers {
    private EntityDataSerializers() {}

    public static final EntityDataSerializer<Byte> f_135027_ = new EntityDataSerializer<>() {};
    public static final EntityDataSerializer<Integer> f_135028_ = new EntityDataSerializer<>() {};
    public static final EntityDataSerializer<Float> f_135029_ = new EntityDataSerializer<>() {};
    public static final EntityDataSerializer<String> f_135030_ = new EntityDataSerializer<>() {};
    public static final EntityDataSerializer<Boolean> f_135035_ = new EntityDataSerializer<>() {};
    public static final EntityDataSerializer<net.minecraft.world.item.ItemStack> f_135033_ = new EntityDataSerializer<>() {
        @Override public net.minecraft.world.item.ItemStack copy(net.minecraft.world.item.ItemStack value) { return value.copy(); }
    };
    public static final EntityDataSerializer<Byte> BYTE = f_135027_;
    public static final EntityDataSerializer<Integer> INT = f_135028_;
    public static final EntityDataSerializer<Float> FLOAT = f_135029_;
}
