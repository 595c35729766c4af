/*
 * Robolectric runs these tests with the app class named in @Config. They check what its startup
 * leaves behind: the application singleton, the config manager, the default crash handler, and the
 * runtime's user preferences and network status. The second test puts one file in a user cache
 * folder "li" and removes the target storage folder. It then checks that building a
 * LocalFileManager moves the file over and deletes the old folder.
 */
package com.nornevik.android.library.legacy;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nornevik.android.library.legacy.util.CrashExceptionHandler;
import com.nornevik.android.library.localfile.LocalFileManager;
import com.nornevik.android.library.runtime.NornevikAppRuntime;

import java.io.File;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The Application base: onCreate wires config, crash handler and the runtime. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NorneVikApp.class)
public class NorneVikAppTest {

    @Test
    public void onCreateWiresTheRuntime() {
        // The instance getter must return the very object that Robolectric created as the
        // application.
        assertSame(RuntimeEnvironment.getApplication(), NorneVikApp.getInstance());
        assertNotNull(NorneVikApp.getConfigManager());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashExceptionHandler);
        assertNotNull(NornevikAppRuntime.getInstance().getUserInfoPreference());
        assertNotNull(NornevikAppRuntime.getInstance().getNetworkStatus());
    }

    @Test
    public void firstStartMovesTheUsersCacheIntoTheNewFileFolder() throws Exception {
        // The cache folder below uses the same name, "li", so the move depends on the user dir set
        // here.
        NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo().setUserDir("li");
        File cache = new File(NornevikAppRuntime.getInstance().localCacheDir, "li");
        cache.mkdirs();
        Files.write(new File(cache, "a.txt").toPath(), "hello".getBytes("UTF-8"));
        // a first start: the storage folder is not there yet
        FileUtils.deleteDirectory(LocalFileManager.getTargetDirPath());

        // No call is made after the constructor, so building the manager alone has to perform the
        // move.
        LocalFileManager manager = new LocalFileManager(RuntimeEnvironment.getApplication());
        assertTrue(new File(manager.getFileDirPath(), "a.txt").exists());
        // The old cache folder must be gone as well, so this is a move and not a copy.
        assertFalse(cache.exists());
    }
}
