/*
 * Stand-in for Fabric's kit type (a crash-reporting or analytics module).
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
