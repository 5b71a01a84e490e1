/* Stand-in for Parrot's ARSDK and the drone (see README): no native code, no network. */
package com.parrot.arsdk.arcontroller;

/** One encoded video frame. */
public class ARFrame {
    private final byte[] data;

    public ARFrame(byte[] data) {
        this.data = data;
    }

    public byte[] getByteData() {
        return data;
    }
}
