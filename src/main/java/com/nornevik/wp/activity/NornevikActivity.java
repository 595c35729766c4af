/*
 * Declares queries for network and orientation state and a rotation toggle.
 */
package com.nornevik.wp.activity;

public interface NornevikActivity {

    public boolean getNetworkConnection();

    public boolean getScreenOrientation();

    public void setEnabledScreenRotation(boolean enabled);
}
