/*
 * Static helpers that render a Groovy AST statement back to script text, hash that text, and map
 * closure class names to a logical per-container name ending in $Closures.
 */
package io.velradex.onpremise.agents.buildscanner.groovy;

import io.velradex.dependencies.groovy.inspect.swingui.AstNodeToScriptVisitor;
import io.velradex.dependencies.org.codehaus.groovy.ast.stmt.Statement;
import io.velradex.onpremise.agents.commons.instrument.utils.GroovyNamingHelper;
import io.velradex.onpremise.agents.commons.instrument.utils.HashingUtils;

import java.io.StringWriter;

public class GroovyUtils {
    public static final String CLOSURE_LOGICAL_PATH_SUFFIX = "$Closures";

    public static String getSourceCodeHash(Statement code) throws Exception {
        // The MD5 is taken over text rendered from the AST rather than over the raw file, so it
        // follows what AstNodeToScriptVisitor prints.
        return new HashingUtils().toMD5(getSourceCode(code));
    }

    public static String getSourceCode(Statement code) {
        StringWriter stringWriter = new StringWriter();
        AstNodeToScriptVisitor astNodeToScriptVisitor = new AstNodeToScriptVisitor(stringWriter);
        code.visit(astNodeToScriptVisitor);

        return stringWriter.toString().trim();
    }

    public static String normalizeClosureClassName(String closureClassName) {
        closureClassName = closureClassName.replace("/", ".");
        if (closureClassName.endsWith(CLOSURE_LOGICAL_PATH_SUFFIX)) {
            return closureClassName;
        }

        // Example: "com/x/Foo$Closures" comes back as "com.x.Foo$Closures". Any other name keeps
        // only the part before the first CLASS_DELIMITER match and then gets the suffix, so
        // repeated calls give a stable result.
        return getClosureContainerClass(closureClassName) + CLOSURE_LOGICAL_PATH_SUFFIX;
    }

    public static String getClosureContainerClass(String closureClassName) {
        String[] tokens = closureClassName.split(GroovyNamingHelper.CLASS_DELIMITER);
        return tokens[0];
    }
}
