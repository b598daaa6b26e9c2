/*
 * Builds the mutations for one method of a mutated class. Pitest's AbstractInsnMutator calls
 * getMutations and mutates each instruction whose opcode is a key of the returned map. The map can
 * hold only ARETURN, mapped to a ReturnReplacement built from the first Replacement for the
 * REACTIVE mutator whose type equals the type parsed from the method's descriptor. When nothing
 * matches, the empty map gives the method no mutants.
 */
package com.sylador.arcmutate.mutators.reactive;

import com.sylador.arcmutate.mutators.Mutator;
import com.sylador.arcmutate.mutators.UnifiedType;
import com.sylador.arcmutate.mutators.bytecode.Replacement;

import java.util.Map;

import org.pitest.mutationtest.engine.gregor.AbstractInsnMutator;
import org.pitest.mutationtest.engine.gregor.MethodInfo;
import org.pitest.mutationtest.engine.gregor.MethodMutatorFactory;
import org.pitest.mutationtest.engine.gregor.MutationContext;
import org.pitest.mutationtest.engine.gregor.ZeroOperandMutation;
import org.pitest.reloc.asm.MethodVisitor;
import org.pitest.reloc.asm.Opcodes;

/**
 * Replaces each ARETURN of a method returning a reactive type with a return of that type's empty
 * value. Other methods get no mutants.
 */
class ReactiveReturnMethodVisitor extends AbstractInsnMutator {

    ReactiveReturnMethodVisitor(MethodMutatorFactory factory, MethodInfo methodInfo, MutationContext context,
            MethodVisitor mv) {
        super(factory, methodInfo, context, mv);
    }

    @Override
    protected Map<Integer, ZeroOperandMutation> getMutations() {
        // The type is parsed from the descriptor of the method being visited, then compared by
        // equals with each replacement's type.
        UnifiedType returnType = UnifiedType.parseMethodDescriptor(methodInfo().getMethodDescriptor());
        // findFirst lets the earliest matching replacement win when several share a type. The
        // explicit type witness on map keeps the Optional typed as the Map interface, so
        // orElse(Map.of()) fits it.
        return Replacement.replacementsFor(Mutator.REACTIVE).stream()
                .filter(r -> r.type().equals(returnType))
                .findFirst()
                .<Map<Integer, ZeroOperandMutation>>map(r -> Map.of(Opcodes.ARETURN, new ReturnReplacement(r)))
                .orElse(Map.of());
    }
}
