/*
 * On each start from the polling alarm, it sets the charts flag to running and queues a rolling
 * charts update with the params UpdatePollUtil stored.
 */
package com.priberix.gawatchtower.update;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by the polling alarm: downloads the charts anew unless a download is running.
 */
public class UpdateService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A flag of 0 means a download is running, so an alarm firing during it does nothing.
        if (UpdatePollUtil.chartsParams != null && UpdateHelper.controlDownloadChartsFlag.get() != 0) {
            UpdateHelper.controlDownloadChartsFlag.set(0);
            UpdateHelper.updateCharts(getApplicationContext(), null, UpdatePollUtil.chartsParams,
                    UpdatePollUtil.postParams, UpdatePollUtil.towerHostApi, true, UpdatePollUtil.updateEvent);
        }
        // The service is not restarted after being killed; the next alarm starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
