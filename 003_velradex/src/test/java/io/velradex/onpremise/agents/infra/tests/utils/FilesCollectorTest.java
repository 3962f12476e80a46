/*
 * Tests FilesCollector's two suffix lookups, exact-case and ignore-case, against small directory
 * trees built under a JUnit TemporaryFolder. Each test first creates folders with newFolder, then
 * fills them through createFiles with file1, file2 and file3, with or without a .txt ending, and
 * finally counts what the collector returns. The recursive cases start from the root that holds
 * folder1 and folder2, so counts add up across both folders. The non-recursive cases expect that
 * files below the starting folder are not returned. The rule gives each test a fresh temporary
 * tree, which is why every test can reuse the same folder names.
 */
package io.velradex.onpremise.agents.infra.tests.utils;

import io.velradex.onpremise.agents.infra.utils.FilesCollector;
import io.velradex.onpremise.agents.infra.utils.PathUtils;
import io.velradex.onpremise.agents.java.agent.test.infra.junit.JUnitTestBase;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FilesCollectorTest extends JUnitTestBase{

  /**
   * A new temporary directory is made before each test and deleted after it; every name passed to
   * newFolder and newFile is resolved relative to it.
   */
  @Rule
  public TemporaryFolder tempFolder = new TemporaryFolder();

  private static final String ROOT_FOLDER = "root";
  private static final String FOLDER_1 = "folder1";
  private static final String FOLDER_2 = "folder2";

  private static final String FILE_1 = "file1";
  private static final String FILE_2 = "file2";
  private static final String FILE_3 = "file3";

  private static final String TXT_EXT = ".txt";

  @Test
  public void collectByExactMatch_nullFolder_returnsEmptyList() throws IOException {
    FilesCollector collector = new FilesCollector();

    // A null folder is expected to give an empty list rather than an exception.
    List<File> collected = collector.collectByExactMatchEnding(null, TXT_EXT, false);

    assertEmptyCollection(collected);
  }

  @Test
  public void collectByExactMatch_noMatchingFileNoRecursion_returnsEmptyList() throws IOException {
    final File folder = tempFolder.newFolder(ROOT_FOLDER);
    // Files are created without an extension, so none of file1, file2 or file3 ends with .txt.
    createFiles(ROOT_FOLDER, false);
    FilesCollector collector = new FilesCollector();

    List<File> collected = collector.collectByExactMatchEnding(folder.getAbsolutePath(), TXT_EXT, false);

    assertEmptyCollection(collected);
  }

  @Test
  public void collectByExactMatch_hasMatchingFilesNoRecursion_collectsAll() throws IOException {
    final File folder = tempFolder.newFolder(ROOT_FOLDER);
    createFiles(ROOT_FOLDER, true);
    FilesCollector collector = new FilesCollector();

    List<File> collected = collector.collectByExactMatchEnding(folder.getAbsolutePath(), TXT_EXT, false);

    // Three matches: file1.txt, file2.txt and file3.txt all sit directly in root.
    final int expectedSize = 3;
    assertCollectionSize(collected, expectedSize);
  }

  @Test
  public void collectByExactMatch_hasMatchingFilesInSubfoldersNoRecursion_returnsEmptyList() throws IOException {
    // The search starts at root/folder1, while the .txt files go one level deeper into
    // root/folder1/folder2, so without recursion nothing is found.
    final File folder = tempFolder.newFolder(ROOT_FOLDER, FOLDER_1);
    // The nested folder must exist before createFiles runs, because newFile creates only the file
    // and not its parent directories.
    tempFolder.newFolder(ROOT_FOLDER, FOLDER_1, FOLDER_2);
    createFiles(PathUtils.join(ROOT_FOLDER, FOLDER_1, FOLDER_2).toString(), true);
    FilesCollector collector = new FilesCollector();

    List<File> collected = collector.collectByExactMatchEnding(folder.getAbsolutePath(), TXT_EXT, false);

    assertEmptyCollection(collected);
  }

  @Test
  public void collectByExactMatch_matchExtensionHasMatchingFilesInSubfoldersUseRecursion_collectsAll() throws IOException {
    final File folder1 = tempFolder.newFolder(ROOT_FOLDER, FOLDER_1);
    tempFolder.newFolder(ROOT_FOLDER, FOLDER_2);

    createFiles(PathUtils.join(ROOT_FOLDER, FOLDER_1).toString(), true);
    createFiles(PathUtils.join(ROOT_FOLDER, FOLDER_2).toString(), true);

    FilesCollector collector = new FilesCollector();

    // The parent of root/folder1 is root, so the walk covers folder1 and folder2: three .txt files
    // in each gives 6.
    List<File> collected = collector.collectByExactMatchEnding(folder1.getParent(), TXT_EXT, true);

    final int expectedSize = 6;
    assertCollectionSize(collected, expectedSize);
  }

  @Test
  public void collectByExactMatch_matchFullNameHasMatchingFileInSubfoldersUseRecursion_collectsAll() throws IOException {
    final File folder1 = tempFolder.newFolder(ROOT_FOLDER, FOLDER_1);
    tempFolder.newFolder(ROOT_FOLDER, FOLDER_2);

    createFiles(PathUtils.join(ROOT_FOLDER, FOLDER_1).toString(), true);
    createFiles(PathUtils.join(ROOT_FOLDER, FOLDER_2).toString(), true);

    FilesCollector collector = new FilesCollector();

    // The whole name file1.txt is used as the ending, so exactly one file per folder matches: 2 in
    // total.
    List<File> collected = collector.collectByExactMatchEnding(folder1.getParent(), FILE_1+TXT_EXT, true);

    final int expectedSize = 2;
    assertCollectionSize(collected, expectedSize);
  }

  @Test
  public void collectByNoCaseMatch_noMatchingFileNoRecursion_returnsEmptyList() throws IOException {
    final File folder = tempFolder.newFolder(ROOT_FOLDER);
    createFiles(ROOT_FOLDER, false);
    FilesCollector collector = new FilesCollector();

    // Same setup as the exact-match case: files with no extension give no match even when case is
    // ignored.
    List<File> collected = collector.collectByIgnoreCaseMatchEnding(folder.getAbsolutePath(), TXT_EXT, false);

    assertEmptyCollection(collected);
  }

  @Test
  public void collectByNoCaseMatch_matchExtensionHasMatchingFilesInSubfoldersUseRecursion_collectsAll() throws IOException {
    final File folder1 = tempFolder.newFolder(ROOT_FOLDER, FOLDER_1);
    tempFolder.newFolder(ROOT_FOLDER, FOLDER_2);

    createFiles(PathUtils.join(ROOT_FOLDER, FOLDER_1).toString(), true);
    createFiles(PathUtils.join(ROOT_FOLDER, FOLDER_2).toString(), true);

    FilesCollector collector = new FilesCollector();

    // All names are lower case, so ignoring case finds the same 6 files that the exact match
    // finds.
    List<File> collected = collector.collectByIgnoreCaseMatchEnding(folder1.getParent(), TXT_EXT, true);

    final int expectedSize = 6;
    assertCollectionSize(collected, expectedSize);
  }

  @Test
  public void collectByNoCaseMatch_matchFullNameHasMatchingFileInSubfoldersUseRecursion_collectsAll() throws IOException {
    final File folder1 = tempFolder.newFolder(ROOT_FOLDER, FOLDER_1);
    tempFolder.newFolder(ROOT_FOLDER, FOLDER_2);

    createFiles(PathUtils.join(ROOT_FOLDER, FOLDER_1).toString(), true);
    createFiles(PathUtils.join(ROOT_FOLDER, FOLDER_2).toString(), true);

    FilesCollector collector = new FilesCollector();

    List<File> collected = collector.collectByIgnoreCaseMatchEnding(folder1.getParent(), FILE_1+TXT_EXT, true);

    final int expectedSize = 2;
    assertCollectionSize(collected, expectedSize);
  }

  /**
   * The folder is a path relative to the temporary root and must already have been created with
   * newFolder.
   */
  private void createFiles(String folder, boolean withExtension) {
    createFileInFolder(folder, FILE_1, withExtension);
    createFileInFolder(folder, FILE_2, withExtension);
    createFileInFolder(folder, FILE_3, withExtension);
  }

  private void createFileInFolder(String folder, String fileName , boolean withExtension) {
    try {
      // An empty extension leaves the bare names file1, file2 and file3.
      final String extension = withExtension ? TXT_EXT : "";
      tempFolder.newFile(folder + File.separator + fileName + extension);
    } catch (Exception e) {
      // A creation error is printed and not rethrown, so the test goes on with fewer files and
      // fails later on its count.
      e.printStackTrace();
    }
  }

  private void assertCollectionSize(List<File> collected, int expectedSize) {
    Assert.assertEquals("Wrong collection size", expectedSize, collected.size());
  }

  private void assertEmptyCollection(List<File> collected) {
    Assert.assertTrue("Empty collection is expected", collected.isEmpty());
  }

}
