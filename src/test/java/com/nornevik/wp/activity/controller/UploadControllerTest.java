/*
 * Runs UploadController.loadData on one real file and records the callbacks it makes. The
 * controller asks onUploadControllerLoadData for the paths and the server folder, scans them,
 * reports the scan through onUploadControllerEndLoadData and finally calls onUploadControllerDone.
 * The test checks the count and the order of the two reports.
 */
package com.nornevik.wp.activity.controller;

import static org.junit.Assert.assertEquals;

import com.nornevik.android.library.LocalJsonServer;
import com.nornevik.wp.host.Device;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/** A scan of the files picked for upload reports its result to the screen, then adds the tasks. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UploadControllerTest {

    @Test
    public void scanResultReachesTheScreenBeforeTheTasksAreAdded() throws Exception {
        Device.sendStickyBattery();
        // The file must exist on disk, since the scan reads it to count what to upload.
        final File sFile = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "scan.txt");
        Files.write(sFile.toPath(), "scanned".getBytes(StandardCharsets.UTF_8));
        final List<String> sCalls = new ArrayList<String>();
        new UploadController(new UploadController.UploadCallback() {
            @Override
            public UploadController.UploadInfo onUploadControllerLoadData() {
                UploadController.UploadInfo sInfo = new UploadController.UploadInfo();
                sInfo.mUploadFilePath = new String[] {sFile.getPath()};
                sInfo.mServerPath = "/";
                return sInfo;
            }

            @Override
            public void onUploadControllerEndLoadData(UploadController.UploadResultInfo result) {
                // The upload count is logged, so the expected "scanned 1" reflects the single
                // file.
                sCalls.add("scanned " + result.mUploadCount);
            }

            @Override
            public void onUploadControllerDone(UploadController.UploadResultInfo result) {
                sCalls.add("done");
            }
        }).loadData();
        // The scan runs in the background, so the test idles until the last callback arrives.
        LocalJsonServer.idleUntil(() -> sCalls.contains("done"));
        // The list order proves that the scan result was reported before the tasks were added.
        assertEquals(Arrays.asList("scanned 1", "done"), sCalls);
    }
}
