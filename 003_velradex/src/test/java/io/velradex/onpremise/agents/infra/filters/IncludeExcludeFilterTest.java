/*
 * Checks IncludeExcludeFilter against fixed name lists. A data-driven test counts how many
 * class-file paths are accepted under several exclude patterns. Separate tests cover an
 * exclude-only setup, a starred include for a single path, and a combined include and exclude
 * case. Each test builds a filter, runs the names through filter, and compares the included and
 * excluded counts with expected values.
 */
package io.velradex.onpremise.agents.infra.filters;

import org.testng.Assert;
import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

/**
 * The filter class validates file type (java, class, package classes)
 */
public class IncludeExcludeFilterTest {

    private final String TEST_FOLDER_NAME  = "src/test/resources/IncludeExcludeTests/";


    /**
     * Tally of filter outcomes; checkAgainstFiles bumps exactly one counter per name, so included
     * plus excluded equals the number of names checked.
     */
    private class IncludedExcludedTestResult
    {
        public int included = 0;
        public int excluded = 0;

        public IncludedExcludedTestResult() {}
    }
    /**
     * Six archive names, two of which end in 'Exclude.jar' (the last one has a space before the
     * dash). Four start with 'goodprefix'. The exclude tests count on these splits.
     */
    private final String[] FILES_NAMES = new String[] { TEST_FOLDER_NAME + "badprefix--Exclude.jar",
                                                        TEST_FOLDER_NAME + "badprefixtest3.war",
                                                        TEST_FOLDER_NAME + "goodprefixtest2.war",
                                                        TEST_FOLDER_NAME + "goodprefixtest4.jar",
                                                        TEST_FOLDER_NAME + "goodprefixtest5.jar",
                                                        TEST_FOLDER_NAME + "goodprefixtest6 -Exclude.jar"};

    private static  final String TEST_PATH_A = "io/velradex/another/package/src/";
    private static  final String TEST_PATH_B = "io/velradex/some/package/tests/";

    /**
     * Three names under each path; four of the six contain 'irst' (reallyFirst, anotherFirst,
     * firstTest, anotherFirstTest), which the last data row relies on.
     */
    private static final String[] PATH_FILES_NAMES = new String[] { TEST_PATH_A + "reallyFirst.class",
            TEST_PATH_A +  "anotherFirst.class",
            TEST_PATH_A +  "second.class",
            TEST_PATH_B +  "firstTest.class",
            TEST_PATH_B +  "anotherFirstTest.class",
            TEST_PATH_B +  "secondTest.class"
             };


    @DataProvider(name = "testPathFilterData")
    public static Object[][] FilesFilterData() {

        return new Object[][]{
                { "*.java,*.class", "test-class", PATH_FILES_NAMES.length, 0 },
                { "*.java,*.class", "*class", 0, PATH_FILES_NAMES.length },
                { "*.java,*.class", "*class*", 0, PATH_FILES_NAMES.length },
                { "*.java,*.class", "io/velradex/*/package/*", 0, PATH_FILES_NAMES.length },
                { "*.java,*.class", TEST_PATH_A + "*irst*," + TEST_PATH_B + "*irst*", 2, PATH_FILES_NAMES.length -2 },
        };
    }

    @Test(dataProvider = "testPathFilterData")
    public void filesFilter_filterBy(String include,  String exclude, int expectedIncluded, int expectedExcluded)
    {
        IncludeExcludeFilter filesFilter = new IncludeExcludeFilter(include,exclude);

        IncludedExcludedTestResult result =  checkAgainstFiles(filesFilter);

        Assert.assertTrue(result.included == expectedIncluded);
        Assert.assertTrue(result.excluded == expectedExcluded);
      }

    private IncludedExcludedTestResult checkAgainstFiles(IncludeExcludeFilter filesFilter)
    {
        IncludedExcludedTestResult result = new IncludedExcludedTestResult();
        for (String fileName: PATH_FILES_NAMES)
        {
            // The two-argument overload is called here, while the other tests use the one-argument
            // form.
            if (filesFilter.filter(fileName,false)) {
                result.included ++;
            }
            else
            {
                result.excluded ++;
            }
        }
        return result;
    }

    @Test
    public void giveExcludedPattern() {

        String include = "";
        String exclude = "*Exclude.jar";

        IncludeExcludeFilter cf = new IncludeExcludeFilter(include, exclude);
        int included = 0;
        int excluded = 0;

        for (String fileName : FILES_NAMES)
            if (cf.filter(fileName))
                included += 1;
            else
                excluded += 1;

        // With an empty include string the test expects no name to be rejected by inclusion, so
        // only the two names ending in 'Exclude.jar' fail.
        int expectedIncluded = 4;
        int expectedExcluded = 2;

        Assert.assertEquals(included, expectedIncluded);
        Assert.assertEquals(excluded, expectedExcluded);
    }

    @Test
    public void filter_includedFileExactNameFilter_returnsTrue() {
        String fileName = "include.jar";
        String filePathName = "PATH/TO/" + fileName;
        // Exclude is null, and the leading star must let the include pattern match a name that has
        // a directory prefix in front of it.
        IncludeExcludeFilter filesFilter = new IncludeExcludeFilter("*" + fileName, null);

        Assert.assertTrue(filesFilter.filter(filePathName), filePathName + " should be valid");
    }

    /**
     * Disabled. It expects goodprefixtest2.war, goodprefixtest4.jar and goodprefixtest5.jar to
     * pass, and the two badprefix names and the goodprefix '-Exclude.jar' name to fail.
     */
    @Test(enabled = false)
    public void giveExcludedAndExcludePattern() {

        String include = "*goodprefix*";
        String exclude = "*Exclude.jar";

        IncludeExcludeFilter cf = new IncludeExcludeFilter(include, exclude);
        int included = 0;
        int excluded = 0;

        for (String fileName : FILES_NAMES)
            if (cf.filter(fileName))
                included += 1;
            else
                excluded += 1;

        int expectedIncluded = 3;
        int expectedExcluded = 3;

        Assert.assertEquals(included, expectedIncluded);
        Assert.assertEquals(excluded, expectedExcluded);
    }
}
