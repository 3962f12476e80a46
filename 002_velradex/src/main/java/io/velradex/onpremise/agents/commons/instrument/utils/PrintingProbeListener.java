/*
 * Writes every line hit it receives to the debug log, with the file index and line number, and
 * keeps no state.
 */
package io.velradex.onpremise.agents.commons.instrument.utils;

import io.velradex.onpremise.agents.infra.logging.LogFactory;

import io.velradex.dependencies.org.slf4j.Logger;

public class PrintingProbeListener implements ProbeListener {
    private static final Logger LOG = LogFactory.getLogger(PrintingProbeListener.class);

    @Override
    public void onLine(int fileIndx, int line) {
        LOG.debug("line hit: file index {}, line {}", fileIndx, line);
    }
}
