package io.velradex.onpremise.agents.java.footprints.core.buffer;

import lombok.Data;
import lombok.EqualsAndHashCode;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.commons.instrument.utils.LineNamingHelper;
import io.velradex.onpremise.agents.infra.json.JsonObjectMapper;
import io.velradex.onpremise.agents.infra.logging.LogFactory;
import io.velradex.onpremise.agents.infra.types.ExecutionDescriptor;
import io.velradex.onpremise.agents.java.footprints.codecoverage.api.FileLinesHits;
import io.velradex.onpremise.agents.java.footprints.codecoverage.api.Interval;
import io.velradex.onpremise.agents.java.footprints.codecoverage.api.MethodData;
import io.velradex.onpremise.agents.java.footprints.config.FootprintsDebug;
import io.velradex.onpremise.agents.java.footprints.core.dispatcher.FootprintsPacket;
import io.velradex.onpremise.agents.java.footprints.core.dispatcher.FootprintsPacket.ExecutionHits;
import io.velradex.onpremise.agents.java.footprints.core.dispatcher.FootprintsPacket.HitData;
import io.velradex.onpremise.agents.java.footprints.core.dispatcher.FootprintsSendDispatcher;
import io.velradex.onpremise.agents.java.footprints.core.dispatcher.FootprintsSendDispatcher.ExecutionAndPacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects footprints and raw data from an agent work, and stores it between
 * flushes to the communication modules queue.
 *
 */
@EqualsAndHashCode
@Data
public class BufferData {
    private static Logger LOG = LogFactory.getLogger(BufferData.class);

    private CodeElementsCollection methodsCollection;
    private CodeElementsCollection linesCollection;
    private ExecutionDescriptor execution;
    private List<IntervalFootprints> footprints;
    private BufferDataSizeMeter sizeMeter;

    public BufferData(int bufferMaxSize) {
        methodsCollection = new CodeElementsCollection();
        linesCollection = new CodeElementsCollection();
        footprints = new ArrayList<IntervalFootprints>();
        sizeMeter = new BufferDataSizeMeter(bufferMaxSize);
    }


    public boolean isBufferFull() {
        return sizeMeter.exceedsMax();
    }

	public synchronized boolean isEmpty() {
		return methodsCollection.isEmpty() &&
                linesCollection.isEmpty() &&
                footprints.isEmpty();
	}

    public synchronized void convertToFinalFootprints() {
        for (IntervalFootprints ftp : footprints) {
            ftp.setFinalFootprints(true);
        }
    }

    /**
     * Adds new footprints to the buffer, setting them onto the execution
     * For the sake of memory saving, the method values are added as a mapping between an
     * index and a value, to lookup the value the hit refers to:
     * 1) the value is looked-up in map between value and index
     * 2) if it exists - just the index is added to the footprints list
     * 3) if it does not exist - add the value, a mapping of the value and index,
     * and the index to the footprints list
     * @param footprintsRequest footprints to add to the buffer
     * @return true if all hits have been added, false if some haven't fit to the current buffer
     */
    public synchronized boolean addFootprints(AddFootprintsRequest footprintsRequest) {
        // Each call replaces the execution, so a buffer holds hits of the last added execution
        // only.
        setExecution(footprintsRequest.getExecution());
        IntervalFootprints intervalFootprints = new IntervalFootprints(
                footprintsRequest.getCollectInterval(),
                footprintsRequest.getTestId(),
                footprintsRequest.isInitFootprints(),
                footprintsRequest.isFinalFootprints()
        );

        // If true, all method hits where added to the intervalFootprints, meaning that there is no
        // limitation on buffer size now
        boolean allHitsDone = collectMethodsHits(intervalFootprints, footprintsRequest.getMethodsHits());
        // Lines are collected only when every method hit fit; otherwise the caller flushes and
        // calls again with the same request, whose method list now holds only the remaining hits.
        if (allHitsDone) {
            allHitsDone = collectLinesHits(intervalFootprints, footprintsRequest.getLinesHits());
        }
        // Added even when only part of the hits fit, so the partial interval goes out with the
        // packet about to be flushed.
        addIntervalFoorpints(intervalFootprints);
        return allHitsDone;
    }

    /**
     * Converts buffer to a {@link FootprintsPacket} to be sent and returns it
     * Please note that this method will clear the buffer automatically!
     */
    public synchronized FootprintsSendDispatcher.ExecutionAndPacket toExecutionAndPacket() {
        FootprintsPacket packet = new FootprintsPacket();
        packet.getMethods().addAll(methodsCollection.getElements());
        packet.getLines().addAll(linesCollection.getElements());
        List<HitData> hits = new ArrayList<>();
        for (IntervalFootprints intervalFootprints : footprints) {
            hits.add(intervalFootprints.toHitData());
        }
        ExecutionHits executionHits = new ExecutionHits(
                execution != null ? execution.getExecutionId() : null,
                hits);
        packet.addExecutionHits(executionHits);
        ExecutionAndPacket executionPacket = new ExecutionAndPacket(this.execution, packet);
        LOG.debug("BufferData converted to ExecutionAndPacket:\nbuffer data: {},\nconverted to: {}", this, executionPacket);
        // Clearing inside the same synchronized call means no hit can be added between the packet
        // being built and the buffer being emptied.
        clear();
        return executionPacket;
    }

    /**
     * Adds method data, stops if finds method that doesn't fit into the buffer
     * @return true the whole list has been added, false - not all hits were added because the data is too large
     */
    protected boolean collectMethodsHits(IntervalFootprints intervalFootprints, List<MethodData> methodsHits) {
        int hitsSize = methodsHits.size();
        // Walks from the end so that remove(i) never shifts the indexes still to be visited, and
        // so the hits left over after a stop are exactly those not yet added.
        for (int i = hitsSize-1; i >= 0; i--) {
            int methodIndex = addMethodElement(methodsHits.get(i).getUniqueId());
            intervalFootprints.addMethod(methodIndex);
            // Removing each added hit from the caller's list lets a repeated call with the same
            // request continue where this one stopped instead of adding hits twice.
            methodsHits.remove(i);
            // The size is checked only after a hit is added, so the buffer may go over its maximum
            // by one element; a full buffer with nothing left still counts as done.
            if (sizeMeter.exceedsMax() && !methodsHits.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Adds lines data
     * @return true the whole list has been added, false - not all hits were added because the data is too large
     */
    protected boolean collectLinesHits(IntervalFootprints intervalFootprints, List<FileLinesHits> linesHits) {
        int hitsSize = linesHits.size();
        for (int i=hitsSize-1; i >= 0; i--) {
            FileLinesHits fileLineHits = linesHits.get(i);
            // All lines of one file are added together, so the size check below can only stop
            // between files, never in the middle of one.
            for (Integer lineNumber : fileLineHits.getLineNumbers()) {
                // The line id is built from the file name and the line number, so the same line in
                // one buffer always maps to the same index.
                String lineUniqueId = new LineNamingHelper().createUniqueId(fileLineHits.getFileName(), lineNumber);
                int lineIndex = addLineElement(lineUniqueId);
                intervalFootprints.addLine(lineIndex);
            }
            linesHits.remove(i);
            if (sizeMeter.exceedsMax() && !linesHits.isEmpty()) {
                return false; // no more lines data was added
            }
        }
        return true; // all lines data has been added
    }

    /**
     * This methods adds a method element to the buffer without checking the buffer size.
     * @param methodElement
     * @return methodElement's index
     */
    protected int addMethodElement(String methodElement) {
        // Every call counts the string size, even when the element is already in the collection
        // and only its index is returned.
        sizeMeter.increaseByString(methodElement);
        return methodsCollection.addElement(methodElement);
    }

    /**
     * This methods adds a line element to the buffer without checking the buffer size
     */
    protected int addLineElement(String lineElement) {
        sizeMeter.increaseByString(lineElement);
        return linesCollection.addElement(lineElement);
    }

    protected void addIntervalFoorpints(IntervalFootprints intervalFootprints) {
        // An interval with no hits is dropped and adds nothing to the size meter.
        if (intervalFootprints.isEmpty()) {
            return;
        }
        footprints.add(intervalFootprints);
        // Counts only the interval and test name; the method and line indexes themselves are not
        // added to the size.
        sizeMeter.increaseBy(intervalFootprints);
        if (FootprintsDebug.CONFIG.isLogFootprints()) {
            LOG.info("Added footprints: {}", intervalFootprints);
        }
    }

    protected void clear() {
        methodsCollection.clear();
        linesCollection.clear();
        footprints.clear();
        sizeMeter.reset();
        // The execution is reset as well, so the next packet takes the execution of the next added
        // request.
        execution = null;
    }

    @Override
    public String toString() {
        return JsonObjectMapper.toJson(this);
    }

    /**
     * This class manages the buffer for method names or lines,
     * so that we can use indexes for the hits.
     */
    @Data
    public static class CodeElementsCollection {
        private int lastElementIndex = 0;
        private List<String> elements;
        private Map<String, Integer> elementsLookup;

        public CodeElementsCollection() {
            elements = new ArrayList<String>();
            elementsLookup = new HashMap<String, Integer>();
        }

        public void clear() {
            elements.clear();
            elementsLookup.clear();
            lastElementIndex = 0;
        }

        public boolean isEmpty() { return elements.isEmpty(); }

        /**
         * Adds an element to the buffer (if it doesn't exist already),
         * and gets its index
         * @param element the element to add
         * @return index of the added element
         */
        public int addElement(String element) {
            // Indexes are given out in order of first appearance starting at 0, so an element's
            // index is its position in elements; e.g. adding "a", "b", "a" returns 0, 1, 0.
            if (!elementsLookup.containsKey(element)) {
                int currentIndex = lastElementIndex;
                elements.add(element);
                lastElementIndex++;
                elementsLookup.put(element, currentIndex);
                return currentIndex;
            } else {
                return elementsLookup.get(element);
            }
        }

        @Override
        public String toString() {
            return JsonObjectMapper.toJson(this);
        }
    }

    @Data
    public static class IntervalFootprints {
        private Interval interval;
        private String testName;
        private boolean initFootprints;
        private boolean finalFootprints;
        private List<Integer> methods;
        private List<Integer> lines;

        public IntervalFootprints(Interval interval) {
            this(interval, null, false, false);
        }
        public IntervalFootprints(Interval interval, String testName, boolean initFootprints, boolean finalFootprints) {
            methods = new ArrayList<Integer>();
            lines = new ArrayList<Integer>();
            this.interval = interval;
            this.testName = testName;
            this.initFootprints = initFootprints;
            this.finalFootprints = finalFootprints;
        }

        public boolean isEmpty() {
            return methods.isEmpty() && lines.isEmpty();
        }

        public void addMethod(int methodIndex) {
            methods.add(methodIndex);
        }

        public void addLine(int lineIndex) {
            lines.add(lineIndex);
        }

        public HitData toHitData() {
            HitData hitData = new HitData();
            hitData.setStart(interval.getStartUtcSec());
            hitData.setEnd(interval.getEndUtcSec());
            hitData.setTestName(testName);
            hitData.setInitFootprints(initFootprints);
            hitData.setFinalFootprints(finalFootprints);
            // The packet takes the same index lists rather than copies.
            hitData.setMethods(methods);
            hitData.setLines(lines);
            return hitData;
        }
        @Override
        public String toString() {
            return JsonObjectMapper.toJson(this);
        }

    }
}
