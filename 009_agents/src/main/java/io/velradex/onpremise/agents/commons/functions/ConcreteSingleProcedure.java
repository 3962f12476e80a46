/*
 * Calls each chained procedure in order with the same argument.
 */
package io.velradex.onpremise.agents.commons.functions;

class ConcreteSingleProcedure<T> extends SingleProcedure<T>
{
    
    @Override
    public void execute(T arg) {
        for (SingleProcedure<T> procedure : chainedFunctions) {
            procedure.execute(arg);
        }
        
    }
}
