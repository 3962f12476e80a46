/*
 * Tests FileNameUtils in three ways. It normalizes names to carry .txt, splits a name into base
 * and extension, and matches a path's last segment against a requested name given with or without
 * the extension. The null-input tests expect the call to throw, and they confirm the result
 * variable was never assigned.
 */
package io.velradex.onpremise.agents.infra.tests.utils;

import io.velradex.onpremise.agents.infra.utils.FileNameUtils;

import org.testng.Assert;
import org.testng.annotations.Test;

@Test(groups = { "UnitTest" })
public class FileNameUtilsTest {

    // Mixes bare and already-suffixed names; the checks need only .txt and the original text to
    // appear in the result, not an exact match.
    private String DEFAULT_FILE_NAMES[] = new String[] {
            "buildSessionId",
            "buildSessionId.txt",
            "sltoken",
            "sltoken.txt"};



    @Test
    public void normalizeFileName_shouldReturnNameWithExtention(){
        for(String s:DEFAULT_FILE_NAMES)
            testNormalize(s);
    }

    private void testNormalize(String value){
        String result = FileNameUtils.normalizeFileName(value,".txt");
        Assert.assertNotNull(result);
        Assert.assertTrue(result.indexOf(".txt") != -1, "Normalized value without extention:" + result);
        Assert.assertTrue(result.indexOf(value) != -1, "Normalized value has no initial value inside:" + result);
    }

    @Test
    public void resolveFilenameWithoutExtension_validFileAndExtension_shouldReturnFilename(){
        String file = "file.txt";
        String expected = "file";
        // Any exception is reported through Assert.fail instead of as an error.
        try
        {
            String actual = FileNameUtils.resolveFilenameWithoutExtension(file,".txt");
            Assert.assertEquals(actual,expected);
        } catch (Exception e)
        {
            Assert.fail("Should not get an Error");
        }
    }

    @Test
    public void resolveFilenameWithoutExtension_nullInput_shouldReturnEmptyString(){
        String actual = null;
        // actual stays null when the call throws; Assert.fail throws AssertionError, which is not
        // an Exception, so if no exception occurs it escapes the catch and fails the test.
        try
        {
            actual = FileNameUtils.resolveFilenameWithoutExtension(null,".txt");
            Assert.fail("Should not return value. should throw");
        } catch (Exception e)
        {
            Assert.assertEquals(actual,null);
        }
    }

    @Test
    public void resolveFileExtension_validFileAndExtension_shouldReturnFilename(){
        String file = "file.txt";
        String expected = ".txt";
        try
        {
            String actual = FileNameUtils.resolveFileExtension(file,".txt");
            Assert.assertEquals(actual,expected);
        } catch (Exception e)
        {
            Assert.fail("Should not get an Error");
        }
    }

    @Test
    public void resolveFileExtension_nullInput_shouldReturnEmptyString(){
        String actual = null;
        try
        {
            actual = FileNameUtils.resolveFileExtension(null,".txt");
            Assert.fail("Should not return value. should throw");
        } catch (Exception e)
        {
            Assert.assertEquals(actual,null);
        }
    }

    @Test
    public void matchRequestName_validNames_shouldReturnTrue(){
        // Names follow a directory prefix, so matching must consider only the last path segment.
        String fakePath = "aaa/bbb/";
        String[] validNames = new String[] {
                "buildSessionId",
                "buildSessionId.txt",
                "sltoken.txt"};
        for(String s:validNames)
            Assert.assertTrue(FileNameUtils.matchRequestedName(fakePath + s,s, ".txt"),"File name matching is expected");
    }

    @Test
    public void matchRequestName_invalidNames_shouldReturnFalse(){
        String fakePath = "aaa/bbb/";
        // Both names contain the requested name apart from letter case, yet must not match, so
        // matching is not a loose substring test.
        String[] invalidNames = new String[] {
                "ScanModeExecutor$BuildSessionIdHelper.class",
                "BuildSessionIdHelper"};
        for(String s:invalidNames)
            Assert.assertFalse(FileNameUtils.matchRequestedName(fakePath + s
                    ,"buildSessionId", ".txt"),"File name matching is expected");
    }




}
