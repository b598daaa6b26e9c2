/*
 * Drops chosen method calls from a method's bytecode, one mutant per matching call site. Each call
 * that is neither static nor a constructor becomes a MethodLocation and is tested by the
 * predicate. A call that passes is registered with the mutation context. When the context says
 * this mutant is the one being built, the call is left out and its arguments are popped. Otherwise
 * the call is passed on unchanged.
 */
package com.sylador.arcmutate.mutators.removal;

import com.sylador.arcmutate.mutators.MethodLocation;

import java.util.function.Predicate;

import org.pitest.bytecode.ASMVersion;
import org.pitest.classinfo.ClassName;
import org.pitest.mutationtest.engine.MutationIdentifier;
import org.pitest.mutationtest.engine.gregor.MethodMutatorFactory;
import org.pitest.mutationtest.engine.gregor.MutationContext;
import org.pitest.reloc.asm.MethodVisitor;
import org.pitest.reloc.asm.Opcodes;
import org.pitest.reloc.asm.Type;

/**
 * Removes accepted instance calls. The call's arguments are popped, last first, so the receiver
 * stands where the call's value would have been.
 */
public class RemoveCallVisitor extends MethodVisitor {

    private final MutationContext context;
    private final Predicate<MethodLocation> mutate;
    private final MethodMutatorFactory factory;

    public RemoveCallVisitor(MutationContext context, MethodVisitor mv, Predicate<MethodLocation> mutate,
            MethodMutatorFactory factory) {
        super(ASMVersion.asmVersion(), mv);
        this.context = context;
        this.mutate = mutate;
        this.factory = factory;
    }

    @Override
    public void visitMethodInsn(int opcode, String owner, String name, String desc, boolean isInterface) {
        // A static call has no receiver to leave in the call's place, and a constructor call is
        // needed to initialise its object, so both are left alone.
        if (opcode != Opcodes.INVOKESTATIC && !name.equals("<init>")) {
            MethodLocation call = MethodLocation.location(ClassName.fromString(owner), name, desc);
            if (mutate.test(call)) {
                MutationIdentifier id = context.registerMutation(factory, "Removed call to " + call.describe());
                if (context.shouldMutate(id)) {
                    Type[] args = Type.getArgumentTypes(desc);
                    for (int i = args.length - 1; i >= 0; i--) {
                        mv.visitInsn(args[i].getSize() == 2 ? Opcodes.POP2 : Opcodes.POP);
                    }
                    // Returning here means the call instruction itself is never emitted.
                    return;
                }
            }
        }
        // Reached for static calls, constructors, calls the predicate rejects and calls whose
        // mutant is not the active one.
        super.visitMethodInsn(opcode, owner, name, desc, isInterface);
    }
}
