/*
 * Builds the file and package filters for a scan. In SCAN mode both come from the user's include
 * and exclude arguments. In every other mode they fall back to fixed patterns, and the package
 * filter becomes the shared dependencies filter.
 */
package io.velradex.onpremise.agents.buildscanner.execmode;

import io.velradex.onpremise.agents.buildscanner.main.cli.ModesOptions;
import io.velradex.onpremise.agents.buildscanner.main.cli.build.ScanModeArguments;
import io.velradex.onpremise.agents.infra.filters.IncludeExcludeFilter;

public class IncludeExcludeFilterFactory {

    public static final String DEPENDENCIES_EXCLUDES = "*.dependencies.*";


    public static IncludeExcludeFilter createFilesFilter(ScanModeArguments arguments){
        IncludeExcludeFilter filesFilter;

        // A null mode would throw NullPointerException on this equals call.
        if(arguments.getExecMode().equals(ModesOptions.ExecMode.SCAN)) {
            String filesIncluded = arguments.getFilesIncluded();
            String filesExcluded = arguments.getFilesExcluded();
            filesFilter = new IncludeExcludeFilter(filesIncluded, filesExcluded);
        }
        else{
            // These fixed patterns are comma-separated lists: four include globs for archives and
            // class files, and one exclude glob for git paths.
            filesFilter = new IncludeExcludeFilter("*.jar,*.war,*.ear,*.class", "*.git*");
        }

        return filesFilter;
    }

    public static IncludeExcludeFilter createPackagesFilter(ScanModeArguments arguments){
        IncludeExcludeFilter packagesFilter;

        if(arguments.getExecMode().equals(ModesOptions.ExecMode.SCAN)) {
            String filesIncluded = arguments.getPackagesIncluded();
            String filesExcluded = arguments.getPackagesExcluded();
            packagesFilter = new IncludeExcludeFilter(filesIncluded, filesExcluded);
        }
        else{
            packagesFilter = createDependenciesFilter();
        }

        return packagesFilter;
    }

    public static IncludeExcludeFilter createDependenciesFilter(){
        // Passes null as the include side, so only the exclude pattern is set; this same filter is
        // the non-SCAN package filter.
        return new IncludeExcludeFilter(null, DEPENDENCIES_EXCLUDES);
    }
}
