package com.nornevik.wp.preview.image;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.nornevik.wp.R;

/**
 * Full-screen viewer for the images of one folder, opened on the image the user tapped.
 */
public class ImageBrowseActivity extends SherlockFragmentActivity {
    private static final String KEY_PATH = "path";
    private static final String KEY_SORT_COL = "sortCol";
    private static final String KEY_ASC = "asc";
    private static final String KEY_C_ID = "cId";
    private static final String KEY_SRC = "src";

    public enum Src {
        FILE,
        PHOTO_STREAM
    }

    /**
     * 打开图片浏览窗口。
     * 
     * @param pContext - 要启动ImageBrowseActivity的Context。
     * @param pPath - 传入的要查看其文件下图片文件的文件路径。
     * @param pSortColumnName - 排序的字段名。
     * @param pIsAsc - 是否是升序。
     * @param pClickedId - 点击查看图片的类容提供者中该图片的id。
     */
    public static void browseImage(final Context pContext, final String pPath, final String pSortColumnName,
            final boolean pIsAsc, final int pClickedId)
    {
        // NEW_TASK lets a non-activity Context start this; CLEAR_TOP reuses an existing instance
        // in the task instead of stacking another viewer.
        final Intent i = new Intent(pContext, ImageBrowseActivity.class);
        i.putExtra(KEY_PATH, pPath);
        i.putExtra(KEY_SORT_COL, pSortColumnName);
        i.putExtra(KEY_ASC, pIsAsc);
        i.putExtra(KEY_C_ID, pClickedId);
        // The source is always FILE from this entry point; the enum travels as a Serializable
        // extra and is cast back in onCreate.
        i.putExtra(KEY_SRC, Src.FILE);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        pContext.startActivity(i);
    }

    @Override
    public void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.kb_preview_imagebrowse_activity);

        final Intent i = getIntent();

        final String path = i.getStringExtra(KEY_PATH);
        final String sortCol = i.getStringExtra(KEY_SORT_COL);
        // Missing extras fall back to ascending order and clicked id 0.
        final boolean asc = i.getBooleanExtra(KEY_ASC, true);
        final int cId = i.getIntExtra(KEY_C_ID, 0);
        final Src src = (Src) i.getSerializableExtra(KEY_SRC);

        final ImageBrowseFragment fragment = new ImageBrowseFragment();
        fragment.setParams(path, sortCol, asc, cId, src);

        final FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // The fragment is new and not yet added, so the replace below is what places it in the
        // container, removing any fragment restored there; commitAllowingStateLoss keeps the
        // commit from throwing if state was already saved.
        transaction.attach(fragment);
        transaction.replace(R.id.fragment_container, fragment);
        transaction.commitAllowingStateLoss();
    }
}
