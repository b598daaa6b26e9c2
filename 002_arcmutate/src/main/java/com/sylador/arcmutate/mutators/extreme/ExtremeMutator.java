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
import org.pitest.mutationtest.engine.gregor.MethodMutatorFactory;
import org.pitest.mutationtest.engine.gregor.MutationContext;
import org.pitest.reloc.asm.MethodVisitor;
import org.pitest.reloc.asm.Opcodes;

/**
 * Base for mutators that replace a whole method body with a fixed return; implementors supply
 * mutator() and may override pickVisitor.
 */
public interface ExtremeMutator extends MethodMutatorFactory {
    Mutator mutator();

    /**
     * True only when the named class loads and implements this interface.
     */
    static boolean isExtreme(String name) {
        try {
            Class<?> m = Class.forName(name);
            return ExtremeMutator.class.isAssignableFrom(m);
        } catch (ClassNotFoundException ex) {
            return false;
        }
    }

    @Override
    default String getGloballyUniqueId() {
        // The id is the class name, which isExtreme later loads to recognise these mutants.
        return this.getClass().getName();
    }

    @Override
    default String getName() {
        return mutator().name();
    }

    @Override
    default MethodVisitor create(MutationContext context, MethodInfo methodInfo, MethodVisitor methodVisitor) {
        // Constructors, abstract methods and synthetic methods are never mutated.
        if (methodInfo.isConstructor() || ((methodInfo.getAccess() & Opcodes.ACC_ABSTRACT) != 0) || methodInfo.isSynthetic()) {
            return methodVisitor;
        }
        RemovalVisitor mutateWith = pickVisitor(methodInfo.getMethodDescriptor(), methodVisitor);
        if (mutateWith != null) {
            ClassName clazz = ClassName.fromString(context.getClassInfo().getName());
            Location loc = Location.location(clazz, methodInfo.getName(), methodInfo.getMethodDescriptor());
            // Index is always 1: at most one mutant per method per mutator.
            MutationIdentifier id = new MutationIdentifier(loc, 1, getGloballyUniqueId());
            context.registerMutation(id, "Removed body of " + methodInfo.getName() + mutateWith.describe());
            // The mutation is always registered, but the body is only replaced when this id is
            // selected.
            if (context.shouldMutate(id)) {
                return mutateWith;
            }
        }
        return methodVisitor;
    }

    default Map<UnifiedType, Replacement> replacements() {
        // Collectors.toMap throws if two replacements share a type.
        return Replacement.replacementsFor(mutator()).stream().collect(Collectors.toMap(Replacement::type, Function.identity()));
    }

    default RemovalVisitor pickVisitor(String methodDesc, MethodVisitor mv) {
        UnifiedType returnType = UnifiedType.parseMethodDescriptor(methodDesc);
        return pickVisitor(returnType, mv);
    }

    default RemovalVisitor pickVisitor(UnifiedType returnType, MethodVisitor mv) {
        Replacement replacement = replacements().get(returnType);
        if (replacement != null) {
            return new RemovalVisitor(replacement, mv, replacement.returnValue());
        }
        return null;
    }
}
