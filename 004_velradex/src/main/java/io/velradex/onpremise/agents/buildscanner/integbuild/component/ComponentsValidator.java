/*
 * Checks each Component against two forms. An entry with a buildSessionId must have no app, branch
 * or build values. An entry without one must have all three non-empty. Each validate call starts a
 * fresh ValidationResult in a field, and the helper methods write their errors into that field.
 */
package io.velradex.onpremise.agents.buildscanner.integbuild.component;

import io.velradex.onpremise.agents.infra.configuration.validation.ValidationResult;
import io.velradex.onpremise.agents.infra.json.JsonObjectMapper;
import io.velradex.onpremise.agents.infra.utils.StringUtils;

import java.util.List;

public class ComponentsValidator 
{
    public static String APP_NAME_FIELD = "appName";
    public static String BRANCH_FIELD = "branch";
    public static String BUILD_FIELD = "build";
    
    private static String MISSING_DATA_ERR_FMT = "invalid component input:'%s' - a property '%s' should be defined";
    private static String EXTRA_DATA_ERR_FMT = "invalid component input:'%s', if buildSessionId is provided, none of app-branch-build combo should be given";
    
    private ValidationResult validationResult;
    
    public ValidationResult validate(List<Component> components){
        // The result is reset here, so errors from an earlier call do not carry over.
        this.validationResult = new ValidationResult();
        for (Component entry : components) {
           
            // A session-id entry fails if any one of appName, branch or build is set.
            if(entry.hasBuildSessionIdDefined() && !isComboEmpty(entry)){
                validationResult.addError( buildExtraFieldMsg(entry));
            }
            
            if(!entry.hasBuildSessionIdDefined()){
                // Each missing field adds its own error, so an entry with all three missing gets
                // three messages.
                validateTripple(entry);
            }
        }
        
        return validationResult;
    }
    
    public static String buildMissingFieldMsg(Component invalidComponent, String invalidField){
        return String.format(MISSING_DATA_ERR_FMT, JsonObjectMapper.toJson(invalidComponent), invalidField);
    }
    
    public static String buildExtraFieldMsg(Component invalidComponent){
        return String.format(EXTRA_DATA_ERR_FMT, JsonObjectMapper.toJson(invalidComponent));
    }
    
    /**
     * validate ignores the return value, and errors reach the caller only through
     * validationResult.
     */
    private boolean validateTripple(Component entry)
    {
        boolean invalid = false;
        if(!validateFieldDefined(APP_NAME_FIELD, entry.getAppName(), entry)){
            invalid = false;
        }
        
        if(validateFieldDefined(BRANCH_FIELD, entry.getBranch(), entry)){
            invalid = false;
        }
        
        if(validateFieldDefined(BUILD_FIELD, entry.getBuild(), entry)){
            invalid = false;
        }
        
        return invalid;
    }
    
    private boolean validateFieldDefined(String name, String value, Component entry){
        
        // A null value and an empty string are both treated as missing.
        if(StringUtils.isNullOrEmpty(value)){
            validationResult.addError(buildMissingFieldMsg(entry, name));
            return false;
        }
        
        return true;
    }
    
    private boolean isComboEmpty(Component entry)
    {
        // The combination counts as empty only when all three fields are null or empty.
        return  StringUtils.isNullOrEmpty(entry.getAppName()) &&
                StringUtils.isNullOrEmpty(entry.getBranch()) &&
                StringUtils.isNullOrEmpty(entry.getBuild());
    }
}
