/*
 * Helpers for mutation filters: a predicate that rejects abstract methods, and an index lookup
 * into a method's instructions that gives empty instead of throwing.
 */
package com.sylador.arcmutate;

import java.util.Optional;
import java.util.function.Predicate;

import org.objectweb.asm.tree.AbstractInsnNode;
import org.pitest.bytecode.analysis.MethodTree;

public class Util {
	public static Predicate<MethodTree> notAbstract() {
		return m -> !m.isAbstract();
	}

	public static Optional<AbstractInsnNode> instruction(Optional<MethodTree> m, int i) {
		if (m.isEmpty()) {
			return Optional.empty();
		}
		return instruction(m.get(), i);
	}

	public static Optional<AbstractInsnNode> instruction(MethodTree m, int i) {
		// An index of -1, or one at or past the instruction count, gives empty; e.g. index 5 in a
		// five-instruction method.
		if (i != -1 && m.instructions().size() > i) {
			return Optional.of(m.instructions().get(i));
		} else {
			return Optional.empty();
		}
	}
}
