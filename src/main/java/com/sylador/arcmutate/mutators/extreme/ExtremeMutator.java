/*
 * Shared contract for mutators that replace a whole method body. create skips constructors,
 * abstract methods and synthetic methods, then asks pickVisitor for a RemovalVisitor chosen by
 * return type. It registers one mutation per method and returns that visitor only when the context
 * selects it. Implementations supply mutator(), which gives the name and keys the replacement
 * table, and either keep the default lookup or override one of the two pickVisitor forms.
 */
package com.sylador.arcmutate.mutators.extreme;

import com.sylador.arcmutate.mutators.Mutator;
import com.sylador.arcmutate.mutators.UnifiedType;
import com.sylador.arcmutate.mutators.bytecode.Replacement;

import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.pitest.classinfo.ClassName;
import org.pitest.mutationtest.engine.Location;
import org.pitest.mutationtest.engine.MutationIdentifier;
import org.pitest.mutationtest.engine.gregor.MethodInfo;
import org.pitest.mutationtest.engine.gregor.MethodMutatorFactoryWithInfo;
import org.pitest.mutationtest.engine.gregor.MutationContext;
import org.pitest.reloc.asm.MethodVisitor;
import org.pitest.reloc.asm.Opcodes;

public interface ExtremeMutator extends MethodMutatorFactoryWithInfo {

    Mutator mutator();

    /**
     * Checks a mutator by loading its class name; an unknown name returns false instead of
     * throwing.
     */
    static boolean isExtreme(String mutator) {
        try {
            var m = Class.forName(mutator);
            return ExtremeMutator.class.isAssignableFrom(m);
        } catch (ClassNotFoundException ex) {
            return false;
        }
    }

    @Override
    default String getGloballyUniqueId() {
        return getClass().getName();
    }

    @Override
    default String getName() {
        return mutator().name();
    }

    @Override
    default MethodVisitor create(MutationContext context, MethodInfo methodInfo, MethodVisitor methodVisitor) {

        // Constructors, bodiless abstract methods and synthetic methods pass through unchanged.
        if (methodInfo.isConstructor()
                || (methodInfo.getAccess() & Opcodes.ACC_ABSTRACT) != 0
                || methodInfo.isSynthetic()) {
            return methodVisitor;
        }

        var mutateWith = pickVisitor(methodInfo.getMethodDescriptor(), methodVisitor);
        if (mutateWith != null) {

            ClassName clazz = ClassName.fromString(context.getClassInfo().getName());

            Location loc = Location.location(clazz, methodInfo.getName(), methodInfo.getMethodDescriptor());
            // The index is fixed at 1 because this mutator makes at most one mutation per method.
            MutationIdentifier id = new MutationIdentifier(loc, 1, getGloballyUniqueId());

            // Registration comes before shouldMutate, so the mutation is recorded even when this
            // run does not apply it.
            context.registerMutation(id, "Removed body of " + methodInfo.getName() + mutateWith.describe());

            if (context.shouldMutate(id)) {
                return mutateWith;
            }
        }
        return methodVisitor;
    }

    /**
     * Indexes the replacements by type; toMap throws if two share a type. The map is rebuilt on
     * every call.
     */
    default Map<UnifiedType, Replacement> replacements() {
        return Replacement.replacementsFor(mutator()).stream().collect(Collectors.toMap(Replacement::type, Function.identity()));
    }

    default RemovalVisitor pickVisitor(String methodDesc, MethodVisitor mv) {
        var returnType = UnifiedType.parseMethodDescriptor(methodDesc);
        return pickVisitor(returnType, mv);
    }

    default RemovalVisitor pickVisitor(UnifiedType returnType, MethodVisitor mv) {
        var replacement = replacements().get(returnType);
        if (replacement != null) {
            return new RemovalVisitor(replacement, mv, replacement.returnValue());
        }
        return null;
    }

    String url();

}
