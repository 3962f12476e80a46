/*
 * Defines options for uploading report files: base and common options plus report files, report
 * folders, a hasMoreRequests value, and the report source and type. None is required, so the
 * command line alone does not force any file or folder to be given.
 */
package io.velradex.onpremise.agents.testlistener.cli.args;

import io.velradex.dependencies.org.apache.commons.cli.Option;
import io.velradex.dependencies.org.apache.commons.cli.Options;

public class UploadReportsOptions
{
	private Option reportFiles;
	private Option reportFilesFolders;
	private Option hasMoreRequests;
	private Option source;
	private Option type;
	
	public UploadReportsOptions() 
	{
		initReportFile();
		initReportFilesFolder();
		initHasMoreRequests();
		initSource();
		initType();
	}
	
	public Options getOptions()
	{
		Options options = new Options();
		
		BaseOptions baseModeOptions = new BaseOptions();
		baseModeOptions.addBaseOptions(options);
		
		CommonOptions commonModeOptions = new CommonOptions();
		commonModeOptions.addCommonOptions(options);
		
		options.addOption(reportFiles);
		options.addOption(reportFilesFolders);
		options.addOption(hasMoreRequests);
		options.addOption(source);
		options.addOption(type);

		
		return options;
	}
	
	private void initReportFile()
	{
		// Each occurrence carries one value. Repeating -reportFile gives several occurrences, and
		// Commons CLI's getOptionValues returns all of them.
		reportFiles = Option.builder("reportFile")
				.desc("Report files. This argument can be declared multiple times in order to upload multiple files.")
				.hasArg()
				.build();
	}
	
	private void initReportFilesFolder()
	{
		reportFilesFolders = Option.builder("reportFilesFolder")
				.desc("Folders that contains nothing but report files. All files in folder will be uploaded. This argument can be declared multiple times in order to upload multiple files from multiple folders.")
				.hasArg()
				.build();
	}	
	
	private void initHasMoreRequests()
	{
		// Takes a value rather than acting as a flag, so true or false must follow
		// -hasMoreRequests.
		hasMoreRequests = Option.builder("hasMoreRequests")
				.desc("By default 'true'. Set as 'false' in order to force this run to end the test execution after the upload (no more tests will run after this upload).")
				.hasArg()
				.build();
	}
	
	private void initSource()
	{
		// The defaults named in the source and type descriptions are not set here; absent options
		// just have no value.
		source = Option.builder("source")
				.desc("The reports provider. If not set, the default will be 'Junit xml report'")
				.hasArg()
				.build();
	}
	private void initType()
	{
		type = Option.builder("type")
				.desc("The report type. If not set, the default will be 'JunitReport'")
				.hasArg()
				.build();
	}
}
