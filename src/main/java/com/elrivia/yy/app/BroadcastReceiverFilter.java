/*
 * Exposes one string constant; as an interface field it is implicitly public, static and final.
 */
package com.elrivia.yy.app;

public interface BroadcastReceiverFilter {
    public String DIADQSETTING = "com.elrivia.yy.ref";
}
