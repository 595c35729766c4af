/*
 * Opens a document preview screen for a file. Each static entry point packs the file's database
 * id, the preview URL and a flag saying whether the web view's user agent must be reset into an
 * Intent, then starts this activity. onCreate sets the layout and, on first creation only, hands
 * those extras as arguments to a DocPreviewFragment placed in the fragment container.
 */
package com.nornevik.wp.preview.doc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.nornevik.android.library.file.model.FileModel;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.ActivityFragmentLoginBase;

public class DocPreviewActivity extends ActivityFragmentLoginBase {

    /**
     * Sets KEY_UA_RESET to false, so the fragment keeps the WebView's default user agent. NEW_TASK
     * lets a non-activity context start this screen, and CLEAR_TOP removes any activities stacked
     * above an existing instance in the task.
     */
    public static void enterDocPreview(final Context pContext, final FileModel pModel, final String pPreviewUrl) {
        Intent intent = new Intent(pContext, DocPreviewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(DocPreviewFragment.KEY_DB_ID, pModel._id);
        bundle.putString(DocPreviewFragment.KEY_PREVIEW_URL, pPreviewUrl);
        bundle.putBoolean(DocPreviewFragment.KEY_UA_RESET, false);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(bundle);
        pContext.startActivity(intent);
    }

    /**
     * Identical to enterDocPreview except that KEY_UA_RESET is true, which makes the fragment
     * reset the WebView's user agent before loading the URL.
     */
    public static void enterPdfPreview(final Context pContext, final FileModel pModel, final String pPreviewUrl) {
        Intent intent = new Intent(pContext, DocPreviewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(DocPreviewFragment.KEY_DB_ID, pModel._id);
        bundle.putString(DocPreviewFragment.KEY_PREVIEW_URL, pPreviewUrl);
        bundle.putBoolean(DocPreviewFragment.KEY_UA_RESET, true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(bundle);
        pContext.startActivity(intent);
    }

    @Override
    protected boolean checkWrappingSliding() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kb_preview_docpreview_activity);
        // After a restore, the fragment manager re-creates the fragment that was already added, so
        // adding a new one here would stack a second copy.
        if (savedInstanceState != null) {
            return;
        }
        Fragment fragment = new DocPreviewFragment();
        fragment.setArguments(getIntent().getExtras());
        FragmentTransaction mTransaction = getSupportFragmentManager().beginTransaction();
        mTransaction.attach(fragment);
        mTransaction.add(R.id.fragment_container, fragment);
        // Commits even if the activity state has already been saved, instead of throwing.
        mTransaction.commitAllowingStateLoss();
    }
}
