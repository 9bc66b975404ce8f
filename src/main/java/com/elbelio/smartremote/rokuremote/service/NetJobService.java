/*
 * Scheduled job that starts NetworkService and then schedules the next run through
 * Logger.scheduleNetJob, so the job keeps rescheduling itself each time it runs.
 */
package com.elbelio.smartremote.rokuremote.service;

import android.annotation.SuppressLint;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import com.elbelio.smartremote.rokuremote.utils.Logger;

@SuppressLint("SpecifyJobSchedulerIdRange")
public final  class NetJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        Logger.log("castnet12345_", "onStartJob");
        Intent mServiceIntent = new Intent(getApplicationContext(), NetworkService.class);
        getApplicationContext().startService(mServiceIntent);
        Logger.scheduleNetJob(getApplicationContext());
        // Returning true tells JobScheduler the work is still in progress after this method
        // returns.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning true asks JobScheduler to reschedule the job if the system stops it early.
        return true;
    }
}
