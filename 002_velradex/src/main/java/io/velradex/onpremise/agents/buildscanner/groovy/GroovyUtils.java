/*
 * Renders a Groovy AST statement back into script text, and hashes that text with MD5. It also
 * maps closure class names to one logical name per enclosing class. The hash is taken from the
 * rendered, trimmed text, not from the original file bytes.
 */
package io.velradex.onpremise.agents.buildscanner.groovy;

import io.velradex.dependencies.groovy.inspect.swingui.AstNodeToScriptVisitor;

import io.velradex.onpremise.agents.commons.instrument.utils.GroovyNamingHelper;
import io.velradex.onpremise.agents.commons.instrument.utils.HashingUtils;

import java.io.StringWriter;

import io.velradex.dependencies.org.codehaus.groovy.ast.stmt.Statement;

public class GroovyUtils {

    public static final String CLOSURE_LOGICAL_PATH_SUFFIX = "$Closures";

    public static String getSourceCodeHash(Statement code) throws Exception {
        HashingUtils hasingUtils = new HashingUtils();
        String sourceCodeStr = getSourceCode(code);
        return hasingUtils.toMD5(sourceCodeStr);
    }

    public static String getSourceCode(Statement code){
        StringWriter stringWriter = new StringWriter();
        AstNodeToScriptVisitor astNodeToScriptVisitor = new AstNodeToScriptVisitor(stringWriter);
        code.visit(astNodeToScriptVisitor);
        // Trimming keeps leading or trailing whitespace in the rendered text from changing the
        // hash.
        String sourceCodeStr = stringWriter.toString().trim();
        return sourceCodeStr;
    }

    public static String  normalizeClosureClassName(String closureClassName){

        closureClassName = closureClassName.replace("/", ".");

        // Names that already end with the suffix come back unchanged, so normalizing twice gives
        // the same result.
        if (closureClassName.endsWith(CLOSURE_LOGICAL_PATH_SUFFIX )){
            return closureClassName;
        }else{
            return getClosureContainerClass(closureClassName) + CLOSURE_LOGICAL_PATH_SUFFIX;
        }
    }

    public static String getClosureContainerClass(String closureClassName) {
        // split reads the delimiter as a regular expression. Token 0 is the text before the first
        // match, or the whole name when nothing matches.
        String[] tokens = closureClassName.split(GroovyNamingHelper.CLASS_DELIMITER);
        return tokens[0];
    }
}
