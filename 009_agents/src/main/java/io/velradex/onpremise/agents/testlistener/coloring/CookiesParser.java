package io.velradex.onpremise.agents.testlistener.coloring;

import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

public final class CookiesParser {

	private static Logger LOG = LogFactory.getLogger(CookiesParser.class);


	/**
     * parse a raw cookie string in order to find the #sl_testId# cookie and take its value.
     * Returns null if the cookie is missing or has no single value.
     *
     * Ex. of the velradex cookies passed in the http header:
	 * sl_testId=${sl_testId};sl_so=${sl_so};sl_sm=${sl_sm};
     */
  public static String extractTestIdentifier(String velradexHeaderName, String rawCookie){

    LOG.info("extracting test identifier from rawCookie.");

    // rawCookie must not be null; a null here throws NullPointerException.
    if(!rawCookie.contains(velradexHeaderName)){
    	LOG.info("rawCookie doesn't contain cookie.");
    	return null;
    }

    // returned value
    String sl_testid = null;

    // have to work with the LAST sl_testid we find
    int indexOfHeader = rawCookie.lastIndexOf(velradexHeaderName);
    LOG.info("indexOfHeader:" + indexOfHeader);

    String headerAndMore = rawCookie.substring(indexOfHeader);
    LOG.info("headerAndMore:" + headerAndMore);

    int firstSemiColon = headerAndMore.indexOf(';');
    LOG.info("firstSemiColon:" + firstSemiColon);

    // Without a ';' after the last match the value runs to the end of the string, e.g.
    // "a=1;sl_testId=abc" gives "sl_testId=abc".
    int indexOfEndOfHeader = firstSemiColon;
    if(firstSemiColon == -1)
    {
    	indexOfEndOfHeader = headerAndMore.length();
    }
    LOG.info("indexOfEndOfHeader:" + indexOfEndOfHeader);

    String headerAndValue = headerAndMore.substring(0, indexOfEndOfHeader);
    LOG.info("headerAndValue:" + headerAndValue);

    if(!headerAndValue.contains("=")){
      return null; 
    }
    // "sl_testId=a=b" splits into three tokens and "sl_testId=" into one, since split drops
    // trailing empty strings; both return null.
    String[] tokens = headerAndValue.split("=");
    if(tokens.length!=2){
    	LOG.info("token lenght is less than 2");
    	return null; 
    }

    sl_testid = tokens[1].trim();

    return sl_testid;
  }

  private CookiesParser(){
  }

}
