/*
 * Stand-in for the Nokia UI API's Sound, which no registry serves: the phone's speaker is not
 * rebuilt. It keeps the sound it was given and the state the game reads: 0 playing, 1 stopped,
 * 3 uninitialised.
 */
package com.nokia.mid.sound;

public class Sound {
    private byte[] data;
    private int state = 3;

    public Sound(byte[] data, int type) {
        init(data, type);
    }

    public void init(byte[] data, int type) {
        this.data = data;
        state = 1;
    }

    public void play(int loop) {
        state = 0;
    }

    public void stop() {
        state = 1;
    }

    public int getState() {
        return state;
    }
}
