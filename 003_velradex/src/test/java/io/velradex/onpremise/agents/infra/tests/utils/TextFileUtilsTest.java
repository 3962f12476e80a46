/*
 * TestNG unit tests for TextFileUtils reading and writing text files. Read tests use fixture files
 * in the resources folder, and write tests work only inside its playground subfolder. The
 * playground is checked before the test run and emptied before every test method, so no test sees
 * files left by another. Override and append tests first copy the withContent.txt fixture into the
 * playground and then write to that copy.
 */
package io.velradex.onpremise.agents.infra.tests.utils;

import io.velradex.onpremise.agents.infra.utils.FileAndFolderUtils;
import io.velradex.onpremise.agents.infra.utils.PathUtils;
import io.velradex.onpremise.agents.infra.utils.TextFileUtils;
import io.velradex.onpremise.agents.java.agent.test.infra.TestEnvCommons;

import java.io.File;
import java.io.IOException;

import org.testng.Assert;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.BeforeTest;
import org.testng.annotations.Test;

@Test(groups = {"UnitTest", "TextFileUtils"})
public class TextFileUtilsTest {

	// Fixture folder that the tests read from but never write into; withContent.txt here is
	// expected to hold exactly "content".
	private static final String TEXT_FILE_UTILS_FOLDER = PathUtils.join(TestEnvCommons.TEST_RESOURCES, "TextFileUtils");
	// The only folder the tests write into. It is wiped before each method, so nothing in it
	// outlives a test.
	private static final String TESTS_PLAYGROUND_FOLDER = PathUtils.join(TEXT_FILE_UTILS_FOLDER, "playground");

	@BeforeTest
	public void verifyPlaygroundExists() throws IOException {
		// Runs ahead of the per-method setup, so the playground is checked before beforeMethod
		// first clears it.
		FileAndFolderUtils.verifyFolderExists(TESTS_PLAYGROUND_FOLDER);
	}

	@BeforeMethod
	public void beforeMethod() throws IOException {
		// Emptying the playground here means newFile.txt from one test cannot make
		// writeToFile_fileNotExist see an existing file.
		clearPlaygroundFolder();
	}

	// Public and unannotated, but it is still reached through beforeMethod before every test.
	public void clearPlaygroundFolder() throws IOException {
		File testFolder = new File(TESTS_PLAYGROUND_FOLDER);

		// delete previous created files/folders (inside the tests-playground folder)
		FileAndFolderUtils.clearDirectory(testFolder);
	}

	@Test
	public void getContent_shouldMatchContentInFile() throws Exception {
		String fileWithContentPath = PathUtils.join(TEXT_FILE_UTILS_FOLDER, "withContent.txt");

		String actualContent = TextFileUtils.getContent(fileWithContentPath);

		String expectedContent = "content";
		Assert.assertEquals(actualContent, expectedContent, "The content in the file is not as expected.");
	}

	@Test
	public void getContent_contentWithLineBreak_lineBreakIsTrimmed() throws Exception {
		String fileWithContentPath = PathUtils.join(TEXT_FILE_UTILS_FOLDER, "withContentBreakLine.txt");

		String actualContent = TextFileUtils.getContent(fileWithContentPath);

		// NOTE: A line break ('\n') at the end of file should be removed by 'TextFileUtils.getContent' method!
		String expectedContent = "content";
		Assert.assertEquals(actualContent, expectedContent, "The content in the file is not as expected.");
	}

	@Test
	public void writeToFile_fileNotExist_shouldCreateFileWithContent() throws IOException {
		String newFilePath = PathUtils.join(TESTS_PLAYGROUND_FOLDER, "newFile.txt");
		String expectedContent = "expected-content";

		// The two-argument overload is used here and in the override test.
		TextFileUtils.writeToFile(newFilePath, expectedContent);

		File newCreatedFile = new File(newFilePath);
		// Existence is asserted apart from content, so a failure shows whether the file was never
		// created or was created with the wrong text.
		Assert.assertTrue(newCreatedFile.exists(), "Failed to create new file.");

		String newCreatedFileContent = TextFileUtils.getContent(newFilePath);
		Assert.assertEquals(newCreatedFileContent, expectedContent, "The content in the created file is not as expected.");
	}

	@Test
	public void writeToFile_fileExist_withOverrideFlag_shouldOverrideContent() throws IOException {
		// Writes go to a copy, so the fixture in the resources folder keeps its original text for
		// the read tests.
		copyFileWithContentToPlayground();

		String pathToFile = PathUtils.join(TESTS_PLAYGROUND_FOLDER, "withContent.txt");
		String expectedContent = "This content overrides old content";

		// The two-argument overload overrides an existing file
		TextFileUtils.writeToFile(pathToFile, expectedContent);

		String fileContent = TextFileUtils.getContent(pathToFile);
		Assert.assertEquals(fileContent, expectedContent, "The content in the file is not as expected.");
	}

	@Test
	public void writeToFile_fileExist_withOverrideFlagOff_shouldAppendContent() throws IOException {
		copyFileWithContentToPlayground();

		String pathToFile = PathUtils.join(TESTS_PLAYGROUND_FOLDER, "withContent.txt");
		String appendedContent = " This content is appended to old content";
		// Passing false to the three-argument overload selects append instead of override.
		boolean DONT_OVERRIDE_CONTENT = false;

		TextFileUtils.writeToFile(pathToFile, appendedContent, DONT_OVERRIDE_CONTENT);

		// Worked case: "content" plus " This content is appended to old content" gives "content
		// This content is appended to old content". The leading space in appendedContent is the
		// separator.
		String expectedContent = "content" + appendedContent;
		String fileContent = TextFileUtils.getContent(pathToFile);
		Assert.assertEquals(fileContent, expectedContent, "The content in the file is not as expected.");
	}

	private void copyFileWithContentToPlayground() throws IOException {
		String srcFileWithContent = PathUtils.join(TEXT_FILE_UTILS_FOLDER, "withContent.txt");
		String destFileWithContent = PathUtils.join(TESTS_PLAYGROUND_FOLDER, "withContent.txt");
		FileAndFolderUtils.copyFile(srcFileWithContent, destFileWithContent);
	}

	@Test
	public void writeToFile_giveNullAsContent_shouldThrowNullException() throws IOException {
		String newFilePath = PathUtils.join(TESTS_PLAYGROUND_FOLDER, "newFile.txt");

		try {
			String nullContent = null;
			// Returning from the catch block passes the test. Assert.fail is reached only if no
			// NullPointerException is thrown, and its AssertionError is not caught here.
			TextFileUtils.writeToFile(newFilePath, nullContent);
		} catch (NullPointerException nullPointerException) {
			return;
		}

		Assert.fail("NullPointerException should be thrown when providing 'null' as content.");
	}

	@Test
	public void writeToFile_giveNullAsPath_shouldThrowNullException() throws IOException {
		String nullFilePath = null;
		try {
			// The content is non-null, so only the null path can cause the expected
			// NullPointerException.
			TextFileUtils.writeToFile(nullFilePath, "");
		} catch (NullPointerException nullPointerException) {
			return;
		}

		Assert.fail("NullPointerException should be thrown when providing 'null' as path.");
	}
}
