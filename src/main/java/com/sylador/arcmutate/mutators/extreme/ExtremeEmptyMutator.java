/*
 * Replaces a method body with one that returns an empty value. Array return types get a
 * zero-length array built directly in bytecode, and all other return types go through the shared
 * UnifiedType replacement lookup. handleArray checks typeFor before building, so the emitting
 * lambda never meets an element sort that cannot be mapped.
 */
package com.sylador.arcmutate.mutators.extreme;

import com.sylador.arcmutate.mutators.Mutator;
import com.sylador.arcmutate.mutators.UnifiedType;

import java.util.function.Consumer;

import org.pitest.reloc.asm.MethodVisitor;
import org.pitest.reloc.asm.Opcodes;
import org.pitest.reloc.asm.Type;

public enum ExtremeEmptyMutator implements ExtremeMutator {
    EXTREME_EMPTY;

    @Override
    public Mutator mutator() {
        return Mutator.EXTREME_EMPTY;
    }

    @Override
    public RemovalVisitor pickVisitor(String methodDesc, MethodVisitor mv) {
        Type type = Type.getReturnType(methodDesc);
        if (type.getSort() == Type.ARRAY) {
            return handleArray(type, mv);
        }
        var returnType = UnifiedType.parseMethodDescriptor(methodDesc);
        return pickVisitor(returnType, mv);
    }

    @Override
    public String url() {
        return "https://docs.mutators.example/docs/extended-operators#extreme_empty";
    }

    private RemovalVisitor handleArray(Type type, MethodVisitor mv) {
        int dimension = type.getDimensions();
        // A one-dimensional array whose element sort maps to -1 has no NEWARRAY or ANEWARRAY form,
        // so no mutation is offered. Deeper arrays skip this check because MULTIANEWARRAY accepts
        // any element type.
        if (dimension == 1 && typeFor(type.getElementType().getSort()) < 0) {
            return null;
        }
        return new RemovalVisitor(zeroArray(dimension, type), mv, "empty array");
    }

    private Consumer<MethodVisitor> zeroArray(int dimension, Type type) {
        return mv -> {
            // One zero length is pushed per dimension: for int[][] two ICONST_0 go on the stack,
            // and MULTIANEWARRAY with count 2 pops both.
            for (int i = 0; i != dimension; i++) {
                mv.visitInsn(Opcodes.ICONST_0);
            }
            if (dimension == 1) {
                int opcodeType = typeFor(type.getElementType().getSort());
                // 0 marks a reference element, which needs ANEWARRAY with its internal name;
                // primitives use NEWARRAY with their T_ code.
                if (opcodeType == 0) {
                    mv.visitTypeInsn(Opcodes.ANEWARRAY, type.getElementType().getInternalName());
                } else {
                    mv.visitIntInsn(Opcodes.NEWARRAY, opcodeType);
                }
            } else {
                mv.visitMultiANewArrayInsn(type.getDescriptor(), dimension);
            }
            mv.visitInsn(Opcodes.ARETURN);
        };
    }

    /**
     * Maps an ASM sort to a NEWARRAY operand code: 0 means a reference element and -1 means no
     * array can be built.
     */
    private int typeFor(int sort) {
        switch (sort) {
            case Type.BOOLEAN:
                return Opcodes.T_BOOLEAN;
            case Type.CHAR:
                return Opcodes.T_CHAR;
            case Type.FLOAT:
                return Opcodes.T_FLOAT;
            case Type.DOUBLE:
                return Opcodes.T_DOUBLE;
            case Type.BYTE:
                return Opcodes.T_BYTE;
            case Type.SHORT:
                return Opcodes.T_SHORT;
            case Type.INT:
                return Opcodes.T_INT;
            case Type.LONG:
                return Opcodes.T_LONG;
            case Type.OBJECT:
                return 0;
            case Type.VOID:
            case Type.METHOD:
            default:
                return -1;
        }
    }
}
