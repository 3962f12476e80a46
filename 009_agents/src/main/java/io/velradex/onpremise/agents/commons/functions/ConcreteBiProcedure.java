/*
 * Calls each chained procedure in list order with the same two arguments.
 */
package io.velradex.onpremise.agents.commons.functions;

class ConcreteBiProcedure<T1, T2> extends BiProcedure<T1, T2>
{

    @Override
    public void execute(T1 arg1, T2 arg2) {
        for (BiProcedure<T1, T2> procedure : chainedFunctions) {
            procedure.execute(arg1, arg2);

        }

    }
}
