/*
 * Holds agent settings for test impact analysis: connection details, build session, test stage,
 * test group, module, package filter and nested TiaSettings. createPropConverters lists these
 * properties for the string-based configuration handling inherited from SLAgentFlexConfiguration.
 * toString prints through that same handling without converters. resolveModule decides whether the
 * configured module should be sent, weighing the useModuleName setting against the test stage.
 */
package io.velradex.onpremise.agents.tia.config;

import io.velradex.onpremise.agents.commons.TestStageUtils;
import io.velradex.onpremise.agents.infra.configuration.SLAgentFlexConfiguration;
import io.velradex.onpremise.agents.infra.configuration.stringable.StringableConfiguration;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode
@Getter
@Setter
public class TIAConfiguration extends SLAgentFlexConfiguration {
    private String buildSessionId = "";
    private String token;
    private String server;
    private String proxy;
    private String testStage;
    private String testGroupId;
    private String module;
    private String packagesIncluded;
    /**
     * Created up front so resolveModule can call getTiaSettings without a null check, unless a
     * setter or the all-args constructor replaces it with null.
     */
    private TiaSettings tiaSettings = new TiaSettings();


    @Override
    public String getTokenFile() {
        return null;
    }


    @Override
    public String getBuildSessionIdFile() {
        return null;
    }

    public boolean isUnitTestsStage()
    {
        return TestStageUtils.isUnitTestsStage(testStage);
    }


    @Override
    public StringableConfiguration.PropConvertList createPropConverters() {
        StringableConfiguration.PropConvertList propConverts = new StringableConfiguration.PropConvertList();
        propConverts.putSimpleProperty("buildSessionId", buildSessionId);
        propConverts.putSimpleProperty("token", token);
        // tiaSettings is the only property given its own converter instead of a simple string
        // property.
        propConverts.add(new TiaSettings.TiaSettingsPropValueConverter("tiaSettings", tiaSettings));
        propConverts.putSimpleProperty("server", server);
        propConverts.putSimpleProperty("proxy", proxy);
        propConverts.putSimpleProperty("module", module);
        propConverts.putSimpleProperty("testStage", testStage);
        propConverts.putSimpleProperty("testGroupId", testGroupId);
        propConverts.putSimpleProperty("packagesIncluded", packagesIncluded);

        return propConverts;
    }

    @Override
    public String toString() {
        return this.toStringProperties("TIAConfiguration", true, WITHOUT_CONVERTER);
    }
    
    // An explicit useModuleName setting decides; otherwise the module is used only for unit-test stages
    public String resolveModule()
    {
        Boolean useModuleName;
        
        // Worked cases: useModuleName true returns the module; false returns null even for a
        // unit-test stage; null falls back to the stage check.
        if ((useModuleName = getTiaSettings().getUseModuleName()) != null)
        {
            if (useModuleName)
            {
                return getModule();
            }
        }
        else
        {
            if (isUnitTestsStage())
            {
                return getModule();
            }
        }
        // Reached when useModuleName is false, or when it is null and the stage is not a unit-test
        // stage.
        return null;
    }
}
