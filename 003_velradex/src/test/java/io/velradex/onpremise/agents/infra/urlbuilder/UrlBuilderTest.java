/*
 * Checks how UrlBuilder encodes path segments and query parameters when it joins them onto a host.
 * The cases show that each path segment is encoded on its own, so a slash inside a segment becomes
 * %2F instead of a separator. Spaces become %20 in paths but + in query keys and values.
 */
package io.velradex.onpremise.agents.infra.urlbuilder;

import io.velradex.onpremise.agents.java.agent.test.infra.junit.JUnitTestBase;

import org.junit.Assert;
import org.junit.Test;

public class UrlBuilderTest extends JUnitTestBase {
	
	@Test
	public void build_pathWithSpace_pathEncoded() {
		// Each withPath argument becomes one segment, the segments are joined by /, and spaces
		// become %20.
		String expectedUrl = "http://host.com/path%201/path%202%20longer";
		String actualUrl = new UrlBuilder().withHost("http://host.com").withPath("path 1", "path 2 longer").build();
		Assert.assertEquals(expectedUrl, actualUrl);
	}
	
	@Test
	public void build_pathWithSlashAndSpace_pathEncoded() {
		// Example: the segment path/1 yields path%2F1, so it stays a single segment.
		String expectedUrl = "http://host.com/path%2F1/path%202";
		String actualUrl = new UrlBuilder().withHost("http://host.com").withPath("path/1", "path 2").build();
		Assert.assertEquals(expectedUrl, actualUrl);
	}
	
	@Test
	public void build_queryParamHasNoSpecialChars_shouldNotEncode() {
		// Plain letters and digits pass through unencoded, and the query starts after ?.
		String expectedUrl = "http://host.com/path1/path2?branch=master";
		String actualUrl = new UrlBuilder().withHost("http://host.com").withPath("path1", "path2").withQueryParam("branch", "master").build();
		Assert.assertEquals(expectedUrl, actualUrl);
	}
	
	@Test
	public void build_pathAndQueryParamValueWithSlash_bothEncoded() {
		String expectedUrl = "http://host.com/path%2F1/path%2F2?branch=features%2FsomeFeature";
		String actualUrl = new UrlBuilder().withHost("http://host.com").withPath("path/1", "path/2").withQueryParam("branch", "features/someFeature").build();
		Assert.assertEquals(expectedUrl, actualUrl);
	}
	
	@Test
	public void build_queryParamKeyAndValueWithSlash_bothEncoded() {
		// Query keys are encoded as well as values.
		String expectedUrl = "http://host.com/path1/path2?some%2Fkey=some%2Fvalue";
		String actualUrl = new UrlBuilder().withHost("http://host.com").withPath("path1", "path2").withQueryParam("some/key", "some/value").build();
		Assert.assertEquals(expectedUrl, actualUrl);
	}
	
	@Test
	public void build_queryParamKeyAndValueWithSpace_bothEncoded() {
		// Query spaces become +, unlike the %20 used in paths.
		String expectedUrl = "http://host.com/path1/path2?some+key=some+value";
		String actualUrl = new UrlBuilder().withHost("http://host.com").withPath("path1", "path2").withQueryParam("some key", "some value").build();
		Assert.assertEquals(expectedUrl, actualUrl);
	}
	
}
