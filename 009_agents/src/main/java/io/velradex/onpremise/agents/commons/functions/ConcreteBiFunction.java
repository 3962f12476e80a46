/*
 * Runs each chained function in order with the same arguments and returns the last result, or null
 * for an empty chain.
 */
package io.velradex.onpremise.agents.commons.functions;

class ConcreteBiFunction<T1, T2, R> extends BiFunction<T1, T2, R>
{

    @Override
    public R execute(T1 arg1, T2 arg2) {
        R result = null;
        for (BiFunction<T1, T2, R> function : chainedFunctions) {
            result = function.execute(arg1, arg2);
        }

        return result;
    }
}
