/*
 * Checks that getCategoryFromPath picks a file's category from its extension alone, regardless of
 * letter case, and falls back to Other when no usable extension is found.
 */
package com.nornevik.wp.localfile;

import static org.junit.Assert.assertEquals;

import com.nornevik.wp.localfile.FileCategoryHelper.FileCategory;

import org.junit.Test;

/** Local files are sorted into upload categories by their extension. */
public class FileCategoryHelperTest {

    @Test
    public void categoryFollowsExtensionIgnoringCase() {
        // The upper-case JPG still gives Picture, so the extension is compared without regard to
        // case.
        assertEquals(FileCategory.Picture, FileCategoryHelper.getCategoryFromPath("/sdcard/DCIM/a.JPG"));
        assertEquals(FileCategory.Video, FileCategoryHelper.getCategoryFromPath("/sdcard/m.mp4"));
        assertEquals(FileCategory.Music, FileCategoryHelper.getCategoryFromPath("/sdcard/s.mp3"));
        assertEquals(FileCategory.Doc, FileCategoryHelper.getCategoryFromPath("/sdcard/r.pdf"));
        assertEquals(FileCategory.Apk, FileCategoryHelper.getCategoryFromPath("/sdcard/app.apk"));
        // A path with no dot at all has no extension and lands in Other.
        assertEquals(FileCategory.Other, FileCategoryHelper.getCategoryFromPath("/sdcard/noext"));
        // A trailing dot with nothing after it is treated the same as having no extension.
        assertEquals(FileCategory.Other, FileCategoryHelper.getCategoryFromPath("/sdcard/dot."));
    }
}
