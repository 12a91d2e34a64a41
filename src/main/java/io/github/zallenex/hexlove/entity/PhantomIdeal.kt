package io.github.zallenex.hexlove.entity

import io.github.zallenex.hexlove.bond.BondStore
import io.github.zallenex.hexlove.bond.PhantomIdealState
import net.minecraft.nbt.CompoundTag
import net.minecraft.world.entity.EntityType
import net.minecraft.world.entity.EquipmentSlot
import net.minecraft.world.entity.HumanoidArm
import net.minecraft.world.entity.LivingEntity
import net.minecraft.world.entity.Mob
import net.minecraft.world.item.ItemStack
import net.minecraft.world.level.Level
import net.minecraft.world.phys.Vec3
import java.util.UUID

/**
 * The idealised mate the Phantom Ideal spell conjures: it stands where it was cast, draws the mobs
 * around it to itself, and fades at its expiry tick.
 */
class PhantomIdeal(type: EntityType<out PhantomIdeal>, level: Level) : LivingEntity(type, level) {
    private var casterId: UUID? = null
    private var expiresAt = Long.MAX_VALUE

    /** Places the ideal at [position] for [caster] until the game time [expiresAt]. */
    fun manifest(caster: LivingEntity, position: Vec3, expiresAt: Long) {
        casterId = caster.m_20148_()
        this.expiresAt = expiresAt
        m_6034_(position.x, position.y, position.z)
    }

    /** Every living mob within [ATTRACT_RADIUS] blocks but the caster is drawn to the ideal until it fades. */
    fun attractNearby() {
        val state = PhantomIdealState(m_20148_(), expiresAt)
        m_9236_().m_6443_(Mob::class.java, m_20191_().m_82400_(ATTRACT_RADIUS)) { it.m_6084_() && it.m_20148_() != casterId }
            .forEach { BondStore.setPhantomIdeal(it, state) }
    }

    override fun tick() {
        super.tick()
        if (!m_9236_().isClientSide && m_9236_().m_46467_() >= expiresAt) m_146870_()
    }

    /** The expiry is saved, so an ideal reloaded with its chunk still fades on time. */
    override fun m_7380_(tag: CompoundTag) {
        super.m_7380_(tag)
        tag.m_128356_("ExpiresAt", expiresAt)
    }

    override fun m_7378_(tag: CompoundTag) {
        super.m_7378_(tag)
        if (tag.m_128441_("ExpiresAt")) expiresAt = tag.m_128454_("ExpiresAt")
    }

    // The ideal wears and holds nothing.
    override fun getArmorSlots(): Iterable<ItemStack> = emptyList()

    override fun getItemBySlot(slot: EquipmentSlot): ItemStack = ItemStack.EMPTY

    override fun setItemSlot(slot: EquipmentSlot, stack: ItemStack) {}

    override fun getMainArm(): HumanoidArm = HumanoidArm.RIGHT

    private companion object {
        const val ATTRACT_RADIUS = 16.0
    }
}
