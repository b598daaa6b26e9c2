/*
 * Enumerates return-value replacements, each tied to the return type it serves and to the mutators
 * that use it. Each constant writes its replacement instructions through accept onto any
 * MethodVisitor. The same accept is replayed into ASMToReturnValue to describe the value and into
 * ASMToQuery to build a matcher, so bytecode, description and matcher all come from one place.
 * generateFilter ORs every constant's matcher into one query, and replacementsFor selects the
 * constants a given mutator uses.
 */
package com.sylador.arcmutate.mutators.bytecode;

import com.sylador.arcmutate.mutators.Mutator;
import com.sylador.arcmutate.mutators.UnifiedType;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.objectweb.asm.tree.AbstractInsnNode;
import org.pitest.classinfo.ClassName;
import org.pitest.reloc.asm.MethodVisitor;
import org.pitest.reloc.asm.Opcodes;
import org.pitest.sequence.SequenceQuery;

public enum Replacement implements Consumer<MethodVisitor> {

//     @formatter:off

    OBJECT(UnifiedType.object(Object.class), Mutator.EXTREME_NULL) {
        // Pushes null and returns it; ASMToReturnValue records neither instruction, so returnValue
        // gives null here, and the matcher is ACONST_NULL followed by ARETURN.
        public void accept(MethodVisitor mv) {
            mv.visitInsn(Opcodes.ACONST_NULL);
            mv.visitInsn(Opcodes.ARETURN);
        }
    },

    /**
     * Emits a bare RETURN, so the description is null and the matcher is that single opcode.
     */
    VOID(UnifiedType.VOID, Mutator.EXTREME_VOID) {
        public void accept(MethodVisitor mv) {
            mv.visitInsn(Opcodes.RETURN);
        }
    },
    /**
     * int, byte, char, short and boolean all emit ICONST_0 then IRETURN, because the JVM returns
     * these types as int; their descriptions ("0") and matchers are identical.
     */
    PRIMITIVE_INT(UnifiedType.INT, Mutator.EXTREME_ZERO) {
        public void accept(MethodVisitor mv) {
            mv.visitInsn(Opcodes.ICONST_0);
            mv.visitInsn(Opcodes.IRETURN);
        }
    },
    PRIMITIVE_BYTE(UnifiedType.BYTE, Mutator.EXTREME_ZERO) {
        public void accept(MethodVisitor mv) {
            mv.visitInsn(Opcodes.ICONST_0);
            mv.visitInsn(Opcodes.IRETURN);
        }
    },
    PRIMITIVE_CHAR(UnifiedType.CHAR, Mutator.EXTREME_ZERO) {
        public void accept(MethodVisitor mv) {
            mv.visitInsn(Opcodes.ICONST_0);
            mv.visitInsn(Opcodes.IRETURN);
        }
    },
    PRIMITIVE_SHORT(UnifiedType.SHORT, Mutator.EXTREME_ZERO) {
        public void accept(MethodVisitor mv) {
            mv.visitInsn(Opcodes.ICONST_0);
            mv.visitInsn(Opcodes.IRETURN);
        }
    },
    /**
     * Same bytecode as the other int-sized zeros, but listed under EXTREME_BOOLEAN rather than
     * EXTREME_ZERO.
     */
    PRIMITIVE_BOOLEAN(UnifiedType.BOOLEAN, Mutator.EXTREME_BOOLEAN) {
        public void accept(MethodVisitor mv) {
            mv.visitInsn(Opcodes.ICONST_0);
            mv.visitInsn(Opcodes.IRETURN);
        }
    },
    /**
     * LCONST_0 is described as "0", the same as the int case.
     */
    PRIMITIVE_LONG(UnifiedType.LONG, Mutator.EXTREME_ZERO) {
        public void accept(MethodVisitor mv) {
            mv.visitInsn(Opcodes.LCONST_0);
            mv.visitInsn(Opcodes.LRETURN);
        }
    },
    /**
     * FCONST_0 is described as "0.0f".
     */
    PRIMITIVE_FLOAT(UnifiedType.FLOAT, Mutator.EXTREME_ZERO) {
        public void accept(MethodVisitor mv) {
            mv.visitInsn(Opcodes.FCONST_0);
            mv.visitInsn(Opcodes.FRETURN);
        }
    },
    /**
     * DCONST_0 is described as "0.0d".
     */
    PRIMITIVE_DOUBLE(UnifiedType.DOUBLE, Mutator.EXTREME_ZERO) {
        public void accept(MethodVisitor mv) {
            mv.visitInsn(Opcodes.DCONST_0);
            mv.visitInsn(Opcodes.DRETURN);
        }
    },

    /**
     * Boxed constants push the primitive zero, call the owner's static method named by method()
     * with a descriptor taking that primitive, and return the reference. The description is the
     * constant (here "0"), not the call.
     */
    BOXED_BOOLEAN(UnifiedType.object(Boolean.class), "valueOf", Mutator.EXTREME_BOOLEAN) {
        public void accept(MethodVisitor mv) {
            mv.visitInsn(Opcodes.ICONST_0);
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, owner().asInternalName(), method(), "(Z)Ljava/lang/Boolean;", false);
            mv.visitInsn(Opcodes.ARETURN);
        }
    },

    BOXED_INTEGER(UnifiedType.object(Integer.class), "valueOf", Mutator.EXTREME_ZERO) {
        public void accept(MethodVisitor mv) {
            mv.visitInsn(Opcodes.ICONST_0);
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, owner().asInternalName(), method(), "(I)Ljava/lang/Integer;", false);
            mv.visitInsn(Opcodes.ARETURN);
        }
    },
    BOXED_BYTE(UnifiedType.object(Byte.class), "valueOf", Mutator.EXTREME_ZERO) {
        public void accept(MethodVisitor mv) {
            mv.visitInsn(Opcodes.ICONST_0);
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, owner().asInternalName(), method(), "(B)Ljava/lang/Byte;", false);
            mv.visitInsn(Opcodes.ARETURN);
        }
    },
    BOXED_CHAR(UnifiedType.object(Character.class), "valueOf", Mutator.EXTREME_ZERO) {
        public void accept(MethodVisitor mv) {
            mv.visitInsn(Opcodes.ICONST_0);
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, owner().asInternalName(), method(), "(C)Ljava/lang/Character;", false);
            mv.visitInsn(Opcodes.ARETURN);
        }
    },
    BOXED_SHORT(UnifiedType.object(Short.class), "valueOf", Mutator.EXTREME_ZERO) {
        public void accept(MethodVisitor mv) {
            mv.visitInsn(Opcodes.ICONST_0);
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, owner().asInternalName(), method(), "(S)Ljava/lang/Short;", false);
            mv.visitInsn(Opcodes.ARETURN);
        }
    },
    BOXED_LONG(UnifiedType.object(Long.class), "valueOf", Mutator.EXTREME_ZERO) {
        public void accept(MethodVisitor mv) {
            mv.visitInsn(Opcodes.LCONST_0);
            // The J argument is a two-slot long, pushed with LCONST_0 rather than ICONST_0.
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, owner().asInternalName(), method(), "(J)Ljava/lang/Long;", false);
            mv.visitInsn(Opcodes.ARETURN);
        }
    },
    BOXED_FLOAT(UnifiedType.object(Float.class), "valueOf", Mutator.EXTREME_ZERO) {
        public void accept(MethodVisitor mv) {
            mv.visitInsn(Opcodes.FCONST_0);
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, owner().asInternalName(), method(), "(F)Ljava/lang/Float;", false);
            mv.visitInsn(Opcodes.ARETURN);
        }
    },
    BOXED_DOUBLE(UnifiedType.object(Double.class), "valueOf", Mutator.EXTREME_ZERO) {
        public void accept(MethodVisitor mv) {
            mv.visitInsn(Opcodes.DCONST_0);
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, owner().asInternalName(), method(), "(D)Ljava/lang/Double;", false);
            mv.visitInsn(Opcodes.ARETURN);
        }
    },

    /**
     * Passes a null method explicitly and loads its constant with LDC. The matcher compares that
     * constant with equals, while ASMToReturnValue describes any LDC as a quoted empty literal.
     */
    STRING(UnifiedType.object(String.class), null, Mutator.EXTREME_EMPTY) {
        public void accept(MethodVisitor mv) {
            mv.visitLdcInsn("");
            mv.visitInsn(Opcodes.ARETURN);
        }
    },

    /**
     * Reactive constants call a no-argument static factory on the owner type whose descriptor
     * returns that same type, built as "()L" + internal name + ";". They are listed under both
     * EXTREME_EMPTY and REACTIVE, and are described as the simple owner name plus ".empty()".
     */
    RX_MAYBE(UnifiedType.RX3_MAYBE, "empty", Mutator.EXTREME_EMPTY, Mutator.REACTIVE) {
        public void accept(MethodVisitor mv) {
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, owner().asInternalName(), method(), "()L" + owner().asInternalName() + ";", false);
            mv.visitInsn(Opcodes.ARETURN);
        }
    },
    RX_FLOWABLE(UnifiedType.RX3_FLOWABLE, "empty", Mutator.EXTREME_EMPTY, Mutator.REACTIVE) {
        public void accept(MethodVisitor mv) {
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, owner().asInternalName(), method(), "()L" + owner().asInternalName() + ";", false);
            mv.visitInsn(Opcodes.ARETURN);
        }
    },
    RX_OBSERVABLE(UnifiedType.RX3_OBSERVABLE, "empty", Mutator.EXTREME_EMPTY, Mutator.REACTIVE) {
        public void accept(MethodVisitor mv) {
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, owner().asInternalName(), method(), "()L" + owner().asInternalName() + ";", false);
            mv.visitInsn(Opcodes.ARETURN);
        }
    },

    /**
     * The RX2 constants have the same shape as the RX3 ones above, differing only in the owner
     * type.
     */
    RX2_MAYBE(UnifiedType.RX2_MAYBE, "empty", Mutator.EXTREME_EMPTY, Mutator.REACTIVE) {
        public void accept(MethodVisitor mv) {
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, owner().asInternalName(), method(), "()L" + owner().asInternalName() + ";", false);
            mv.visitInsn(Opcodes.ARETURN);
        }
    },
    RX2_FLOWABLE(UnifiedType.RX2_FLOWABLE, "empty", Mutator.EXTREME_EMPTY, Mutator.REACTIVE) {
        public void accept(MethodVisitor mv) {
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, owner().asInternalName(), method(), "()L" + owner().asInternalName() + ";", false);
            mv.visitInsn(Opcodes.ARETURN);
        }
    },
    RX2_OBSERVABLE(UnifiedType.RX2_OBSERVABLE, "empty", Mutator.EXTREME_EMPTY, Mutator.REACTIVE) {
        public void accept(MethodVisitor mv) {
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, owner().asInternalName(), method(), "()L" + owner().asInternalName() + ";", false);
            mv.visitInsn(Opcodes.ARETURN);
        }
    },

    /**
     * MONO and FLUX have the same shape, with owners taken from UnifiedType.MONO and
     * UnifiedType.FLUX.
     */
    MONO(UnifiedType.MONO, "empty", Mutator.EXTREME_EMPTY, Mutator.REACTIVE) {
        public void accept(MethodVisitor mv) {
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, owner().asInternalName(), method(), "()L" + owner().asInternalName() + ";", false);
            mv.visitInsn(Opcodes.ARETURN);
        }
    },
    FLUX(UnifiedType.FLUX, "empty", Mutator.EXTREME_EMPTY, Mutator.REACTIVE) {
        public void accept(MethodVisitor mv) {
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, owner().asInternalName(), method(), "()L" + owner().asInternalName() + ";", false);
            mv.visitInsn(Opcodes.ARETURN);
        }
    },

    /**
     * Uses factory name "absent" instead of "empty", and is also listed under REACTIVE.
     */
    GUAVA_OPTIONAL(UnifiedType.GUAVA_OPTIONAL, "absent", Mutator.EXTREME_EMPTY, Mutator.REACTIVE) {
        public void accept(MethodVisitor mv) {
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, owner().asInternalName(), method(), "()L" + owner().asInternalName() + ";", false);
            mv.visitInsn(Opcodes.ARETURN);
        }
    },

    /**
     * Listed only under EXTREME_EMPTY, not REACTIVE.
     */
    OPTIONAL(UnifiedType.object(Optional.class), "empty", Mutator.EXTREME_EMPTY) {
        public void accept(MethodVisitor mv) {
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, owner().asInternalName(), method(), "()L" + owner().asInternalName() + ";", false);
            mv.visitInsn(Opcodes.ARETURN);
        }
    },

    STREAM(UnifiedType.object(Stream.class), "empty", Mutator.EXTREME_EMPTY) {
        public void accept(MethodVisitor mv) {
            // Stream is an interface, so the static call passes isInterface true; ASMToQuery
            // ignores that flag when matching.
            mv.visitMethodInsn(Opcodes.INVOKESTATIC, owner().asInternalName(), method(), "()L" + owner().asInternalName() + ";", true);
            mv.visitInsn(Opcodes.ARETURN);
        }
    },

    /**
     * These constants use the two-argument constructor, so method() is null. Their calls are
     * hard-coded to Collections, which means owner() names the return type served rather than the
     * class called.
     */
    LIST(UnifiedType.object(List.class), Mutator.EXTREME_EMPTY) {
        public void accept(MethodVisitor mv) {
            mv.visitMethodInsn(Opcodes.INVOKESTATIC,"java/util/Collections","emptyList", "()Ljava/util/List;", false);
            mv.visitInsn(Opcodes.ARETURN);
        }
    },
    SET(UnifiedType.object(Set.class), Mutator.EXTREME_EMPTY) {
        public void accept(MethodVisitor mv) {
            mv.visitMethodInsn(Opcodes.INVOKESTATIC,"java/util/Collections","emptySet","()Ljava/util/Set;",false);
            mv.visitInsn(Opcodes.ARETURN);
        }
    },
    MAP(UnifiedType.object(Map.class), Mutator.EXTREME_EMPTY) {
        public void accept(MethodVisitor mv) {
            mv.visitMethodInsn(Opcodes.INVOKESTATIC,"java/util/Collections","emptyMap","()Ljava/util/Map;",false);
            mv.visitInsn(Opcodes.ARETURN);
        }
    },
    /**
     * COLLECTION and ITERABLE reuse emptyList, so they produce the same bytecode, description and
     * matcher as LIST.
     */
    COLLECTION(UnifiedType.object(Collection.class), Mutator.EXTREME_EMPTY) {
        public void accept(MethodVisitor mv) {
            mv.visitMethodInsn(Opcodes.INVOKESTATIC,"java/util/Collections","emptyList", "()Ljava/util/List;", false);
            mv.visitInsn(Opcodes.ARETURN);
        }
    },
    ITERABLE(UnifiedType.object(Iterable.class), Mutator.EXTREME_EMPTY) {
        public void accept(MethodVisitor mv) {
            mv.visitMethodInsn(Opcodes.INVOKESTATIC,"java/util/Collections","emptyList", "()Ljava/util/List;", false);
            mv.visitInsn(Opcodes.ARETURN);
        }
    };

//    @formatter:on

    private final Set<Mutator> mutators;
    /**
     * Null for the primitive, OBJECT, STRING and java.util collection constants; only accept
     * bodies that call owner()'s own factory read it.
     */
    private final String method;
    /**
     * Serves as both the return type the replacement targets and, for factory calls, the class
     * whose static method is invoked.
     */
    private final UnifiedType owner;

    /**
     * Takes exactly one mutator and leaves method null.
     */
    Replacement(UnifiedType owner, Mutator mutator) {
        this(owner, null, mutator);
    }

    Replacement(UnifiedType owner, String method, Mutator... mutators) {
        this.owner = owner;
        this.method = method;
        // Duplicate mutators collapse into the set; an empty varargs gives an empty set, and
        // replacementsFor would never select that constant.
        this.mutators = Arrays.stream(mutators).collect(Collectors.toSet());
    }

    /**
     * Checks every constant in declaration order; for example, EXTREME_BOOLEAN yields
     * PRIMITIVE_BOOLEAN followed by BOXED_BOOLEAN.
     */
    public static List<Replacement> replacementsFor(Mutator mutator) {
        return Arrays.stream(Replacement.values()).filter(r -> r.mutators().contains(mutator))
                .collect(Collectors.toList());

    }

    /**
     * Writes the complete replacement body, ending in a return instruction. Only visitInsn,
     * visitLdcInsn and visitMethodInsn calls are seen by returnValue and match.
     */
    public abstract void accept(MethodVisitor mv);

    /**
     * Replays accept into a fresh visitor on each call; for example, PRIMITIVE_DOUBLE gives
     * "0.0d", MAP gives "Collections.emptyMap()" and OBJECT gives null.
     */
    public String returnValue() {
        ASMToReturnValue c = new ASMToReturnValue();
        accept(c);
        return c.returnDescription();
    }

    /**
     * Converts the stored UnifiedType to a ClassName on each call; accept bodies use its internal
     * name for owners and descriptors.
     */
    public ClassName owner() {
        return owner.asClass();

    }

    public UnifiedType type() {
        return owner;
    }

    public String method() {
        return this.method;
    }

    public Set<Mutator> mutators() {
        return this.mutators;
    }

    /**
     * ORs the constants' matchers in declaration order, so the result matches a method body
     * containing any one replacement's instruction sequence.
     */
    public static SequenceQuery<AbstractInsnNode> generateFilter() {
        SequenceQuery<AbstractInsnNode> query = null;

        for (Replacement each : values()) {
            if (query == null) {
                query = each.match();
            } else {
                query = query.or(each.match());
            }
        }

        return query;

    }

    /**
     * Builds a fresh matcher on each call; for example, BOXED_INTEGER yields ICONST_0, then
     * INVOKESTATIC of valueOf with its descriptor, then ARETURN. Every constant emits at least one
     * supported instruction, so the result is never null.
     */
    public SequenceQuery<AbstractInsnNode> match() {
        ASMToQuery c = new ASMToQuery();
        accept(c);
        return c.query;
    }

}
