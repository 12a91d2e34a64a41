// Stand-in for Minecraft's InteractionResult (not served here): only what hexlove calls.
package net.minecraft.world;

public enum InteractionResult {
    /**
     * There is no CONSUME_PARTIAL here, unlike Minecraft's.
     */
    SUCCESS, CONSUME, PASS, FAIL;

    /** sidedSuccess: SUCCESS on the client, CONSUME on the server. */
    public static InteractionResult sidedSuccess(boolean clientSide) { return clientSide ? SUCCESS : CONSUME; }
    public static InteractionResult m_19078_(boolean clientSide) { return sidedSuccess(clientSide); }

    public boolean consumesAction() { return this == SUCCESS || this == CONSUME; }
}
