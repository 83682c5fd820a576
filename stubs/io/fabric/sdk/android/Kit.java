// Stand-in for Fabric's Kit base class (io.fabric.sdk.android:fabric), not on Maven Central.
package io.fabric.sdk.android;

/**
 * Empty, unlike Fabric's generic Kit with its abstract methods.
 */
public abstract class Kit {
}
