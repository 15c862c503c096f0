/*
 * Maps a job tag to the job it runs: PeriodicJob.TAG yields a new PeriodicJob and any other tag
 * yields null. The nested receiver registers the same creator that AppController.onCreate adds
 * when the job library asks for creators.
 */
package com.sollaro.osmessenger.Jobs;

import android.content.Context;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;
import com.evernote.android.job.JobManager;

public class MessengerJobCreator implements JobCreator {

    @Override
    public Job create(String tag) {
        switch (tag) {
            case PeriodicJob.TAG:
                return new PeriodicJob();
            default:
                return null;
        }
    }

    public static final class AddReceiver extends AddJobCreatorReceiver {

        @Override
        protected void addJobCreator(Context context, JobManager manager) {
            manager.addJobCreator(new MessengerJobCreator());
        }

    }
}
