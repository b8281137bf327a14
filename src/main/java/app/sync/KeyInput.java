package app.sync;

/**
 * Queues the canvas's key presses and releases until the game loop takes them, one a step, so a tap whose
 * press and release fall in one step is not lost. Number keys give their digit; the other keys go through
 * {@link KeyMapper}.
 */
public final class KeyInput {
    // 0 = the taken event is a press, 1 = a release; the game writes -100 once it has handled it
    public int state = -100;
    private final KeyMapBase keyMap = new KeyMapper();
    private final String[] groups;
    /**
     * This is a ring of 32 events starting at first. Each event holds the type (0 press, 1
     * release) above bit 16 and the char in the low 16 bits.
     */
    private final int[] events = new int[32];
    private int first = 0;
    private int count = 0;

    public KeyInput(String layout) {
        Tokenizer tokenizer = new Tokenizer(layout, '^');
        groups = new String[tokenizer.count];
        for (int i = 0; i < groups.length; i++) {
            groups[i] = tokenizer.next();
        }
    }

    public synchronized void press(int keyCode) {
        add(0, keyCode);
    }

    public synchronized void release(int keyCode) {
        add(1, keyCode);
    }

    public synchronized char takeChar() {
        // An empty queue gives '\0' with state -100. '\0' is also the left soft key, so callers
        // must look at state.
        if (count == 0) {
            state = -100;
            return 0;
        }
        int event = events[first];
        first = (first + 1) % events.length;
        count--;
        state = event >> 16;
        return (char) (event & 0xffff);
    }

    public synchronized void clear() {
        first = 0;
        count = 0;
        state = -100;
    }

    private void add(int type, int keyCode) {
        // When 32 events are waiting, further presses and releases are dropped.
        if (count < events.length) {
            events[(first + count) % events.length] = type << 16 | toChar(keyCode);
            count++;
        }
    }

    private char toChar(int keyCode) {
        // each group of the layout ends in the character of its key ("ABC2" is key 2)
        for (int i = 0; i < groups.length; i++) {
            // A number key's code equals its character code.
            if (groups[i].charAt(groups[i].length() - 1) == keyCode) {
                return (char) keyCode;
            }
        }
        return keyMap.keyToSlot(keyCode);
    }
}
