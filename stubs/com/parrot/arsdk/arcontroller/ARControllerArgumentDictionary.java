/* Stand-in for Parrot's ARSDK and the drone (see README): no native code, no network. */
package com.parrot.arsdk.arcontroller;

import java.util.HashMap;

/** The arguments of one command, by argument key. */
public class ARControllerArgumentDictionary<V> extends HashMap<String, V> {
}
