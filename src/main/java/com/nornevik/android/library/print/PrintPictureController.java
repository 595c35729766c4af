/*
 * Application-wide entry point for the print-picture rows stored through PrintPictureDbHelper: it
 * adds, deletes, clears and counts them. Each add, delete or clear is followed by a
 * PrintPictureDataChangeEvent posted on the bus from the main thread, so listeners can refresh
 * whatever thread made the change. The single instance is built lazily with the application
 * context and is registered on the bus when first requested.
 */
package com.nornevik.android.library.print;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.j256.ormlite.dao.Dao;
import com.nornevik.cloud.platform_jni.controller.BusProvider;
import com.nornevik.android.library.legacy.NorneVikApp;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

public class PrintPictureController {
    private static PrintPictureController sInstance = null;
    private Context mContext;
    private Handler mHandler;

    private PrintPictureController(Context pContext) {
        mContext = pContext;
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Synchronized so that concurrent first calls create and register only one instance.
     */
    public static synchronized PrintPictureController getInstance() {
        if (null == sInstance) {
            sInstance = new PrintPictureController(NorneVikApp.getInstance().getApplicationContext());
            BusProvider.getInstance().register(sInstance);
        }
        return sInstance;
    }

    public void addPrintPictures(PrintPictureModel... pPrintPictureModels) {
        PrintPictureDbHelper dbHelper = PrintPictureDbHelper.getInstance(mContext);
        Dao<PrintPictureModel, Integer> dao = dbHelper.getDao();
        // Each row is created on its own, so an insert that fails is dropped and the rest are
        // still tried.
        for(PrintPictureModel printPictureModel : pPrintPictureModels) {
            try {
                dao.create(printPictureModel);
            } catch (SQLException e) {
                // intented
            }
        }

        notifyPrintPictureDataChange();
    }

    public void deletePrintPictures(PrintPictureModel... pPrintPictureModels) {
        PrintPictureDbHelper dbHelper = PrintPictureDbHelper.getInstance(mContext);
        Dao<PrintPictureModel, Integer> dao = dbHelper.getDao();
        // Rows are gathered into one collection so the DAO deletes them in a single call. A
        // SQLException is swallowed and the change event is still sent.
        Collection<PrintPictureModel> delete = new ArrayList<PrintPictureModel>();
        for(PrintPictureModel printPictureModel : pPrintPictureModels) {
            delete.add(printPictureModel);
        }
        try {
            dao.delete(delete);
        } catch (SQLException e) {
            // intented
        }

        notifyPrintPictureDataChange();
        
    }

    public void deleteAllPictures() {
        PrintPictureDbHelper.getInstance(mContext).clearTable();
        notifyPrintPictureDataChange();
    }

    /**
     * Returns 0 if the count query fails.
     */
    public long getPrintPictureCount() {
        long count = 0;
        PrintPictureDbHelper dbHelper = PrintPictureDbHelper.getInstance(mContext);
        Dao<PrintPictureModel, Integer> dao = dbHelper.getDao();
        try {
            count = dao.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return count;
    }
    
    public void notifyPrintPictureDataChange() {
        // Posting through a main-looper Handler delivers the event on the UI thread, after the
        // task currently running there.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                BusProvider.getInstance().post(new PrintPictureDataChangeEvent());
            }
        });
    }
    
}
