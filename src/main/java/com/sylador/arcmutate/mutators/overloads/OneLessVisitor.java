/*
 * Rewrites method call instructions as the bytecode passes through. Each call is checked for a
 * public overload with the last parameter removed, a mutation is registered whenever one exists,
 * and the call is rewritten only when the context selects that mutation. Every other call goes on
 * to the next visitor unchanged. Overloads are found by reflection on the call's owner class.
 */
package com.sylador.arcmutate.mutators.overloads;

import com.sylador.arcmutate.mutators.MethodLocation;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Optional;

import org.pitest.bytecode.ASMVersion;
import org.pitest.classinfo.ClassName;
import org.pitest.mutationtest.engine.MutationIdentifier;
import org.pitest.mutationtest.engine.gregor.MethodMutatorFactory;
import org.pitest.mutationtest.engine.gregor.MutationContext;
import org.pitest.reloc.asm.MethodVisitor;
import org.pitest.reloc.asm.Opcodes;
import org.pitest.reloc.asm.Type;

/**
 * A call whose owner has a public overload taking the same parameters less the last is a mutant.
 * When made, the last argument is popped and the overload called instead.
 */
class OneLessVisitor extends MethodVisitor {

    private final MutationContext context;
    private final MethodMutatorFactory factory;

    OneLessVisitor(MutationContext context, MethodVisitor mv, MethodMutatorFactory factory) {
        super(ASMVersion.asmVersion(), mv);
        this.context = context;
        this.factory = factory;
    }

    @Override
    public void visitMethodInsn(int opcode, String owner, String name, String desc, boolean isInterface) {
        MethodLocation call = MethodLocation.location(ClassName.fromString(owner), name, desc);
        // Static calls match only static overloads, and all other calls match only instance
        // overloads.
        Optional<MethodLocation> overload = call.removeLastParam()
                .filter(o -> hasOverload(o, opcode == Opcodes.INVOKESTATIC));
        if (overload.isPresent()) {
            MutationIdentifier id = context.registerMutation(factory,
                    "Replaced call to " + call.describe() + " with " + overload.get().describe());
            // The mutation is registered before shouldMutate is checked, so it is recorded even
            // when a different mutation is active.
            if (context.shouldMutate(id)) {
                Type[] args = Type.getArgumentTypes(desc);
                // The dropped argument is on top of the operand stack. A long or double fills two
                // slots and needs POP2; for example, foo(int, long) is popped with POP2 and then
                // foo(int) is called.
                mv.visitInsn(args[args.length - 1].getSize() == 2 ? Opcodes.POP2 : Opcodes.POP);
                // Opcode, owner and name stay the same and only the descriptor changes, so the
                // receiver and the remaining arguments already on the stack are used as they are.
                super.visitMethodInsn(opcode, owner, name, overload.get().methodDesc(), isInterface);
                return;
            }
        }
        super.visitMethodInsn(opcode, owner, name, desc, isInterface);
    }

    private static boolean hasOverload(MethodLocation overload, boolean isStatic) {
        try {
            // The class is loaded through the context class loader without being initialised. A
            // class that cannot be found or linked means there is no mutant.
            Class<?> owner = Class.forName(overload.className().asJavaName(), false,
                    Thread.currentThread().getContextClassLoader());
            // getMethods lists public methods only, inherited ones included, so a private or
            // protected overload never matches.
            Method[] methods = owner.getMethods();
            // The descriptor comparison covers the return type as well as the parameters, so an
            // overload with a different return type does not match.
            return Arrays.stream(methods)
                    .filter(m -> m.getName().equals(overload.methodName()))
                    .filter(m -> Modifier.isStatic(m.getModifiers()) == isStatic)
                    .anyMatch(m -> Type.getMethodDescriptor(m).equals(overload.methodDesc()));
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }
}
