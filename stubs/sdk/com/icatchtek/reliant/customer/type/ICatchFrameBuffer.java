// Stand-in for the iCatch camera SDK (not served by any registry): a frame (a JPEG thumbnail) the
// camera sent.
package com.icatchtek.reliant.customer.type;

public class ICatchFrameBuffer {
    private final byte[] buffer;

    public ICatchFrameBuffer(byte[] buffer) {
        this.buffer = buffer;
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public int getFrameSize() {
        return buffer.length;
    }
}
