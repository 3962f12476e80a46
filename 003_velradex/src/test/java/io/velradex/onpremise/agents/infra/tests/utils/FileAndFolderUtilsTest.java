/*
 * Tests file helpers against a resource folder holding real-file1.txt and real-file2.txt. With
 * filtering on, getAndFilterNonexistentFiles is expected to remove missing paths from the list it
 * is given and return the removed ones; each case checks both sizes afterwards.
 * discoverFirstRealFolderOrFile is expected to climb from a path to its nearest existing file or
 * folder, or return null if there is none. getContainingFolder must contain the working directory.
 */
package io.velradex.onpremise.agents.infra.tests.utils;

import io.velradex.onpremise.agents.infra.env.DefaultDirs;
import io.velradex.onpremise.agents.infra.utils.FileAndFolderUtils;
import io.velradex.onpremise.agents.infra.utils.PathUtils;
import io.velradex.onpremise.agents.java.agent.test.infra.TestEnvCommons;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.testng.Assert;
import org.testng.annotations.Test;

@Test(groups = { "UnitTest" })
public class FileAndFolderUtilsTest {

    // The last folder name contains spaces, so every path built from it includes spaces.
    private static final String TESTS_FOLDER = PathUtils.join(
                TestEnvCommons.TEST_RESOURCES,
                "FileAndFolderUtilsTests",
                "UnitTest",
                "folder two files");

    @Test
    public void getAndFilterNonexistentFiles_give2FilesBothExist_shouldFilterNothing() {
        List<String> originalFiles = new ArrayList<>();
        originalFiles.add(PathUtils.join(TESTS_FOLDER, "real-file1.txt"));
        originalFiles.add(PathUtils.join(TESTS_FOLDER, "real-file2.txt"));

        final int expectedOriginalFilesSize = 2;
        final int expectedFilteredFilesSize = 0;
        performTest_getAndFilterNonexistentFiles(originalFiles, expectedOriginalFilesSize, expectedFilteredFilesSize);
    }

    // Three paths, two existing: afterwards the input list must hold 2 and the returned list 1, so
    // the missing entry is moved out of the list that was passed in.
    @Test
    public void getAndFilterNonexistentFiles_give3Files2Exist1Not_shouldFilter1File() {
        List<String> originalFiles = new ArrayList<>();
        originalFiles.add(PathUtils.join(TESTS_FOLDER, "real-file1.txt"));
        originalFiles.add(PathUtils.join(TESTS_FOLDER, "real-file2.txt"));
        originalFiles.add(PathUtils.join(TESTS_FOLDER, "not-exists.txt"));

        final int expectedOriginalFilesSize = 2;
        final int expectedFilteredFilesSize = 1;
        performTest_getAndFilterNonexistentFiles(originalFiles, expectedOriginalFilesSize, expectedFilteredFilesSize);
    }

    @Test
    public void getAndFilterNonexistentFiles_give2Files1Exists1Not_shouldFilter1File() {
        List<String> originalFiles = new ArrayList<>();
        originalFiles.add(PathUtils.join(TESTS_FOLDER, "real-file1.txt"));
        originalFiles.add(PathUtils.join(TESTS_FOLDER, "not-exists.txt"));

        final int expectedOriginalFilesSize = 1;
        final int expectedFilteredFilesSize = 1;
        performTest_getAndFilterNonexistentFiles(originalFiles, expectedOriginalFilesSize, expectedFilteredFilesSize);
    }

    // Neither path exists, so the input list must end empty and both paths come back.
    @Test
    public void getAndFilterNonexistentFiles_give2FilesBothNotExist_shouldFilterBoth() {
        List<String> originalFiles = new ArrayList<>();
        originalFiles.add(PathUtils.join(TESTS_FOLDER, "not-exists1.txt"));
        originalFiles.add(PathUtils.join(TESTS_FOLDER, "not-exists2.txt"));

        final int expectedOriginalFilesSize = 0;
        final int expectedFilteredFilesSize = 2;
        performTest_getAndFilterNonexistentFiles(originalFiles, expectedOriginalFilesSize, expectedFilteredFilesSize);
    }

    @Test
    public void discoverFirstRealFolder_giveFakeFileWithRealParent_shouldReturnParent() {
        // Five nonexistent levels below the real test folder; the search must climb past all of
        // them.
        String fakeWithRealParent = PathUtils.join(TESTS_FOLDER, "fake", "path", "to", "fake", "file.txt");
        File fileUnderTest = new File(fakeWithRealParent);
        String expectedPath = new File(TESTS_FOLDER).getAbsolutePath();

        performTest_discoverFirstRealFolder(fileUnderTest, expectedPath);
    }

    @Test
    public void discoverFirstRealFolder_giveFakeFileWithNoRealParent_shouldReturnNull() {
        // Relative path resolved against the working directory; the test relies on no folder named
        // fake existing there, so no real ancestor is found.
        String fakeWithoutRealParent = PathUtils.join("fake", "path", "to", "fake", "file.txt");
        File fileUnderTest = new File(fakeWithoutRealParent);
        File actual = FileAndFolderUtils.discoverFirstRealFolderOrFile(fileUnderTest);

        Assert.assertNull(actual);
    }

    @Test
    public void discoverFirstRealFolder_giveRealFile_shouldReturnTheFile() {
        // join with a single argument yields the folder itself, which exists, so it must be
        // returned as is.
        String realFile = PathUtils.join(TESTS_FOLDER);
        File fileUnderTest = new File(realFile);
        String expectedPath = new File(realFile).getAbsolutePath();

        performTest_discoverFirstRealFolder(fileUnderTest, expectedPath);
    }

    @Test
    public void getContainingFolder_resturnsDecodedPath() {
        String path = DefaultDirs.WORKING_DIR;

        // Only checks that the working directory appears somewhere in the returned folder path.
        String containingFolder = FileAndFolderUtils.getContainingFolder();

        Assert.assertTrue(containingFolder.contains(path));
    }

    private void performTest_discoverFirstRealFolder(File fileUnderTest, String expectedPath) {
        File actual = FileAndFolderUtils.discoverFirstRealFolderOrFile(fileUnderTest);

        // actual is used directly, so a null result stops the test with an exception rather than
        // the assertion message.
        String actualPath = actual.getAbsolutePath();
        Assert.assertEquals(expectedPath, actualPath, "The path to the real parent is not as expected.");
    }

    private void performTest_getAndFilterNonexistentFiles(List<String> originalFiles, int expectedOriginalFilesSize, int expectedFilteredFilesSize) {
        // Every caller shares this setting, so missing paths are always removed here.
        final boolean filterNonexistent = true;
        List<String> filteredFiles = FileAndFolderUtils.getAndFilterNonexistentFiles(originalFiles, filterNonexistent);

        int actualOriginalFilesSize = originalFiles.size();
        // assertSame compares the boxed ints; counts from 0 to 2 fall in Java's Integer cache, so
        // equal counts are the same object and pass.
        Assert.assertSame(actualOriginalFilesSize, expectedOriginalFilesSize, "Original files list size is not as expected");

        int actualFilteredFilesSize = filteredFiles.size();
        Assert.assertSame(actualFilteredFilesSize, expectedFilteredFilesSize, "Filtered files list size is not as expected");
    }
}
