package io.velradex.onpremise.agents.java.footprints.core.buffer;

import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEventCode;
import io.velradex.onpremise.agents.commons.instrument.utils.LineNamingHelper;
import io.velradex.onpremise.agents.commons.lifecycle.events.AgentLifeCycle;
import io.velradex.onpremise.agents.java.footprints.codecoverage.api.FileLinesHits;
import io.velradex.onpremise.agents.java.footprints.codecoverage.api.MethodData;

import java.util.ArrayList;
import java.util.List;

/**
 * Double buffer of footprints requests: new requests collect in footprintsRequests while
 * sendBuffer holds the batch handed out for sending, which stays there until purgeSentFootprints()
 * is called.
 */
public class FootprintsBufferV2
{
    /**
     * Shared empty list installed by purgeSentFootprints(); it is never added to, because
     * fetchFootprintsForSend() replaces it before refilling.
     */
    private static final List<AddFootprintsRequest> EMPTY_LIST = new ArrayList<>(0);

    // estimated size of footprintsRequests [bytes] (approximation)
    int footprintsRequestsBufferEstimatedSize = 0;

    private List<AddFootprintsRequest> footprintsRequests = new ArrayList<>();

    // estimated size of sendBuffer[bytes] (approximation)
    int sendBufferEstimatedSize = 0;

    private List<AddFootprintsRequest> sendBuffer = new ArrayList<>();

    /**
     * Set by the first add and never reset, so the first-footprints event fires at most once per
     * buffer.
     */
    private boolean footprintCollectingStarted;

    public void addFootprintsRequest(AddFootprintsRequest footprintsRequest)
    {
        // Size is computed outside the lock to keep the critical section short; it only reads the
        // request.
        int estimatedFootprintsRequestSize = calculateEstimatedObjectSize(footprintsRequest);
        boolean shouldSendFirstFootprintAddedNotification;

        synchronized (this)
        {
            footprintsRequestsBufferEstimatedSize += estimatedFootprintsRequestSize;
            footprintsRequests.add(footprintsRequest);
            // A request whose estimate is 0 (no method ids and no lines) does not count as the
            // first footprint, but it still sets the flag below, so a later non-empty request will
            // not trigger the event either.
            shouldSendFirstFootprintAddedNotification = !footprintCollectingStarted && estimatedFootprintsRequestSize > 0;
            footprintCollectingStarted = true;
        }

        // The event is raised outside the lock so listener code never runs while holding the
        // buffer monitor.
        if (shouldSendFirstFootprintAddedNotification)
        {
            AgentLifeCycle.notifyEvent(AgentEventCode.FIRST_FOOTPRINTS_ADDED_TO_BUFFER);
        }
    }

    /**
     * This methods returns the footprints that are in buffer expected to be sent
     *
     * @return the send buffer holding the footprints requests
     */
    public List<AddFootprintsRequest> fetchFootprintsForSend()
    {
        synchronized (this)
        {
            // if the previous send() failed the buffer may not be empty
            if (sendBuffer.isEmpty())
            {
                // Only refilled when empty, so a batch whose send failed is returned again
                // unchanged and newer requests wait in footprintsRequests.
                sendBuffer = new ArrayList<>(footprintsRequests.size());
                sendBuffer.addAll(footprintsRequests);

                // this should be in line with other thread adding to the footprintsRequests list, so even if the adding thread
                // will lose this current race it will insert the footprints to a "send later" list.
                footprintsRequests = new ArrayList<>();

                // both list update and this must be done under the same lock
                sendBufferEstimatedSize = footprintsRequestsBufferEstimatedSize;
                footprintsRequestsBufferEstimatedSize = 0;
            }
            // The live list is returned, not a copy; callers should not change it.
            return sendBuffer;
        }
    }

    /**
     * purge send buffer
     */
    public void purgeSentFootprints()
    {
        synchronized (this)
        {
            sendBufferEstimatedSize = 0;
            sendBuffer = EMPTY_LIST;
        }
    }

    /**
     * Returns the estimated size [bytes] of the footprints that are collected
     * or waiting for send
     *
     * @return the current size
     */
    public int currentSize()
    {
        // Read without the lock, so the sum may mix values from before and after a concurrent
        // fetch; it is an estimate only.
        return sendBufferEstimatedSize + footprintsRequestsBufferEstimatedSize;
    }

    /**
     * @param footprintsRequest
     * @return estimatedObjectSize
     */
    private int calculateEstimatedObjectSize(AddFootprintsRequest footprintsRequest)
    {
        int size = 0;
        for (MethodData methodsHit : footprintsRequest.getMethodsHits())
        {
            size += estimateSize(methodsHit.getUniqueId());
        }

        for (FileLinesHits fileLinesHits : footprintsRequest.getLinesHits())
        {
            for (Integer lineNumber : fileLinesHits.getLineNumbers())
            {
                // One id is built per line number, so cost grows with the number of hit lines.
                String lineUniqueId = new LineNamingHelper().createUniqueId(fileLinesHits.getFileName(), lineNumber);
                size += estimateSize(lineUniqueId);
            }
        }

        return size;
    }

    /**
     * @param charSequence
     * @return estimatedSize
     */
    private int estimateSize(String charSequence)
    {
        // we'll take into account 2 bytes per character
        return charSequence != null ? charSequence.length() * 2 : 0;
    }

}
