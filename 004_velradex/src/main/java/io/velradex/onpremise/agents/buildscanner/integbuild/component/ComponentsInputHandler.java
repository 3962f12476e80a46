/*
 * Collects Component entries from command-line values or from a JSON file, as described by
 * ComponentArguments, and then validates them. Every parse, read and validation problem is
 * gathered into one ValidationResult. processAndValidate runs fillDependencies and then validate.
 * components and validationResult are fields, so a second call appends to the entries and errors
 * from the first call.
 */
package io.velradex.onpremise.agents.buildscanner.integbuild.component;

import io.velradex.onpremise.agents.infra.configuration.validation.ValidationResult;
import io.velradex.onpremise.agents.infra.env.DefaultDirs;
import io.velradex.onpremise.agents.infra.json.JsonObjectMapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.Data;

@Data
public class ComponentsInputHandler 
{
    public static String INVALID_VALUE_ERR_FMT = "Invalid component input:'%s', expected format is AppName@Branch@Build or buildSessionId";
    public static String COMPONENTS_FILE_NOT_FOUND_FMT = "Components file wasn't found in the specified path: '%s'; working directory:'" + DefaultDirs.WORKING_DIR + "'";
    public static String NO_INPUT_ERR_FMT = "Components input was not provied";
    public static String INVALID_COMPONENTS_FILE_ERR_FMT = "Invalid components file '%s' - read error: '%s'";
    
    private ComponentArguments arguments;
    /**
     * When true, finding no components at all is an error and not an accepted empty result.
     */
    private boolean inputDemanded;
    
    private List<Component> components = new ArrayList<>();
    private ValidationResult validationResult = new ValidationResult();
    
    public ComponentsInputHandler(ComponentArguments dependenciesArguments, boolean inputDemanded) 
    {
        this.arguments = dependenciesArguments;
        this.inputDemanded = inputDemanded;
    }
    
    public ValidationResult processAndValidate()
    {
        // Filling must come first, because validate reads both the collected components and any
        // errors already recorded.
        fillDependencies();
        validate();
        
        return validationResult;
    }
    
    protected void fillDependencies()
    {
        // Values take precedence over a file. If neither is given, components stays empty.
        if(arguments.hasValuesInput()){
            parseValues();
        } else if(arguments.hasFileInput()){
            readComponentsFromFile();
        }
    }
    
    protected void validate()
    {
        // Parse or read errors stop validation here. This matters because an invalid value adds a
        // null entry, and ComponentsValidator would call methods on it.
        if(!validationResult.isValid()){
            return;
        }
        
        // An empty list is valid unless input was demanded.
        if(components.isEmpty()){
            if(inputDemanded){
                validationResult.addError(NO_INPUT_ERR_FMT);
            }
            return;
        }
        
        // Errors from ComponentsValidator are merged into this handler's result.
        validationResult.add(new ComponentsValidator().validate(components));
    }
    
    private void parseValues()
    {
        for (String val : arguments.getValues() ) 
        {
            Component component = parseInputValue(val);
            // The entry is null when parseInputValue rejected the value. The error recorded at the
            // same time makes validate skip the component checks.
            components.add(component);
        }
    }
    
    private void readComponentsFromFile(){
        File componentsFile = new File(arguments.getFileName());
        // A missing path or a directory is reported as not found, and no read is attempted.
        if(!componentsFile.exists() || componentsFile.isDirectory()){
            validationResult.addError(buildFileNotFoundMsg());
            return;
        }
        
        try{
            // The file must hold a JSON array of component objects. Any mapping exception becomes
            // an error that carries the exception message.
            Component[] comps = JsonObjectMapper.toObject(componentsFile, Component[].class);
            components.addAll(Arrays.asList(comps));
        }
        catch(Exception e){
            validationResult.addError( buildFileReadErrorMsg(e));
        }
    }
    
    public String buildFileNotFoundMsg(){
        return String.format(COMPONENTS_FILE_NOT_FOUND_FMT, arguments.getFileName());
    }
    
    public String buildFileReadErrorMsg(Exception e){
        return String.format(INVALID_COMPONENTS_FILE_ERR_FMT, arguments.getFileName(), e.getMessage());
    }
    
    @Deprecated
    public Component parseInputValue(final String value)
    {
        final String SEPARATOR = "@";
        
        // split drops trailing empty strings, which decides the token count. "app@main@" gives 2
        // tokens and is rejected. "app@@42" gives 3 tokens, with an empty branch that
        // ComponentsValidator later reports. "abc" gives 1 token and becomes a buildSessionId.
        String tokens[] = value.split(SEPARATOR);
        Component parsedData = null;
        switch(tokens.length)
        {
            case 1 : parsedData = new Component(value);
                     break;
                     
            case 3:  String appname = tokens[0];
                     String branch = tokens[1];
                     String build = tokens[2];
                     
                     parsedData = new Component(appname, branch, build);
                     break;
                     
            // The value matches neither form, so the method returns null and the error explains
            // why.
            default: validationResult.addError( String.format(INVALID_VALUE_ERR_FMT, value));
        }
       
        
        return parsedData;
    }
}
