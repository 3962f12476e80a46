package io.velradex.onpremise.agents.instrument.filters.custom;

import io.velradex.dependencies.com.fasterxml.jackson.annotation.JsonProperty;

import io.velradex.onpremise.agents.infra.json.JsonObjectMapper;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * This class describes customer rules for methods filtering. 
 * The methods filtering is done on class name and method signature. 
 * 
 * Method signature format is: [access] [return-type] [method-name]([param1 type], [param1 type]...[param n]) 
 * For example: private int myMethod(String, int, long) 
 */
@Data
@NoArgsConstructor
public class CustomMethodExcludeRules {

	/**
	 * The JSON key is "rules" while the field is groups, so renaming the field does not change the
	 * wire format.
	 */
	@JsonProperty("rules")
	private List<GroupRules> groups = new ArrayList<>();


	/**
	 * True when no group is present, even if a group itself has no class names or patterns.
	 */
	public boolean isEmpty() { 
		return groups.isEmpty();
	}

	
	/**
	 * GroupRules describes exclusion rules for methods signatures per class names.
	 * 
	 * classNames - class names that rules are related to. The format is java.lang.String, use dots to separate java packages.
	 * includesExact - inclusion rules described as exact string match for a method signature. 
	 * includesRegex - inclusion rules described as regular expressions for a method signature. 
	 * excludesExact - exclusion rules described as exact string match for a method signature. 
	 * excludesRegex - exclusion rules described as regular expressions for a method signature. 
	 *
	 */
	@Data
	@NoArgsConstructor
	public static class GroupRules {
		
		/**
		 * Any of these lists may be null, the JSON may omit them; use the has* checks rather than
		 * dereferencing.
		 */
		private List<String> classNames;
		private List<String> includesExact;
		private List<String> includesRegex;
		private List<String> excludesExact;
		private List<String> excludesRegex;
		
		
		public GroupRules(List<String> classNames, List<String> includesExact, List<String> includesRegex,
				List<String> excludesExact, List<String> excludesRegex) {
			this.classNames = classNames;
			this.includesExact = includesExact;
			this.includesRegex = includesRegex;
			this.excludesExact = excludesExact;
			this.excludesRegex = excludesRegex;
		}
		
		
		/**
		 * Creates the list lazily so a group built with null class names can still collect them.
		 */
		public void addClassName(String className) {
			if (classNames == null) {
				classNames = new ArrayList<>();
			}
			
			classNames.add(className);
		}
		
		public boolean hasClassNames() {
			return !isEmpty(classNames);
		}
		
		public boolean hasInclusions() {
			return !isEmpty(includesExact) || !isEmpty(includesRegex);
		}
		
		public boolean hasExclusions() {
			return !isEmpty(excludesExact) || !isEmpty(excludesRegex);
		}
		
		/**
		 * Null and empty are treated alike, so an omitted JSON list counts as having no rules.
		 */
		private boolean isEmpty(List<String> list) {
			return list == null || list.isEmpty();
		}
		
		/**
		 * Serializes the group as JSON for readable log output.
		 */
		@Override
		public String toString() {
			return JsonObjectMapper.toJson(this);
		}
	}
	
}
