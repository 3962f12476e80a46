/*
 * Deprecated alias that only inherits the formatting of SlMsgFormatter and adds no members.
 */
package io.velradex.onpremise.agents.infra.logging;

import io.velradex.onpremise.agents.infra.utils.SlMsgFormatter;

import lombok.experimental.UtilityClass;

@Deprecated
@UtilityClass
public class LogFormatAdapter extends SlMsgFormatter {
}
