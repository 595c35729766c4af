/*
 * A unit of background work that a task-queue thread runs with a Context and database.
 */
package com.branetec.internal.service;

import android.content.Context;

import com.branetec.internal.database.SFDatabase;

public interface SFITask {

    public void runTask(Context context, SFDatabase db) throws Throwable;

}
