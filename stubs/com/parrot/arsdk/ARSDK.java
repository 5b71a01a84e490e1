/* Stand-in for Parrot's ARSDK and the drone (see README): no native code, no network. */
package com.parrot.arsdk;

public class ARSDK {
    /** The stand-in has no native libraries to load. */
    public static void loadSDKLibs() {
    }
}
