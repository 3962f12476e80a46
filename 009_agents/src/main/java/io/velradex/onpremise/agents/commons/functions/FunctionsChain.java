/*
 * Lets one callback object stand for a list of callbacks. A plain instance has null
 * chainedFunctions, while a chain is the instance returned by createConcreteInstance, holding the
 * list its execute walks. add and remove build chains, and the static combine and remove treat
 * null as no function.
 */
package io.velradex.onpremise.agents.commons.functions;

import java.util.ArrayList;
import java.util.List;

public abstract class FunctionsChain<T extends FunctionsChain<T>>
{
    /**
     * Null on a single function; set only on instances built by add or remove.
     */
    List<T> chainedFunctions;

    /**
     * Nested chains are flattened, so adding chain [b,c] to a plain a gives [a,b,c].
     */
    public T add(T functionToAdd) {
        T combinedFunctionsChain = createConcreteInstance();
        List<T> localFunctionsChain = this.chainedFunctions;
        if (localFunctionsChain == null) {
            combinedFunctionsChain.chainedFunctions = new ArrayList<>();
            combinedFunctionsChain.chainedFunctions.add((T) this);
        } else {
            combinedFunctionsChain.chainedFunctions = localFunctionsChain;
        }

        if (functionToAdd.chainedFunctions != null) {
            for (T function : functionToAdd.chainedFunctions) {
                combinedFunctionsChain.chainedFunctions.add(function);
            }
        } else {
            combinedFunctionsChain.chainedFunctions.add(functionToAdd);
        }

        return combinedFunctionsChain;
    }

    /**
     * Edits a copy of the list. Removing a chain drops every occurrence of its members; a single
     * function loses its first equal match. One survivor comes back unwrapped, none gives null;
     * for example, [a,b,c] minus [a,b] yields c.
     */
    public T remove(T functionToRemove) {
        if (this.chainedFunctions == null) {
            if (functionToRemove == this) {
                return null;
            } else {
                return (T) this;
            }
        }

        List<T> chainedFunctionAfterRemove = (List<T>) ((ArrayList<T>) this.chainedFunctions).clone();
        if (functionToRemove.chainedFunctions != null) {
            chainedFunctionAfterRemove.removeAll(functionToRemove.chainedFunctions);
        } else {
            chainedFunctionAfterRemove.remove(functionToRemove);
        }

        if (chainedFunctionAfterRemove.size() == 1) {
            return (T) chainedFunctionAfterRemove.get(0);
        }

        if (chainedFunctionAfterRemove.size() == 0) {
            return null;
        }
        T concreteFunctionChain = createConcreteInstance();
        concreteFunctionChain.chainedFunctions = chainedFunctionAfterRemove;
        return concreteFunctionChain;
    }

    protected abstract T createConcreteInstance();

    /**
     * combine(null, f) returns f itself.
     */
    public static <T extends FunctionsChain<T>> T combine(T func1, T func2) {
        if (func1 == null) {
            return func2;
        }
        if (func2 == null) {
            return func1;
        }

        return func1.add(func2);
    }

    /**
     * Removing from null gives null; removing null changes nothing.
     */
    public static <T extends FunctionsChain<T>> T remove(T funcChainToRemoveFrom, T funcChainToRemove) {
        if (funcChainToRemoveFrom == null) {
            return null;
        }
        if (funcChainToRemove == null) {
            return funcChainToRemoveFrom;
        }

        return funcChainToRemoveFrom.remove(funcChainToRemove);
    }
}
