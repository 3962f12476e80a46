/*
 * Carries the values parsed for the token encoding mode: the token, or a path to a file holding
 * it, plus the output path. The output path is fixed at construction, while the token and token
 * file can still be replaced through their setters.
 */
package io.velradex.onpremise.agents.buildscanner.main.cli.build;

import io.velradex.onpremise.agents.buildscanner.main.cli.ExecModeArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions;
import io.velradex.onpremise.agents.infra.configuration.UpgradeConfiguration;

import lombok.Getter;

@Getter
public class EncodeTokenArguments implements ExecModeArguments {

	String token;
	String tokenFile;
	private final String outputFile;

	public EncodeTokenArguments(String token, String tokenFile, String outputFile) {
		super();
		this.token = token;
		this.tokenFile = tokenFile;
		this.outputFile = outputFile;
	}

	@Override
	public ModesOptions.ExecMode getExecMode() {
		return ModesOptions.ExecMode.ENCODE_TOKEN;
	}

	@Override
	public void setExecMode(ModesOptions.ExecMode execMode) {
	}

	@Override
	public void mapArguments(UpgradeConfiguration cfg) {
	}
	
	@Override
	public void setToken(String value) {
		this.token = value;
	}
	
	@Override
	public String getToken() {
		return token;
	}

	@Override
	public String getTokenFile() {
		return tokenFile;
	}

	@Override
	public void setTokenFile(String tokenFile) {
		this.tokenFile = tokenFile;
	}
	
	@Override
	public boolean isEnableNoneZeroErrorCode() {
		return false;
	}
}
