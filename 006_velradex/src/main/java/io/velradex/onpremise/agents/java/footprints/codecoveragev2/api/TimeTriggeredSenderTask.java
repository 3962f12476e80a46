/*
 * Recurring timer that asks the submission controller to send its collected footprints on every
 * tick.
 */
package io.velradex.onpremise.agents.java.footprints.codecoveragev2.api;

import io.velradex.onpremise.agents.infra.utils.threads.RecurrentTimer;

import java.util.concurrent.TimeUnit;

class TimeTriggeredSenderTask extends RecurrentTimer
{
    FootprintsSubmissionControllerV2 footprintsSubmissionControllerV2;

    TimeTriggeredSenderTask(FootprintsSubmissionControllerV2 footprintsSubmissionControllerV2, int interval)
    {
        // The interval is taken in milliseconds.
        super(interval, TimeUnit.MILLISECONDS);
        this.footprintsSubmissionControllerV2 = footprintsSubmissionControllerV2;
    }

    @Override
    public String getName()
    {
        return this.getClass().getSimpleName();
    }

    @Override
    public void run()
    {
        // Each tick hands all sending work to the controller; the task keeps no state besides that
        // reference.
        footprintsSubmissionControllerV2.sendFootprints();
    }

    @Override
    public void stop()
    {
        super.stop();
    }
}
