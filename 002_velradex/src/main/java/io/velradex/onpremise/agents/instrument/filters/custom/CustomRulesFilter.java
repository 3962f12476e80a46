package io.velradex.onpremise.agents.instrument.filters.custom;

import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.List;
import java.util.regex.Pattern;

import lombok.Data;

import io.velradex.dependencies.org.slf4j.Logger;

/**
 * This class is used to filter class methods based on customers rules. 
 * It receives CustomMethodExcludeRules (the rules set by customer) converts them into its own optimized structure 
 * And then serves isExcludedMethod(..) requests. 
 * For each request, it looks for relevant rules and checks if the method signature is excluded. 
 */
@Data
public class CustomRulesFilter {
    
    private static Logger LOG = LogFactory.getLogger(CustomRulesFilter.class);

    private CustomMethodExcludeRules customRules;
    private List<AggregatedGroupRules> aggregatedGroupRules;
    

	/**
	 * The raw rules are kept for isEmpty, while lookups use the aggregated form built once here.
	 */
	public CustomRulesFilter(CustomMethodExcludeRules customerRules) {
		this.customRules = customerRules;
		aggregatedGroupRules = CustomRulesProcessor.execute(customerRules);		
	}


	/**
	 * Includes win over excludes: a signature that matches both is not excluded. With no rules, or
	 * no group for the class, nothing is excluded.
	 */
	public boolean isExcludedMethod(String className, String methodSignature) {
		if(isEmpty()) {			
			return false;
		}
		
		AggregatedGroupRules groupRules = findClassRules(className);
		if(groupRules == null) {
			return false;
		}
		
		// handle includes regex - if there is a match in includes on this method signature then the method is included (not excluded). 
		if(isRegexMatch(groupRules.getIncludesRegex(), methodSignature)) {
			LOG.debug("method '{}.{}' matches includes regex - will NOT be excluded", className, methodSignature);
			return false;
		}
		
		// handle excludes regex - if there is a match in excludes on this method signature then the method is excluded.  
		if(isRegexMatch(groupRules.getExcludesRegex(), methodSignature)) {
			LOG.debug("method '{}.{}' will be excluded", className, methodSignature);						
			return true;
		}
				
		// Only the regex lists are consulted here, so exact-match rules take effect only as far as
		// the aggregated form carries them into the regexes.
		return false;
	}

	
	public boolean isEmpty() {
		return customRules == null || customRules.isEmpty(); 
	}

	
	/**
	 * Search class names in regex in order to find rules relevant to this class
	 */
	protected AggregatedGroupRules findClassRules(String className) {
		// The first matching group wins, so when class patterns overlap, list order decides which
		// group applies.
		for(AggregatedGroupRules group : aggregatedGroupRules) {
			if(isRegexMatch(group.getClassNamesRegex(), className)) {
				return group;
			}
		}
		
		return null;
	}

	
	/**
	 * Pattern.matches needs the whole value to match and recompiles the pattern on every call; a
	 * malformed pattern throws PatternSyntaxException.
	 */
	private boolean isRegexMatch(String pattern, String value) {
		return Pattern.matches(pattern, value);
	}

}
