/*
 * Fills a MachineInfo record with host name, architecture, OS, local time and IP addresses; when
 * sl.maskData is true at construction, the name and the address list are replaced by MASK.
 */
package io.velradex.onpremise.agentevents.engine.builders;

import io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentStartInfo;
import io.velradex.onpremise.agents.infra.configuration.SystemPropertiesHelper;
import io.velradex.onpremise.agents.infra.env.JvmEnvInfoCollector;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

class MachineInfoBuilder extends InfoBuilder<AgentStartInfo.MachineInfo> {

    public static final String LOCAL_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    boolean maskSensitiveData = SystemPropertiesHelper.getBoolProperty("sl.maskData", false);

    MachineInfoBuilder() {
        data = new AgentStartInfo.MachineInfo();
    }

    @Override
    protected AgentStartInfo.MachineInfo getEmptyData() {
        return data;
    }

    @Override
    protected void fillData() {
        data.setMachineName(maskSensitiveData ? CredentialsMaskFormatter.MASK : JvmEnvInfoCollector.getMachineName());
        data.setArch(JvmEnvInfoCollector.getArch());
        data.setOs(JvmEnvInfoCollector.getOs());
        fillLocalTime();
        data.setIpAddress(maskSensitiveData ? Collections.singletonList(CredentialsMaskFormatter.MASK) : JvmEnvInfoCollector.getIpAddresses());
    }

    private void fillLocalTime() {
        Calendar calendar = new GregorianCalendar();
        long utcTime = calendar.getTimeInMillis();

        TimeZone localeZone = calendar.getTimeZone();

        // getRawOffset ignores daylight saving, so in a zone at UTC+1 with DST active the stored
        // value adds 3,600,000 ms while the formatted string below shows +0200; both values count
        // milliseconds.
        long localTime = utcTime + localeZone.getRawOffset();
        data.setLocalDateTimeUnix_s(localTime);

        // Formatting the UTC instant with the local zone set produces the local wall-clock time
        // followed by its numeric offset, such as +0200, from the Z pattern.
        SimpleDateFormat format = new SimpleDateFormat(LOCAL_TIME_FORMAT);
        format.setTimeZone(localeZone);
        Date now = new Date(utcTime);
        data.setLocalDateTime(format.format(now));
    }

}
