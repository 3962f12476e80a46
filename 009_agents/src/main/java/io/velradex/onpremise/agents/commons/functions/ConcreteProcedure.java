/*
 * Runs every chained procedure in list order.
 */
package io.velradex.onpremise.agents.commons.functions;

class ConcreteProcedure extends Procedure
{
    @Override
    public void execute() {
        for (Procedure procedure : chainedFunctions) {
            procedure.execute();
        }

    }

}
