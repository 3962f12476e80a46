/*
 * Defines the git-related agent events. Version and configuration events carry one string through
 * StringDataEvent. Info, warning, error and debug events carry a list of strings through the
 * abstract GitMessageEvent, which fixes no code itself and relies on each subclass to pass its own
 * AgentEventCode. Every concrete class offers a no-arg, a data-only and a data-plus-timestamp
 * constructor.
 */
package io.velradex.onpremise.agentevents.eventservice.proxy.api.types;

import java.util.List;

public class GitEvents
{
    public static class GitVersionEvent extends StringDataEvents.StringDataEvent
    {
        public GitVersionEvent()
        {
            // Chaining to the data-only constructor with null yields an event with no payload;
            // every no-arg constructor in this file follows the same pattern.
            this(null);
        }

        public GitVersionEvent(String data)
        {
            super(io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEventCode.GIT_VERSION, data);
        }

        public GitVersionEvent(String data, long currentTimeMs)
        {
            // The timestamp overload passes currentTimeMs straight through, while the overload
            // without it leaves the time to the superclass constructor.
            super(io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEventCode.GIT_VERSION, data, currentTimeMs);
        }
    }

    public static class GitConfigurationEvent extends StringDataEvents.StringDataEvent
    {
        public GitConfigurationEvent()
        {
            this(null);
        }

        /**
         * Same shape as GitVersionEvent, differing only in passing GIT_CONFIGURATION.
         */
        public GitConfigurationEvent(String data)
        {
            super(io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEventCode.GIT_CONFIGURATION, data);
        }

        public GitConfigurationEvent(String data, long currentTimeMs)
        {
            super(io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEventCode.GIT_CONFIGURATION, data, currentTimeMs);
        }
    }

    public static class GitInfoEvent extends GitMessageEvent
    {
        public GitInfoEvent()
        {
            this(null);
        }

        public GitInfoEvent(List<String> data)
        {
            // Uses GIT_INFO; the warning, error and debug classes below differ only in the code
            // they pass.
            super(io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEventCode.GIT_INFO, data);
        }

        public GitInfoEvent(List<String> data, long currentTimeMs)
        {
            super(io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEventCode.GIT_INFO, data, currentTimeMs);
        }
    }

    public static class GitWarningEvent extends GitMessageEvent
    {
        public GitWarningEvent()
        {
            this(null);
        }

        public GitWarningEvent(List<String> data)
        {
            super(io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEventCode.GIT_WARNING, data);
        }

        public GitWarningEvent(List<String> data, long currentTimeMs)
        {
            super(io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEventCode.GIT_WARNING, data, currentTimeMs);
        }
    }

    public static class GitErrorEvent extends GitMessageEvent
    {
        public GitErrorEvent()
        {
            this(null);
        }

        public GitErrorEvent(List<String> data)
        {
            super(io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEventCode.GIT_ERROR, data);
        }

        public GitErrorEvent(List<String> data, long currentTimeMs)
        {
            super(io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEventCode.GIT_ERROR, data, currentTimeMs);
        }
    }

    public static class GitDebugEvent extends GitMessageEvent
    {
        public GitDebugEvent()
        {
            this(null);
        }

        public GitDebugEvent(List<String> data)
        {
            super(io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEventCode.GIT_DEBUG, data);
        }

        public GitDebugEvent(List<String> data, long currentTimeMs)
        {
            super(io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEventCode.GIT_DEBUG, data, currentTimeMs);
        }
    }

    /**
     * Shared base for the list-payload events. Its constructors are protected, so it is only built
     * through a subclass that supplies the event code.
     */
    public static abstract class GitMessageEvent extends AgentDataEvent<List<String>>
    {
        protected GitMessageEvent(io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEventCode type, List<String> data)
        {
            super(type, data);
        }

        protected GitMessageEvent(io.velradex.onpremise.agentevents.eventservice.proxy.api.types.AgentEventCode type, List<String> data, long currentTimeMs)
        {
            super(type, data, currentTimeMs);
        }

        @Override
        public String toString()
        {
            // Wraps the inherited toStringAttrs output and the list in parentheses. A list holding
            // "a" and "b" typically prints as data='[a, b]', and a null list prints as
            // data='null'.
            return String.format("(%s, data='%s')", toStringAttrs(), getData());
        }
    }
}
