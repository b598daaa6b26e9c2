/*
 * Removes remove-limit mutants from the set pitest will run when the mutated method calls
 * `iterate` or `generate` on `Stream`, `IntStream`, `LongStream` or `DoubleStream` before the
 * mutated instruction, since dropping the limit there would leave that stream unbounded.
 * `intercept` filters the collection, `isInfinite` looks up the method tree through
 * `mutatedMethod`, and `isCallToIterate` tests each earlier instruction against the fixed owner
 * set.
 */
package com.sylador.arcmutate.mutators.removal.stream;

import com.sylador.arcmutate.AnalysingInterceptor;

import java.util.Collection;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.stream.DoubleStream;
import java.util.stream.IntStream;
import java.util.stream.LongStream;
import java.util.stream.Stream;

import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.pitest.bytecode.analysis.MethodTree;
import org.pitest.classinfo.ClassName;
import org.pitest.mutationtest.engine.MutationDetails;

class InfiniteStreamFilter extends AnalysingInterceptor {

    private static final Set<String> STREAM_SPECIALISATIONS = streams();

    @Override
    protected Stream<MutationDetails> intercept(Collection<MutationDetails> mutations) {
        // A mutant is dropped only if it is a `REMOVE_LIMIT` mutant and `isInfinite` is true;
        // mutants from every other mutator pass through.
        return mutations.stream()
                .filter(isFor(RemoveLimitMutator.REMOVE_LIMIT).and(this::isInfinite).negate());

    }

    private boolean isInfinite(MutationDetails mutant) {
        final Optional<MethodTree> method = mutatedMethod(mutant);

        // With no method tree to inspect, the mutant is kept.
        if (!method.isPresent()) {
            return false;
        }

        // Only instructions before the mutant's index are scanned, e.g. index 5 checks
        // instructions 0 to 4.
        return method.get()
                .instructions()
                .stream()
                .limit(mutant.getInstructionIndex())
                .anyMatch(this::isCallToIterate);
    }

    private boolean isCallToIterate(final AbstractInsnNode o) {

        if (o instanceof MethodInsnNode) {
            MethodInsnNode call = (MethodInsnNode) o;
            // Name and owner must both match, so an `iterate` method on another class is ignored.
            return generatesInfiniteStream(call.name) && STREAM_SPECIALISATIONS.contains(call.owner);
        }
        return false;
    }

    private boolean generatesInfiniteStream(final String method) {
        return method.equals("iterate")
                || method.equals("generate");
    }

    /**
     * Internal names are slash-separated, the same form `MethodInsnNode.owner` uses.
     */
    private static Set<String> streams() {
        final Set<String> s = new HashSet<>();
        s.add(ClassName.fromClass(Stream.class).asInternalName());
        s.add(ClassName.fromClass(IntStream.class).asInternalName());
        s.add(ClassName.fromClass(LongStream.class).asInternalName());
        s.add(ClassName.fromClass(DoubleStream.class).asInternalName());

        return s;
    }
}
