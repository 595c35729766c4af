/*
 * Queues a network-type background task that opens a background client session with the given app
 * credentials, using the context the task service supplies when the task runs.
 */
package com.branetec.internal.datamodel;

import android.content.Context;

import com.branetec.auth.SFAppCredentials;
import com.branetec.internal.database.SFDatabase;
import com.branetec.internal.service.SFITask;
import com.branetec.internal.service.SFTaskService;

import java.net.URL;

public class SFTeamLiveSiteManager {

    public static void asyncGetPromos(final Context ctx, final SFAppCredentials appCred, final URL address) {
        // The application context is handed to the queue so the pending task does not hold on to a
        // shorter-lived caller context such as an activity.
        SFTaskService.enqueueTask(ctx.getApplicationContext(), new SFITask() {
            @Override
            public void runTask(Context context, SFDatabase db) {
                SFISessionManager.openBackgroundClientSession(context, appCred);
            }
        }, SFTaskService.Type.NETWORK);
    }
}
