/*
 * Holds the token, proxy and build session options as Lombok-generated properties, and implements
 * ExecModeArguments by delegating to their accessors.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli;

import io.velradex.onpremise.agents.infra.configuration.UpgradeConfiguration;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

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


    @Override
    public void mapArguments(UpgradeConfiguration cfg) {
        cfg.setProxy(getProxy());
    }

    @Override
    public String getTokenBase64(){
        return getToken();
    }

    @Override
    public String getTokenFileValue() {
        return getTokenFile();
    }

    @Override
    public void setTokenFileValue(String tokenFileValue) {
        setTokenFile(tokenFileValue);
    }

    @Override
    public void setTokenBase64(String value){
        setToken(value);
    }

    @Override
    public boolean isEnableNoneZeroErrorCode() {
        return false;
    }

}
