/*
 * Defines three named mutator groups for the mutation engine by adding entries to the shared
 * registry map passed to register. Each group is built by gather from the map and a list of names.
 * EXTENDED collects the stream, predicate, parameter, overload, chained-call and reactive-return
 * mutators. EXTENDED_ALL reuses EXTENDED by name and adds field-write removal. EXTREME is separate
 * and holds the five extreme mutators.
 */
package com.sylador.arcmutate.mutators;

import com.sylador.arcmutate.mutators.extreme.ExtremeBooleanMutator;
import com.sylador.arcmutate.mutators.extreme.ExtremeEmptyMutator;
import com.sylador.arcmutate.mutators.extreme.ExtremeNullMutator;
import com.sylador.arcmutate.mutators.extreme.ExtremeVoidMutator;
import com.sylador.arcmutate.mutators.extreme.ExtremeZeroMutator;
import com.sylador.arcmutate.mutators.overloads.OneLessParamOverloadMutator;
import com.sylador.arcmutate.mutators.reactive.ReactiveReturnsMutator;
import com.sylador.arcmutate.mutators.removal.chained.RemoveChainedCallsMutator;
import com.sylador.arcmutate.mutators.removal.fields.RemoveFieldWriteMutator;
import com.sylador.arcmutate.mutators.removal.predicate.RemoveAndMutator;
import com.sylador.arcmutate.mutators.removal.predicate.RemoveNegationMutator;
import com.sylador.arcmutate.mutators.removal.predicate.RemoveOrMutator;
import com.sylador.arcmutate.mutators.removal.stream.RemoveDistinctMutator;
import com.sylador.arcmutate.mutators.removal.stream.RemoveFilterMutator;
import com.sylador.arcmutate.mutators.removal.stream.RemoveLimitMutator;
import com.sylador.arcmutate.mutators.removal.stream.RemoveSkipMutator;
import com.sylador.arcmutate.mutators.removal.stream.RemoveSortedMutator;
import com.sylador.arcmutate.mutators.removal.varargs.VarargsMutator;
import com.sylador.arcmutate.mutators.swap.parameters.ParamSwapMutator;
import com.sylador.arcmutate.mutators.swap.predicate.SwapAndMutator;
import com.sylador.arcmutate.mutators.swap.predicate.SwapOrMutator;
import com.sylador.arcmutate.mutators.swap.stream.SwapAllMatchMutator;

import java.util.List;
import java.util.Map;

import org.pitest.mutationtest.engine.gregor.MethodMutatorFactory;
import org.pitest.mutationtest.engine.gregor.config.MutatorGroup;

public class ExtendedGroups implements MutatorGroup {

    @Override
    public void register(Map<String, List<MethodMutatorFactory>> mutators) {
        // This entry is put before EXTENDED_ALL, because that group gathers the name "EXTENDED"
        // from the same map; if the order were swapped, that name would not yet be a key when
        // EXTENDED_ALL is built.
        mutators.put(
                "EXTENDED",
                gather(mutators,
                        ReactiveReturnsMutator.REACTIVE_RETURNS.getName(),
                        RemoveSkipMutator.REMOVE_SKIP.getName(),
                        RemoveSortedMutator.REMOVE_SORTED.getName(),
                        RemoveDistinctMutator.REMOVE_DISTINCT.getName(),
                        RemoveNegationMutator.REMOVE_NEGATION.getName(),
                        RemoveAndMutator.REMOVE_AND.getName(),
                        RemoveOrMutator.REMOVE_OR.getName(),
                        SwapAllMatchMutator.SWAP_ALL_MATCH.getName(),
                        SwapOrMutator.SWAP_PREDICATE_OR.getName(),
                        SwapAndMutator.SWAP_PREDICATE_AND.getName(),
                        ParamSwapMutator.SWAP_PARAMS.getName(),
                        RemoveLimitMutator.REMOVE_LIMIT.getName(),
                        RemoveFilterMutator.REMOVE_FILTER.getName(),
                        VarargsMutator.VARARGS.getName(),
                        OneLessParamOverloadMutator.ONE_LESS_PARAM.getName(),
                        RemoveChainedCallsMutator.CHAINED_CALLS.getName()
                ));

        // Gives EXTENDED_ALL everything in EXTENDED plus the field-write removal mutator, so that
        // mutator runs only when the broader group is chosen.
        mutators.put(
                "EXTENDED_ALL",
                gather(mutators,
                        "EXTENDED",
                        RemoveFieldWriteMutator.FIELD_WRITES.getName()
                ));

        // Has no dependency on the other two entries, so its place among the puts does not matter.
        mutators.put(
                "EXTREME",
                gather(mutators,
                        ExtremeNullMutator.EXTREME_NULL.getName(),
                        ExtremeVoidMutator.EXTREME_VOID.getName(),
                        ExtremeZeroMutator.EXTREME_ZERO.getName(),
                        ExtremeEmptyMutator.EXTREME_EMPTY.getName(),
                        ExtremeBooleanMutator.EXTREME_BOOLEAN.getName()
                ));
    }
}
