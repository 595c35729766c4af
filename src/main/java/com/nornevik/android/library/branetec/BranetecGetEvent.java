package com.nornevik.android.library.branetec;

/**
 * Event posted when the branetec info request finishes.
 */
public class BranetecGetEvent {
}
