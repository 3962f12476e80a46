package io.velradex.onpremise.agents.buildscanner.main.cli.build;

import io.velradex.onpremise.agents.buildscanner.main.cli.ExecModeArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions;
import io.velradex.onpremise.agents.infra.configuration.UpgradeConfiguration;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Arguments shared by the modes that work on a build session: token (or token file), build session id
 * (or its file) and proxy.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public abstract class BaseBuildModeArguments implements ExecModeArguments {
    private ModesOptions.ExecMode execMode;
    private String token;
    private String tokenFile;
    private String proxy;
    private String buildSessionId;
    private String buildSessionIdFile;

    /**
     * The arguments follow the all-args constructor's field order, where proxy sits between
     * tokenFile and buildSessionId. BuildGeneralAttributes puts proxy last, so keep the getters in
     * this order.
     */
    protected BaseBuildModeArguments(ModesOptions.ExecMode execMode, BuildGeneralAttributes buildAttributes) {
        this(execMode, buildAttributes.getToken(), buildAttributes.getTokenFile(), buildAttributes.getProxy(),
                buildAttributes.getBuildSessionId(), buildAttributes.getBuildSessionIdFile());
    }

    @Override
    public void mapArguments(UpgradeConfiguration cfg) {
        // Only the proxy is copied into the upgrade configuration.
        cfg.setProxy(getProxy());
    }

    /**
     * Off by default; modes that offer the '-enableNoneZeroErrorCode' flag override this.
     */
    @Override
    public boolean isEnableNoneZeroErrorCode() {
        return false;
    }

    /**
     * The raw values of the options every build mode accepts, as read from the command line.
     */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class BuildGeneralAttributes {
        private String token;
        private String tokenFile;
        private String buildSessionId;
        private String buildSessionIdFile;
        private String proxy;
    }
}
