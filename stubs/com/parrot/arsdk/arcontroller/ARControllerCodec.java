/* Stand-in for Parrot's ARSDK and the drone (see README): no native code, no network. */
package com.parrot.arsdk.arcontroller;

/** The video stream's codec: its MIME type and, for H.264, its SPS and PPS in Annex B. */
public class ARControllerCodec {
    private final String mimeType;
    private final byte[] sps;
    private final byte[] pps;

    public ARControllerCodec(String mimeType, byte[] sps, byte[] pps) {
        this.mimeType = mimeType;
        this.sps = sps;
        this.pps = pps;
    }

    public String getMimeType() {
        return mimeType;
    }

    public byte[] getSps() {
        return sps;
    }

    public byte[] getPps() {
        return pps;
    }
}
