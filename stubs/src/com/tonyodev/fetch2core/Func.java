// Stand-in for the Fetch2 download library (com.tonyodev.fetch2core): a working download replacement, only what UpdateVersion uses.
package com.tonyodev.fetch2core;

public interface Func<R> {

    void call(R result);
}
