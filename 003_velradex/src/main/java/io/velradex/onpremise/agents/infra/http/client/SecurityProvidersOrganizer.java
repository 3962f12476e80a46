/*
 * Moves the JVM's SunEC security provider to the front of the provider list and can later put it
 * back. moveSunECProviderOnTop finds SunEC, keeps it and its 1-based position in two fields, then
 * reinserts it at position 1. restoreOriginalOrder reinserts it at the kept position and clears
 * both fields, so it only acts after a successful first call. Both public methods are synchronized
 * on the instance, and each step is written to both the console logger and the regular logger.
 */
package io.velradex.onpremise.agents.infra.http.client;

import io.velradex.onpremise.agents.infra.logging.ConsoleLogger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.security.Provider;
import java.security.Security;

import io.velradex.dependencies.org.slf4j.Logger;

public class SecurityProvidersOrganizer {

	private static Logger LOG = LogFactory.getLogger(SecurityProvidersOrganizer.class);
	private static ConsoleLogger CONSOLE_LOG = LogFactory.createConsoleLogger();
	
	private static final String SUN_EC_PROVIDER = "SunEC";	
	private static final String PROVIDERS_REORDER_MESSAGE = "'" + SUN_EC_PROVIDER + "' security provider was moved to location "; 
	private static final String SUN_EC_PROVIDER_NOTFOUND_MESSAGE = "'" + SUN_EC_PROVIDER + "' security provider was not found"; 	
	
	/**
	 * -1 means no position is kept; otherwise it holds the loop counter, for example 3 when SunEC
	 * is third in the list.
	 */
	private int sunECOrigLocation = -1;
	private Provider sunEC = null;

	public synchronized void moveSunECProviderOnTop() {
		logProviders("Existing security providers: ");
		
		// Find SunEC and remember its original 1-based position
		int count = 1;
		for (Provider p : Security.getProviders()) {
			if (SUN_EC_PROVIDER.equals(p.getName())) {
				this.sunEC = p;
				this.sunECOrigLocation = count;
				break;
			}
			count++;
		}

		if (this.sunEC != null) {
			moveSunECProvider(1);
		}
		else {
			logMessage(SUN_EC_PROVIDER_NOTFOUND_MESSAGE);
		}
	}	
	public synchronized void restoreOriginalOrder() {
		// Stays -1 when SunEC was not found or the order was already restored, so repeated calls
		// do nothing.
		if (this.sunECOrigLocation != -1) {
			moveSunECProvider(this.sunECOrigLocation);
			this.sunECOrigLocation = -1;
			this.sunEC = null;
		}
	}
	
	// ****************************************************************************************
	
	protected void moveSunECProvider(int toLocation) {
		// Precondition: sunEC is non-null. It is removed by name first because
		// Security.insertProviderAt does not add a provider that is already installed. For
		// example, moving from 3 to 1 shifts the old first and second providers to 2 and 3, and
		// restoring inserts it back at 3.
		Security.removeProvider(this.sunEC.getName());
		Security.insertProviderAt(this.sunEC, toLocation);
		logMessage(PROVIDERS_REORDER_MESSAGE + toLocation);
	}

	private void logProviders(String title) {
		// Create the message
		StringBuilder builder = new StringBuilder(title);
		int count = 1;
		for (Provider p : Security.getProviders()) {
			builder.append(String.format("[%d]-'%s'; ", count++, p.getName()));
		}
		String providersToString = builder.toString();
		
		logMessage(providersToString);
	}


	private void logMessage(String msg) {
		CONSOLE_LOG.info(msg);
		LOG.info(msg);
	}
}
