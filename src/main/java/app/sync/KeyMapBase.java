package app.sync;

/**
 * Turns a device key code into the game's key slot: '\0' left soft, '\1' right soft, '\2' fire, '\3' left,
 * '\4' right, '\5' up, '\6' down.
 */
public abstract class KeyMapBase {
    /**
     * The returned char is packed into the low 16 bits of a queued event.
     */
    public abstract char keyToSlot(int keyCode);
}
