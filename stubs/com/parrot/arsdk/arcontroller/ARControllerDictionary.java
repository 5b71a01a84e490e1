/* Stand-in for Parrot's ARSDK and the drone (see README): no native code, no network. */
package com.parrot.arsdk.arcontroller;

import java.util.HashMap;

/** A command's arguments; a command that is not a list holds them under the single key. */
public class ARControllerDictionary extends HashMap<String, ARControllerArgumentDictionary<Object>> {
    public static final String ARCONTROLLER_DICTIONARY_SINGLE_KEY = "single";
}
