/*
 * Holds empty logout start and finish hooks that subclasses may override.
 */
package com.nornevik.wp.listener;

public class LogoutListener {
    public void logoutStart() {
    };
    public void logoutDone() {
    };
}
