/*
 * Walks a Groovy class AST and records each closure it meets under the line number where the
 * closure body starts, so callers can look a closure up by source line.
 */
package io.velradex.onpremise.agents.buildscanner.groovy;

import io.velradex.dependencies.org.codehaus.groovy.ast.ASTNode;
import io.velradex.dependencies.org.codehaus.groovy.ast.ClassCodeVisitorSupport;
import io.velradex.dependencies.org.codehaus.groovy.ast.expr.ClosureExpression;
import io.velradex.dependencies.org.codehaus.groovy.control.SourceUnit;
import io.velradex.dependencies.org.slf4j.Logger;
import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;

@Getter
public class ClosureVisitor extends ClassCodeVisitorSupport {
    private static Logger LOGGER = LogFactory.getLogger(ClosureVisitor.class);
    private Map<Integer, ClosureExpression> closureExpressions = new HashMap<>();

    @Override
    protected void addError(String msg, ASTNode expr) {
        LOGGER.warn("Got error: '%s', for expression: '%s'", msg, expr.getText());
    }

    @Override
    protected SourceUnit getSourceUnit() {
        return null;
    }

    @Override
    public void visitClosureExpression(ClosureExpression expression) {
        // A later closure whose body starts on the same line replaces the earlier entry. A nested
        // closure on its outer closure's line wins, because it is stored after the outer one.
        closureExpressions.put(expression.getCode().getLineNumber(), expression);
        expression.getCode().visit(this);
    }

    /**
     * Returns null when no recorded closure body starts on that line.
     */
    public ClosureExpression getClosureByLine(Integer line) {
        return closureExpressions.get(line);
    }
}
