package io.velradex.onpremise.agents.tia.core.exclusions;

import io.velradex.onpremise.agents.testsmngservice.proxy.TestsMngmtServiceHandler;
import io.velradex.onpremise.agents.tia.config.TIAConfiguration;
import io.velradex.onpremise.agents.tia.config.TiaSettings;

public class TestExclusionsProviderFactory {

    private final TestsMngmtServiceHandler testsMngmtServiceHandler;

    public TestExclusionsProviderFactory(TestsMngmtServiceHandler testsMngmtServiceHandler) {
        this.testsMngmtServiceHandler = testsMngmtServiceHandler;
    }

    public TestExclusionsProvider create(TIAConfiguration configuration) {
        TiaSettings tiaSettings = configuration.getTiaSettings();
        // Order matters: the disabled check wins over an input file, and a non-empty input file
        // wins over asking the server.
        if (tiaSettings.isDisabled())
            return new NoOpTestExclusionsProvider();
        // An empty input file name means no file; a null name would throw here.
        if (!tiaSettings.getInputFile().isEmpty())
            return new TestExclusionsFromFileProvider(tiaSettings.getInputFile());
        return new TiaTestExclusionsProvider(this.testsMngmtServiceHandler, configuration);
    }

}
