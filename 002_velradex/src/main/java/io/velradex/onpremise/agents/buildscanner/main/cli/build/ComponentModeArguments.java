package io.velradex.onpremise.agents.buildscanner.main.cli.build;

import io.velradex.onpremise.agents.buildscanner.integbuild.component.ComponentArguments;
import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Arguments of the '-componentUpdate' and '-componentDelete' modes: the components are given either as
 * '-componentids' values or as a '-componentfile' json file.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class ComponentModeArguments extends BaseBuildModeArguments {

    private ComponentArguments componentArguments;

    /**
     * execMode tells update from delete. Ids and file are handed to ComponentArguments as given,
     * even when null.
     */
    public ComponentModeArguments(ModesOptions.ExecMode execMode, BuildGeneralAttributes buildAttributes,
                                  List<String> componentIds, String componentFile) {
        super(execMode, buildAttributes);
        this.componentArguments = new ComponentArguments(componentIds, componentFile);
    }
}
