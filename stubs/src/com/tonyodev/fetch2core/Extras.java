// Stand-in for the Fetch2 download library (com.tonyodev.fetch2core): a working download replacement, only what UpdateVersion uses.
package com.tonyodev.fetch2core;

import java.util.HashMap;
import java.util.Map;

/** Key/value extras kept with a request. */
public class Extras {

    /**
     * Fetch's Extras also has typed getters, which are absent here.
     */
    protected final Map<String, String> map = new HashMap<>();
}
