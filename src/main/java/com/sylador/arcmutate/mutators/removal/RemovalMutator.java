package com.sylador.arcmutate.mutators.removal;

import com.sylador.arcmutate.mutators.MethodLocation;
import com.sylador.arcmutate.mutators.UnifiedType;
import com.sylador.arcmutate.mutators.removal.chained.RemoveChainedCallsMutator;

import java.util.HashSet;
import java.util.List;
import java.util.function.Predicate;

import org.pitest.mutationtest.engine.gregor.MethodInfo;
import org.pitest.mutationtest.engine.gregor.MethodMutatorFactoryWithInfo;
import org.pitest.mutationtest.engine.gregor.MutationContext;
import org.pitest.reloc.asm.MethodVisitor;

public interface RemovalMutator extends MethodMutatorFactoryWithInfo {

    List<MethodLocation> targets();

    default MethodVisitor create(MutationContext context, MethodInfo methodInfo, MethodVisitor methodVisitor) {
        // Copied into a HashSet on each create call; matching relies on MethodLocation's equals
        // and hashCode.
        HashSet<MethodLocation> targets = new HashSet<>(targets());
        // A call matches either an exact target or a target whose class is the UnifiedType.ANY
        // wildcard, so one entry covers that method on any owner that is its return type: only
        // there can the receiver stand for the call's value.
        Predicate<MethodLocation> mutate = ml -> {
            if (targets.contains(ml)) {
                return true;
            }
            // Check for equivalent with UnifiedType.ANY as type
            var any = ml.withClass(UnifiedType.ANY.asClass());
            return targets.contains(any) && RemoveChainedCallsMutator.returnTypeSameAsOwner(ml);
        };
        return new RemoveCallVisitor(context, methodVisitor, mutate, this);
    }

    default String getName() {
        return name();
    }

    default String getGloballyUniqueId() {
        return getClass().getName();
    }

    /**
     * Enums implementing this interface supply name() automatically.
     */
    String name();

    String url();
}
