package com.branetec.internal.event;

import java.io.Serializable;

/**
 * Marks event types; extending Serializable lets them be put into intent extras.
 */
public interface SFIEvent extends Serializable {

}
