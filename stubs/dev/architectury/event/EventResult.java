// Stand-in for Architectury's EventResult (not served here): only what hexlove calls.
package dev.architectury.event;

/** A listener's answer: pass lets the next listener and the game go on; an interrupt stops both with a value. */
public final class EventResult {
    private static final EventResult PASS = new EventResult(false, null), TRUE = new EventResult(true, true), FALSE = new EventResult(true, false);
    private final boolean interrupts;
    private final Boolean value;

    private EventResult(boolean interrupts, Boolean value) { this.interrupts = interrupts; this.value = value; }

    public static EventResult pass() { return PASS; }
    public static EventResult interruptTrue() { return TRUE; }
    public static EventResult interruptFalse() { return FALSE; }
    public boolean interruptsFurtherEvaluation() { return interrupts; }
    public boolean isFalse() { return value != null && !value; }
}
