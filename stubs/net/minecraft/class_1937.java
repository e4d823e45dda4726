package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the game's world (the game can't be had here): instead of sending block updates
 * to the clients, it records the position of each one it was asked to send.
 */
public class class_1937 {
    private final List<class_2338> sentUpdates = new ArrayList<>();

    /**
     * Sends the block at {@code pos}, with its block entity's data, to the clients.
     */
    public void sendBlockUpdate(class_2338 pos) {
        sentUpdates.add(pos);
    }

    /**
     * @return the positions sent so far, oldest first
     */
    public List<class_2338> getSentUpdates() {
        return Collections.unmodifiableList(sentUpdates);
    }
}
