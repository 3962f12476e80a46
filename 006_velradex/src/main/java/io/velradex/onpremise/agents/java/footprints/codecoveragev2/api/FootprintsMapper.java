/*
 * Groups buffered footprint requests by their execution and builds one FootprintsPacket per
 * execution. toExecutionAndPacketList first groups the requests, then for each group creates fresh
 * method and line collections. Each request's method ids and file-line ids are added to those
 * collections, and the indexes they return are recorded in that request's IntervalFootprints.
 * Intervals left empty are dropped, and the remaining ones become the packet's hit data. The
 * packet is then stamped with module, agent and lab metadata. Collecting hits empties the hit
 * lists held by the requests, so a request yields its hits only once.
 */
package io.velradex.onpremise.agents.java.footprints.codecoveragev2.api;

import io.velradex.dependencies.org.jetbrains.annotations.NotNull;
import io.velradex.onpremise.agents.commons.instrument.utils.LineNamingHelper;
import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.constants.Constants;
import io.velradex.onpremise.agents.infra.env.AgentId;
import io.velradex.onpremise.agents.infra.types.ExecutionDescriptor;
import io.velradex.onpremise.agents.java.footprints.codecoverage.api.FileLinesHits;
import io.velradex.onpremise.agents.java.footprints.codecoverage.api.MethodData;
import io.velradex.onpremise.agents.java.footprints.config.ConfigurationData;
import io.velradex.onpremise.agents.java.footprints.core.buffer.AddFootprintsRequest;
import io.velradex.onpremise.agents.java.footprints.core.buffer.BufferData;
import io.velradex.onpremise.agents.java.footprints.core.dispatcher.FootprintsPacket;
import io.velradex.onpremise.agents.java.footprints.core.dispatcher.FootprintsSendDispatcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FootprintsMapper {

    public List<FootprintsSendDispatcher.ExecutionAndPacket> toExecutionAndPacketList(List<AddFootprintsRequest> footprintsRequestList, ConfigurationData configurationData){
        // An empty input returns Collections.emptyList(), which is immutable, so callers must not
        // add to the result.
        if (footprintsRequestList.isEmpty()) {
            return Collections.emptyList();
        }

        List<FootprintsSendDispatcher.ExecutionAndPacket> list = new ArrayList<>();

        // Grouping uses a HashMap keyed by ExecutionDescriptor, so it relies on that type's equals
        // and hashCode. Packets come out in map order rather than request order, while requests
        // inside one group keep their input order.
        Map<ExecutionDescriptor, List<AddFootprintsRequest>> executionAddFootprintsRequestsMap = toExecutionAddFootprintsRequestsMap(footprintsRequestList);
        for (Map.Entry<ExecutionDescriptor, List<AddFootprintsRequest>> entry: executionAddFootprintsRequestsMap.entrySet()) {

            // New collections are created for each execution, so the method and line indexes in a
            // packet refer only to that packet's own lists.
            BufferData.CodeElementsCollection methodsCollection = new BufferData.CodeElementsCollection();
            BufferData.CodeElementsCollection linesCollection = new BufferData.CodeElementsCollection();
            List<BufferData.IntervalFootprints> footprints = new ArrayList<>();

            ExecutionDescriptor executionDescriptor = entry.getKey();
            List<AddFootprintsRequest> executionFootrpintsRequestList = entry.getValue();

            prepareToFootprintsPacketCreation(executionFootrpintsRequestList, methodsCollection, linesCollection, footprints);

            FootprintsPacket packet = createFootprintsPacket(methodsCollection, linesCollection, footprints, executionDescriptor);
            addConfigurationMetadata(configurationData, packet);

            list.add(new FootprintsSendDispatcher.ExecutionAndPacket(executionDescriptor, packet));
        }
        return list;
    }


    private Map<ExecutionDescriptor, List<AddFootprintsRequest>> toExecutionAddFootprintsRequestsMap(List<AddFootprintsRequest> addFootprintsRequestList) {
        Map<ExecutionDescriptor, List<AddFootprintsRequest>> map = new HashMap<>();

        for (AddFootprintsRequest addFootprintsRequest : addFootprintsRequestList) {
            ExecutionDescriptor execution = addFootprintsRequest.getExecution();

            // The group list is created on the first request for an execution, so the get on the
            // next line never returns null.
            map.computeIfAbsent(execution, k -> new ArrayList<>());
            map.get(execution).add(addFootprintsRequest);
        }
        return map;
    }

    private void prepareToFootprintsPacketCreation(List<AddFootprintsRequest> footprintsRequestList, BufferData.CodeElementsCollection methodsCollection,
                                                   BufferData.CodeElementsCollection linesCollection, List<BufferData.IntervalFootprints> footprints) {
        footprintsRequestList.forEach(footprintsRequest -> {
            // Each request becomes exactly one interval, carrying its collect interval, test id
            // and init/final flags.
            BufferData.IntervalFootprints intervalFootprints = new BufferData.IntervalFootprints(
                    footprintsRequest.getCollectInterval(),
                    footprintsRequest.getTestId(),
                    footprintsRequest.isInitFootprints(),
                    footprintsRequest.isFinalFootprints());

            collectMethodsHits(methodsCollection, intervalFootprints, footprintsRequest.getMethodsHits());
            collectLinesHits(linesCollection, intervalFootprints, footprintsRequest.getLinesHits());
            // The interval is offered only after both hit lists have been collected into it, so
            // the emptiness check sees its final content.
            addIntervalFootprints(footprints, intervalFootprints);
        });
    }

    @NotNull
    private static FootprintsPacket createFootprintsPacket(BufferData.CodeElementsCollection methodsCollection, BufferData.CodeElementsCollection linesCollection,
                                                           List<BufferData.IntervalFootprints> footprints, ExecutionDescriptor execution) {
        FootprintsPacket packet = new FootprintsPacket();
        // The packet's method and line lists are filled from the same collections whose indexes
        // the interval hits hold.
        packet.getMethods().addAll(methodsCollection.getElements());
        packet.getLines().addAll(linesCollection.getElements());
        List<FootprintsPacket.HitData> hits = new ArrayList<>();
        for (BufferData.IntervalFootprints intervalFootprint : footprints) {
            hits.add(intervalFootprint.toHitData());
        }
        // Each packet holds a single ExecutionHits entry, because the caller builds one packet per
        // execution.
        FootprintsPacket.ExecutionHits executionHits = new FootprintsPacket.ExecutionHits(execution.getExecutionId(), hits);
        packet.addExecutionHits(executionHits);
        return packet;
    }

    private static void addConfigurationMetadata(ConfigurationData configurationData, FootprintsPacket packet) {
        packet.setModuleName(configurationData.getModuleName());

        FootprintsPacket.AgentConfig agentConfig = null;
        // The agent config block is attached only when the sl.collectorUrl system property is set;
        // otherwise a null config goes into the metadata.
        if(SystemPropertiesHelper.getStrPropertyIfExists("sl.collectorUrl") != null){
            agentConfig = FootprintsPacket.AgentConfig.buildFromConfigurationData(configurationData);
        }

        // The collect interval is converted from milliseconds by dividing by
        // Constants.MILLIS_IN_SEC.
        packet.setMeta(new FootprintsPacket.MetaData(
                AgentId.getAgentId(),
                configurationData.getLabId(),
                configurationData.getFootprintsSettings().getFootprintsCollectIntervalMS() / Constants.MILLIS_IN_SEC,
                agentConfig));
    }

    private void collectMethodsHits(BufferData.CodeElementsCollection methodsCollection, BufferData.IntervalFootprints intervalFootprints, List<MethodData> methodsHits) {
        //loop in reverse order to pop the elements
        int hitsSize = methodsHits.size();
        // Walking from the end means each remove takes the last element, so nothing shifts.
        // Methods are therefore added in reverse list order: for hits [a, b, c], c is added first,
        // then b, then a.
        for (int i = hitsSize - 1; i >= 0; i--) {
            int methodIndex = methodsCollection.addElement(methodsHits.get(i).getUniqueId());
            intervalFootprints.addMethod(methodIndex);
            // Removing the entry drains the caller's list as it goes. When the loop ends, the
            // request holds no method hits.
            methodsHits.remove(i);
        }
    }

    private void collectLinesHits(BufferData.CodeElementsCollection linesCollection, BufferData.IntervalFootprints intervalFootprints, List<FileLinesHits> linesHits) {
        //loop in reverse order to pop the elements
        int hitsSize = linesHits.size();

        for (int i = hitsSize - 1; i >= 0; i--) {
            FileLinesHits fileLineHits = linesHits.get(i);
            for (Integer lineNumber : fileLineHits.getLineNumbers()) {
                // The line id is built from the file name and line number. Each FileLinesHits
                // entry yields one id per listed line, and all of them go into the same line
                // collection.
                String lineUniqueId = new LineNamingHelper().createUniqueId(fileLineHits.getFileName(), lineNumber);
                int lineIndex = linesCollection.addElement(lineUniqueId);
                intervalFootprints.addLine(lineIndex);
            }
            // The whole file entry is removed only after all of its lines have been recorded.
            linesHits.remove(i);
        }
    }


    /**
     * An interval for which isEmpty returns true is skipped, so it produces no hit data in the
     * packet.
     */
    private void addIntervalFootprints(List<BufferData.IntervalFootprints> footprints, BufferData.IntervalFootprints intervalFootprints) {
        //Don't add empty footprints to buffer
        if (intervalFootprints.isEmpty()) {
            return;
        }
        footprints.add(intervalFootprints);
    }


}
