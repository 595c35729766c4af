package com.nornevik.wp.print;

/**
 * Event indicating the branetec session has been updated.
 */
public class BranetecSessionUpdateEvent {
  public BranetecSessionUpdateEvent() {
  }
}
