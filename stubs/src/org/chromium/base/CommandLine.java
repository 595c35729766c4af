// Stand-in for Chromium's org.chromium.base.CommandLine (the switches handed to the native SDK).
// There is no native side here, so the switches stay in this Java object; enableNativeProxy is a
// no-op.
package org.chromium.base;

import java.util.HashMap;
import java.util.Map;

public class CommandLine {

    private static final CommandLine sInstance = new CommandLine();

    private final Map<String, String> mSwitches = new HashMap<String, String>();

    public static CommandLine getInstance() {
        return sInstance;
    }

    public static void enableNativeProxy() {
    }

    /** Keeps each "--name" or "--name=value" entry as a switch; other entries are arguments. */
    public void appendSwitchesAndArguments(String[] array) {
        for (String arg : array) {
            // A bare "--" is kept as an empty switch here, while Chromium's stops reading switches
            // there.
            if (arg.startsWith("--")) {
                int eq = arg.indexOf('=');
                mSwitches.put(eq < 0 ? arg.substring(2) : arg.substring(2, eq), eq < 0 ? "" : arg.substring(eq + 1));
            }
        }
    }

    public boolean hasSwitch(String name) {
        return mSwitches.containsKey(name);
    }
}
