/*
 * Shows the rows of print_picture in a grid whose cells are a third of the screen wide. The grid
 * is reloaded on create and on every PrintPictureDataChangeEvent from the event bus. The delete
 * and clear dialogs only change the table, so the grid changes through those events. Coupon counts
 * are read from the shared BranetecWorker on resume and on coupon events. Checkout needs that
 * worker's session, and runs at most one CheckoutTask at a time.
 */
package com.nornevik.wp.print;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.branetec.checkout.BranetecCheckout;
import com.branetec.checkout.SFImage;
import com.branetec.checkout.SFMerchandise;
import com.branetec.checkout.SFSDKVersionInfo;
import com.branetec.internal.datamodel.SFAppMrchManager;
import com.branetec.internal.datamodel.SFCSession;
import com.branetec.products.BranetecProductFactory;
import com.branetec.products.SFIPrintBuilder;
import com.branetec.products.impl.SFGenericProjectDetailWithImages;
import com.branetec.ui.SFDeliverySelectActivity;
import com.nornevik.android.library.EventBus;
import com.nornevik.android.library.print.event.PrintPictureDataChangeEvent;
import com.nornevik.android.library.print.model.PrintPictureModel;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.fragment.dialog.NornevikDialogFragment;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.ImageCacheUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's list of photos to print (table print_picture). Photos can be selected and removed;
 * "print" turns the selected photos (or all of them) into a print project of the print shop and
 * opens its checkout, starting with delivery select.
 */
public class PrintListActivity extends SherlockFragmentActivity implements NornevikDialogFragment.DialogClickListener {

    /**
     * Dialog ids passed to the dialog fragment and matched again in onClick.
     */
    private static final int DIALOG_DELETE_SELECTED = 17001;
    private static final int DIALOG_CLEAR_LIST = 17002;
    private static final String DIALOG_TAG = "print_list_dialog";

    private PrintListGridAdapter mAdapter;
    private GridView mGridView;
    private TextView mEmptyView;
    private TextView mCouponsView;
    private CheckoutTask mCheckoutTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.print_list_activity);
        setTitle(R.string.print_list_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mGridView = (GridView) findViewById(R.id.gv_print_list);
        mEmptyView = (TextView) findViewById(R.id.tv_print_list_empty);
        mCouponsView = (TextView) findViewById(R.id.tv_print_list_coupons);
        // Each grid cell's size is a third of the screen width, passed to the adapter.
        int childDimen = getResources().getDisplayMetrics().widthPixels / 3;
        mAdapter = new PrintListGridAdapter(this, getApplicationContext(), childDimen);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mAdapter.isInActionMode()) {
                    mAdapter.changeSelectedStatus(view, position);
                }
            }
        });
        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (!mAdapter.isInActionMode()) {
                    mAdapter.startActionMode();
                }
                return false;
            }
        });
        Button checkout = (Button) findViewById(R.id.btn_print_list_checkout);
        checkout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCheckout();
            }
        });
        EventBus.getInstance().register(this);
        refreshList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BranetecWorker.getInstance().onResume(); // the print session, as UserInfoDetail starts it
        // Coupons are shown again on every resume, so values changed while the activity was away
        // are picked up.
        showCoupons();
    }

    @Override
    protected void onDestroy() {
        // Stops bus events before the views go away. Cancelling the task means its onPostExecute
        // will not start the delivery screen after the activity is gone.
        EventBus.getInstance().unregister(this);
        if (mCheckoutTask != null) {
            mCheckoutTask.cancel(true);
        }
        // The adapter's last cursor is closed here, as swapCursor hands it back.
        Cursor old = mAdapter.swapCursor(null);
        if (old != null) {
            old.close();
        }
        super.onDestroy();
    }

    @Subscribe
    public void onPrintPictureDataChange(PrintPictureDataChangeEvent event) {
        refreshList();
    }

    @Subscribe
    public void onCouponUpdate(BranetecCouponUpdateEvent event) {
        showCoupons();
    }

    private void refreshList() {
        // Any selection is dropped before the rows change.
        if (mAdapter.isInActionMode()) {
            mAdapter.exitActionMode();
        }
        Cursor old = mAdapter.swapCursor(PrintPictureModel.createCursorFromDB());
        if (old != null) {
            old.close();
        }
        // An empty list shows the empty text in place of the grid.
        boolean empty = mAdapter.getCount() == 0;
        mEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        mGridView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    private void showCoupons() {
        BranetecWorker worker = BranetecWorker.getInstance();
        // Shown only when coupons remain. The string gets the total, the recent count and the
        // recent date, in that order.
        if (worker.mCouponRemainTotal > 0) {
            mCouponsView.setText(getString(R.string.print_list_coupons, worker.mCouponRemainTotal,
                    worker.mCouponRemainRecent, worker.mCouponDateRecent));
            mCouponsView.setVisibility(View.VISIBLE);
        } else {
            mCouponsView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.print_list_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            return true;
        case R.id.menu_print_list_select:
            if (mAdapter.isInActionMode()) {
                mAdapter.exitActionMode();
                // Redraws the cells after leaving selection mode through the menu.
                mAdapter.notifyDataSetChanged();
            } else {
                mAdapter.startActionMode();
            }
            return true;
        case R.id.menu_print_list_delete:
            // Deleting asks for confirmation only when something is selected; clearing always
            // asks.
            if (mAdapter.getSelectedCount() > 0) {
                NornevikDialogFragment.newInstance(DIALOG_DELETE_SELECTED, DIALOG_TAG, this)
                        .show(getSupportFragmentManager(), DIALOG_TAG);
            }
            return true;
        case R.id.menu_print_list_clear:
            NornevikDialogFragment.newInstance(DIALOG_CLEAR_LIST, DIALOG_TAG, this)
                    .show(getSupportFragmentManager(), DIALOG_TAG);
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog, int dialogId) {
    }

    @Override
    public void onDismiss(DialogInterface dialog, int dialogId) {
    }

    @Override
    public void onClick(DialogInterface dialog, int dialogId, int which) {
        // Only the positive button acts; onCancel and onDismiss do nothing.
        if (which != DialogInterface.BUTTON_POSITIVE) {
            return;
        }
        if (dialogId == DIALOG_DELETE_SELECTED) {
            PrintPictureModel selected = mAdapter.getSelectedItems();
            if (selected != null) {
                selected.delete();
            }
        } else if (dialogId == DIALOG_CLEAR_LIST) {
            PrintPictureModel.deleteAllPictures();
        }
    }

    /** The photos to print: the selected ones, else the whole list. */
    private List<PrintPictureModel> photosToPrint() {
        List<PrintPictureModel> photos = new ArrayList<PrintPictureModel>();
        // The selection counts only in selection mode. Outside it, or when getSelectedItems
        // returns null, every row is built from the adapter's cursor.
        PrintPictureModel selected = mAdapter.isInActionMode() ? mAdapter.getSelectedItems() : null;
        if (selected != null) {
            photos.addAll(selected.children);
        } else {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                photos.add(PrintPictureModel.createModelFromCursor((Cursor) mAdapter.getItem(i)));
            }
        }
        return photos;
    }

    private void startCheckout() {
        SFCSession session = BranetecWorker.getInstance().mSession;
        // Without a session the worker is asked to start one and the user is told to try again;
        // nothing is queued.
        if (session == null) {
            BranetecWorker.getInstance().onResume();
            Toast.makeText(this, R.string.print_list_session_not_ready, Toast.LENGTH_SHORT).show();
            return;
        }
        // Taps while a task runs are ignored; onPostExecute clears the field when the task ends.
        // The photo list is built here on the main thread, because it reads the adapter.
        if (mCheckoutTask == null) {
            mCheckoutTask = new CheckoutTask(session, photosToPrint());
            mCheckoutTask.execute();
        }
    }

    /**
     * Builds the print project off the main thread (a photo of the cloud is fetched first, the
     * product list and its spec come from the print server) and opens delivery select with it.
     */
    private class CheckoutTask extends AsyncTask<Void, Void, String> {
        private final SFCSession mSession;
        private final List<PrintPictureModel> mPhotos;
        private final List<SFImage> mImages = new ArrayList<SFImage>();

        CheckoutTask(SFCSession session, List<PrintPictureModel> photos) {
            mSession = session;
            mPhotos = photos;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                for (PrintPictureModel photo : mPhotos) {
                    String path = photo.filePath;
                    // An empty path, or one that is not a regular file, falls back to the image
                    // loader's cache file for the photo's ids.
                    if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
                        // a photo of the cloud: the image loader fetches it by its ids into its cache file
                        path = ImageCacheUtil.getInstance().getOriginalCacheFilePath(getApplicationContext(), 3, photo.gcid, photo.djangoid);
                        // A null cache path skips the photo. A known path that is not yet on disk
                        // is loaded with a blocking get() on this background thread, and the check
                        // below then decides whether the photo is used.
                        if (path != null && !new File(path).isFile()) {
                            Picasso.with(getApplicationContext()).load(3, photo.gcid, photo.djangoid).get();
                        }
                    }
                    if (path != null && new File(path).isFile()) {
                        Uri uri = Uri.fromFile(new File(path));
                        // Photos that still have no file are left out silently; only an empty
                        // result stops checkout.
                        mImages.add(new SFImage(uri, uri));
                    }
                }
                if (mImages.isEmpty()) {
                    return null;
                }
                // The first supported product is always used; no choice is offered.
                List<SFMerchandise> products = SFAppMrchManager.getSupportedProducts(mSession);
                if (products == null || products.isEmpty()) {
                    return null;
                }
                SFIPrintBuilder builder = BranetecProductFactory.getPrintBuilder(mSession, products.get(0));
                builder.setImages(mImages);
                SFGenericProjectDetailWithImages project = (SFGenericProjectDetailWithImages) builder.build();
                // The project is passed on as JSON text, which is what onPostExecute and the
                // intent carry.
                return project.toJSON().toString();
            } catch (Exception e) {
                // Any failure here, from fetching, product lookup, the cast or JSON, is logged and
                // reported as no project.
                BranetecWorker.logD("checkout failed: " + e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String project) {
            // Cleared first, so a new checkout can start whatever the outcome.
            mCheckoutTask = null;
            if (project == null) {
                // mImages tells the failures apart: empty means no photo file was found; otherwise
                // the product or build step gave no project.
                Toast.makeText(PrintListActivity.this, mImages.isEmpty() ? R.string.print_list_no_local_photos
                        : R.string.print_list_no_product, Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(PrintListActivity.this, SFDeliverySelectActivity.class);
            // The delivery screen gets a one-element project list and the guest checkout setting
            // from the SDK's version info.
            intent.putExtra(BranetecCheckout.EXTRA_PROJECT_LIST, new String[] { project });
            intent.putExtra("is_guest_checkout",
                    SFSDKVersionInfo.getInstance(getApplicationContext()).isGuestCheckoutEnabled());
            startActivity(intent);
        }
    }
}
