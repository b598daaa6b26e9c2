package com.sylador.arcmutate.mutators.extreme;

import com.sylador.arcmutate.mutators.Mutator;
import com.sylador.arcmutate.mutators.UnifiedType;

import java.util.function.Consumer;

import org.pitest.reloc.asm.MethodVisitor;
import org.pitest.reloc.asm.Opcodes;
import org.pitest.reloc.asm.Type;

public enum ExtremeEmptyMutator implements ExtremeMutator{
    EXTREME_EMPTY;

    @Override
    public Mutator mutator() {
        return Mutator.EXTREME_EMPTY;
    }



    @Override
    public RemovalVisitor pickVisitor(String methodDesc, MethodVisitor mv) {

        // Array return types get a generated empty-array body; every other return type goes
        // through the replacement table.
        Type type = Type.getReturnType(methodDesc);
        if ( type.getSort() == Type.ARRAY) {
            return handleArray(type, mv);
        }

        UnifiedType returnType = UnifiedType.parseMethodDescriptor(methodDesc);
        return pickVisitor(returnType, mv);
    }

    private RemovalVisitor handleArray(Type type, MethodVisitor mv) {
        int dimension = type.getDimensions();
        // Only one-dimensional arrays need the element check, because MULTIANEWARRAY accepts any
        // element type.
        if (dimension == 1) {
            // An unsupported element sort (-1) means no mutant is offered for this method.
            if (typeFor(type.getElementType().getSort()) < 0) {
                return null;
            }
        }
        return new RemovalVisitor(zeroArray(dimension, type), mv, "empty array");
    }

    /**
     * The returned body never runs the original code; it returns a new zero-length array directly.
     */
    private Consumer<MethodVisitor> zeroArray(int dimension, Type type) {
        return mv -> {
            // Pushes one zero length per dimension, e.g. int[][] pushes two zeros before
            // MULTIANEWARRAY.
            for(int i = 0; i != dimension; i++) {
                mv.visitInsn(Opcodes.ICONST_0);
            }
            if (dimension == 1) {
                int opcodeType = typeFor(type.getElementType().getSort());
                if (opcodeType == 0) { // object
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

    // NEWARRAY operand for primitive element sorts, 0 for objects, -1 when unsupported
    private int typeFor(int sort) {
        switch (sort) {
            case Type.BOOLEAN: return Opcodes.T_BOOLEAN;
            case Type.CHAR: return Opcodes.T_CHAR;
            case Type.BYTE: return Opcodes.T_BYTE;
            case Type.SHORT: return Opcodes.T_SHORT;
            case Type.INT: return Opcodes.T_INT;
            case Type.FLOAT: return Opcodes.T_FLOAT;
            case Type.LONG: return Opcodes.T_LONG;
            case Type.DOUBLE: return Opcodes.T_DOUBLE;
            case Type.OBJECT: return 0;
            default: return -1;
        }
    }
}
