/*
 * Drops mutants of the VARARGS operator at calls where no array element is stored just before the
 * call, or where the callee lacks the ACC_VARARGS flag. The callee comes from the method call
 * instruction at the mutant's index. Its flag is found by parsing the owner's class bytes, then
 * its ancestors if needed, and the answer is cached per call location.
 */
package com.sylador.arcmutate.mutators.removal.varargs;

import static org.objectweb.asm.Opcodes.AASTORE;
import static org.objectweb.asm.Opcodes.ACC_VARARGS;
import static org.objectweb.asm.Opcodes.BASTORE;
import static org.objectweb.asm.Opcodes.CASTORE;
import static org.objectweb.asm.Opcodes.DASTORE;
import static org.objectweb.asm.Opcodes.FASTORE;
import static org.objectweb.asm.Opcodes.IASTORE;
import static org.objectweb.asm.Opcodes.LASTORE;
import static org.objectweb.asm.Opcodes.SASTORE;

import com.sylador.arcmutate.AnalysingInterceptor;
import com.sylador.arcmutate.Util;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.pitest.bytecode.analysis.ClassTree;
import org.pitest.bytecode.analysis.MethodTree;
import org.pitest.classinfo.ClassByteArraySource;
import org.pitest.classinfo.ClassName;
import org.pitest.mutationtest.engine.Location;
import org.pitest.mutationtest.engine.MutationDetails;

public class VarArgsInterceptor extends AnalysingInterceptor {
  /**
   * Supplies class bytes by internal name; analyseIsVarArgs calls get() on the result, so a class
   * it cannot supply ends the check with NoSuchElementException.
   */
  private final ClassByteArraySource source;

  /**
   * Caches one answer per called method, so each owner is parsed once per distinct callee for the
   * life of this interceptor.
   */
  private final Map<Location, Boolean> varArgsMethods = new HashMap<>();

  public VarArgsInterceptor(ClassByteArraySource source) {
    this.source = source;
  }

  @Override
  public Stream<MutationDetails> intercept(Collection<MutationDetails> mutants) {
    // Mutants of other operators pass through untouched; the stream is lazy, so any class loading
    // happens as the caller consumes it.
    return mutants.stream().filter(isJunkVarargsMutant().negate());
  }

  private Predicate<MutationDetails> isJunkVarargsMutant() {
    return mutant -> isFor(VarargsMutator.VARARGS).test(mutant) && isJunk(mutant);
  }

  private boolean isJunk(MutationDetails mutant) {
    Optional<MethodTree> method = mutatedMethod(mutant);

    if (!method.isPresent()) {
      return false;
    }

    AbstractInsnNode instruction = method.get().instruction(mutant.getInstructionIndex());

    // The mutant's index must point at a method call instruction; any other node makes this cast
    // throw ClassCastException.
    MethodInsnNode call = (MethodInsnNode) instruction;

    Location loc =
        Location.location(
            ClassName.fromString(call.owner),
            call.name,
            call.desc);

    // The array test runs first, so the callee's class is loaded only when a store precedes the
    // call.
    return arrayIsEmpty(mutant, method.get()) || !isVarArgs(loc);
  }

  /**
   * The array counts as empty unless the instruction just before the call, past any labels, line
   * numbers and frames (opcode -1), is one of the listed stores. Index 0 has no predecessor, and a
   * missing predecessor also counts as empty.
   */
  private boolean arrayIsEmpty(MutationDetails mutant, MethodTree method) {
    if (mutant.getInstructionIndex() == 0) {
      return true;
    }

    int previous = mutant.getInstructionIndex() - 1;
    // The loop stops at 0 without testing that node, e.g. from index 3 with labels at 2, 1 and 0
    // it ends on the label at 0, which is no store, so the array counts as empty.
    while (previous > 0 && method.instruction(previous).getOpcode() == -1) {
      previous--;
    }
    Optional<AbstractInsnNode> node = Util.instruction(method, previous);

    return node.map(n -> !isArrayStore(n.getOpcode())).orElse(true);
  }

  private boolean isArrayStore(int opcode) {
    switch (opcode) {
      case AASTORE:
      case IASTORE:
      case BASTORE:
      case CASTORE:
      case FASTORE:
      case DASTORE:
      case SASTORE:
      case LASTORE:
        return true;
      default:
        return false;
    }
  }

  private boolean isVarArgs(Location loc) {
    // The recursion in analyseIsVarArgs calls itself rather than this method, so the HashMap is
    // never changed from inside its own computeIfAbsent.
    return varArgsMethods.computeIfAbsent(loc, this::analyseIsVarArgs);
  }

  /**
   * Ancestors are tried superclass first, then each interface, and anyMatch stops at the first one
   * whose lookup finds the flag set; a null superName is skipped by ofNullable.
   */
  private boolean analyseIsVarArgs(Location loc) {
    ClassTree owner =
        ClassTree.fromBytes(source.getBytes(loc.getClassName().asInternalName()).get());

    // A call names the receiver's type as owner, so a method absent from it is looked for in its
    // superclass and interfaces. One found nowhere counts as not varargs, so its mutants are
    // discarded.
    return owner.method(loc).map(m -> (m.rawNode().access & ACC_VARARGS) != 0)
        .orElseGet(() -> Stream.concat(Stream.ofNullable(owner.rawNode().superName),
                owner.rawNode().interfaces.stream())
            .map(ClassName::fromString)
            .anyMatch(c -> analyseIsVarArgs(
                Location.location(c, loc.getMethodName(), loc.getMethodDesc()))));
  }
}
