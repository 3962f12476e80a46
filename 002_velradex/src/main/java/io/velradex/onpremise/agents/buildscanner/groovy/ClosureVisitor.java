/*
 * Walks a Groovy class AST and records each closure it reaches, keyed by the line number of the
 * closure's code block, so a closure can later be looked up by source line.
 */
package io.velradex.onpremise.agents.buildscanner.groovy;

import io.velradex.onpremise.agents.infra.logging.LogFactory;

import java.util.HashMap;
import java.util.Map;

import lombok.Getter;

import io.velradex.dependencies.org.codehaus.groovy.ast.ASTNode;
import io.velradex.dependencies.org.codehaus.groovy.ast.ClassCodeVisitorSupport;
import io.velradex.dependencies.org.codehaus.groovy.ast.expr.ClosureExpression;
import io.velradex.dependencies.org.codehaus.groovy.control.SourceUnit;
import io.velradex.dependencies.org.slf4j.Logger;

@Getter
public class ClosureVisitor extends ClassCodeVisitorSupport {
    private static Logger LOGGER = LogFactory.getLogger(ClosureVisitor.class);

    private Map<Integer, ClosureExpression> closureExpressions;

    public ClosureVisitor() {
        closureExpressions = new HashMap<>();
    }

    @Override
    public void addError(String msg, ASTNode expr) {
        LOGGER.warn("Got error: '%s', for expression: '%s'", msg, expr.getText());
    }

    @Override
    protected SourceUnit getSourceUnit() {
        return null;
    }

    @Override
    public void visitClosureExpression(ClosureExpression expression) {
        // A second closure whose body starts on the same line replaces the first in the map.
        closureExpressions.put(expression.getCode().getLineNumber(), expression);

        // Visiting the body afterwards finds closures nested inside this one.
        expression.getCode().visit(this);
    }

    public ClosureExpression getClosureByLine(Integer line) {
        return closureExpressions.get(line);
    }
}
