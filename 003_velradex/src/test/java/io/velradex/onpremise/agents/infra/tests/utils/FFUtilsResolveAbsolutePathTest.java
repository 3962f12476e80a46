/*
 * Exercises FileAndFolderUtils.resolveAbsolutePath and expects relative, dot-prefixed and already
 * absolute inputs each to resolve to a path containing the working directory. Null must give null,
 * and empty must come back empty. The invalid-input case depends on OsDetector: on Windows, a path
 * with a second drive letter inside it must also give null.
 */
package io.velradex.onpremise.agents.infra.tests.utils;

import io.velradex.onpremise.agents.infra.env.DefaultDirs;
import io.velradex.onpremise.agents.infra.env.OsDetector;
import io.velradex.onpremise.agents.infra.utils.FileAndFolderUtils;

import org.testng.Assert;
import org.testng.annotations.Test;

@Test(groups = {"UnitTest"})
public class FFUtilsResolveAbsolutePathTest
{

    @Test
    public void resolveAsbsolutePathForValidInput_returnsAbsolutePath()
    {
        String expectedRoot = DefaultDirs.WORKING_DIR;
        String relativePath = "relativePath";
        // Backslash-separated relative paths; "." on its own and the working directory itself also
        // count as valid input.
        String[] validPathValues = {".\\java-build-agent", DefaultDirs.WORKING_DIR, ".\\" + relativePath, relativePath, relativePath + "\\" + relativePath + "more", "."};

        for (String inputPath : validPathValues)
        {
            String absolutePath = FileAndFolderUtils.resolveAbsolutePath(inputPath);
            Assert.assertTrue(absolutePath.contains(expectedRoot)
                    , String.format("resolved absolutePath='%s' does not contain an expected root='%s'", absolutePath, expectedRoot));
        }

    }

    @Test
    public void resolveAsbsolutePathForInvalidInput_returnsNull()
    {
        // The doubled drive letter is only malformed under Windows path rules, so other systems
        // check null alone.
        if (OsDetector.isWindows() == true)
        {
            String[] invalidPathValues = {null, "C:\\c:\\Users\\sample user\\Dev\\SL.OnPremise.Agents.Java\\java-build-agent"};

            for (String inputPath : invalidPathValues)
            {
                String absolutePath = FileAndFolderUtils.resolveAbsolutePath(inputPath);
                Assert.assertNull(absolutePath, "absolutePath is expected to be null");
            }
        }
        else
        {
            String absolutePath = FileAndFolderUtils.resolveAbsolutePath(null);
            Assert.assertNull(absolutePath, "absolutePath is expected to be null");
        }
    }

    @Test
    public void resolveAsbsolutePathForEmptyInput_returnsEmptyString()
    {
        // Empty input is expected back as an empty string, not as null or the working directory.
        String absolutePath = FileAndFolderUtils.resolveAbsolutePath("");
        Assert.assertTrue("".equals(absolutePath), "absolutePath is expected to remain an empty string");
    }

}
