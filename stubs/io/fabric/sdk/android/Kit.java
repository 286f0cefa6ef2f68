// Stand-in for Fabric's Kit: the base of the kits Fabric.with takes. This is a stand-in: a kit
// does nothing.
package io.fabric.sdk.android;

/**
 * An empty class here, unlike Fabric's Kit, which declares abstract methods that every kit
 * implements.
 */
public abstract class Kit {
}
