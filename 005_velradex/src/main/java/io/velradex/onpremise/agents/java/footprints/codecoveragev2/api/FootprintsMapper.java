/*
 * Turns a batch of buffered footprint requests into one packet per execution for the send
 * dispatcher. Requests are grouped by their ExecutionDescriptor; each group gets fresh method and
 * line collections, and each request becomes an interval record whose entries are indices into
 * those collections. The packet then holds the collected names, the interval hit data and
 * configuration metadata. The collect helpers remove entries from the hit lists they are handed as
 * they go.
 */
package io.velradex.onpremise.agents.java.footprints.codecoveragev2.api;

import io.velradex.dependencies.org.jetbrains.annotations.NotNull;
import io.velradex.onpremise.agents.commons.instrument.utils.LineNamingHelper;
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

    public List<FootprintsSendDispatcher.ExecutionAndPacket> toExecutionAndPacketList(List<AddFootprintsRequest> footprintsRequestList,
                                                                                      ConfigurationData configurationData) {
        // An empty batch yields an immutable empty list without reading the configuration.
        if (footprintsRequestList.isEmpty()) {
            return Collections.emptyList();
        }
        List<FootprintsSendDispatcher.ExecutionAndPacket> list = new ArrayList();
        // Grouping uses a HashMap, so packets come out in hash order rather than input order, and
        // requests share a group when ExecutionDescriptor equality says so.
        Map<ExecutionDescriptor, List<AddFootprintsRequest>> executionAddFootprintsRequestsMap = toExecutionAddFootprintsRequestsMap(footprintsRequestList);

        for (Map.Entry<ExecutionDescriptor, List<AddFootprintsRequest>> entry : executionAddFootprintsRequestsMap.entrySet()) {
            // Collections are created per execution, so the indices stored in an interval refer
            // only to the packet of that same execution.
            BufferData.CodeElementsCollection methodsCollection = new BufferData.CodeElementsCollection();
            BufferData.CodeElementsCollection linesCollection = new BufferData.CodeElementsCollection();
            List<BufferData.IntervalFootprints> footprints = new ArrayList();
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
        Map<ExecutionDescriptor, List<AddFootprintsRequest>> map = new HashMap();

        for (AddFootprintsRequest addFootprintsRequest : addFootprintsRequestList) {
            ExecutionDescriptor execution = addFootprintsRequest.getExecution();
            // Requests keep their input order within each execution's list.
            map.computeIfAbsent(execution, k -> new ArrayList());
            map.get(execution).add(addFootprintsRequest);
        }
        return map;
    }

    private void prepareToFootprintsPacketCreation(List<AddFootprintsRequest> footprintsRequestList, BufferData.CodeElementsCollection methodsCollection, BufferData.CodeElementsCollection linesCollection, List<BufferData.IntervalFootprints> footprints) {
        footprintsRequestList.forEach((footprintsRequest) -> {
            // One interval record per request, carrying its collect interval, test id and init and
            // final flags; the method and line loops below fill it with indices.
            BufferData.IntervalFootprints intervalFootprints = new BufferData.IntervalFootprints(footprintsRequest.getCollectInterval(), footprintsRequest.getTestId(), footprintsRequest.isInitFootprints(), footprintsRequest.isFinalFootprints());
            this.collectMethodsHits(methodsCollection, intervalFootprints, footprintsRequest.getMethodsHits());
            this.collectLinesHits(linesCollection, intervalFootprints, footprintsRequest.getLinesHits());
            // Records that end up empty are dropped, so a packet can hold fewer hit entries than
            // the group had requests.
            this.addIntervalFootprints(footprints, intervalFootprints);
        });
    }

    @NotNull
    private static FootprintsPacket createFootprintsPacket(BufferData.CodeElementsCollection methodsCollection, BufferData.CodeElementsCollection linesCollection, List<BufferData.IntervalFootprints> footprints, ExecutionDescriptor execution) {
        FootprintsPacket packet = new FootprintsPacket();
        packet.getMethods().addAll(methodsCollection.getElements());
        packet.getLines().addAll(linesCollection.getElements());
        List<FootprintsPacket.HitData> hits = new ArrayList();
        // Hit data keeps the order in which intervals were appended, which is the request order of
        // the group.
        for (BufferData.IntervalFootprints intervalFootprint : footprints) {
            hits.add(intervalFootprint.toHitData());
        }

        FootprintsPacket.ExecutionHits executionHits = new FootprintsPacket.ExecutionHits(execution.getExecutionId(), hits);
        packet.addExecutionHits(executionHits);
        return packet;
    }

    private static void addConfigurationMetadata(ConfigurationData configurationData, FootprintsPacket packet) {
        packet.setModuleName(configurationData.getModuleName());
        // The collect interval is converted from milliseconds by dividing by
        // Constants.MILLIS_IN_SEC before it joins the agent id and lab id in the metadata.
        packet.setMeta(new FootprintsPacket.MetaData(AgentId.getAgentId(), configurationData.getLabId(), configurationData.getFootprintsSettings().getFootprintsCollectIntervalMS() / Constants.MILLIS_IN_SEC));
    }

    // Walks the hits from the end, removing each one once it has been collected
    private void collectMethodsHits(BufferData.CodeElementsCollection methodsCollection, BufferData.IntervalFootprints intervalFootprints, List<MethodData> methodsHits) {
        int methodIndex;
        // Removal always takes the last index, so the remaining positions stay valid; hits [a, b,
        // c] are handed to addElement as c, b, a.
        for (int hitsSize = methodsHits.size(); hitsSize-- > 0; methodsHits.remove(hitsSize)) {
            methodIndex = methodsCollection.addElement(methodsHits.get(hitsSize).getUniqueId());
            intervalFootprints.addMethod(methodIndex);
        }

    }

    private void collectLinesHits(BufferData.CodeElementsCollection linesCollection, BufferData.IntervalFootprints intervalFootprints, List<FileLinesHits> linesHits) {
        int hitsSize = linesHits.size();

        while (hitsSize-- > 0) {
            FileLinesHits fileLineHits = linesHits.get(hitsSize);
            for (Integer lineNumber : fileLineHits.getLineNumbers()) {
                // Each line number is combined with its file name into a unique id, and the index
                // addElement returns for that id is what the interval stores.
                String lineUniqueId = (new LineNamingHelper()).createUniqueId(fileLineHits.getFileName(), lineNumber);
                int lineIndex = linesCollection.addElement(lineUniqueId);
                intervalFootprints.addLine(lineIndex);
            }

            // A file entry is removed only after all of its lines are collected, again from the
            // tail of the list.
            linesHits.remove(hitsSize);
        }

    }

    private void addIntervalFootprints(List<BufferData.IntervalFootprints> footprints, BufferData.IntervalFootprints intervalFootprints) {
        if (!intervalFootprints.isEmpty()) {
            footprints.add(intervalFootprints);
        }

    }

}
