/*
 * Callback interface that a transfer list calls after it has reloaded its tasks and records.
 */
package com.nornevik.wp.transport;

/** Told each time a transfer list has reloaded its tasks and records. */
public interface OnListChangeListener {
    void onListChange();
}
