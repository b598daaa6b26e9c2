/*
 * Drops extreme mutants whose target method already has the shape the mutation would produce, so
 * equivalent mutants are not run. Non-extreme mutants pass untouched. For an extreme mutant, the
 * method is looked up in the class set by begin, and its instructions are tested against a
 * compiled matcher of known equivalent bodies; a match removes the mutant. begin must run before
 * intercept, and end clears the class.
 */
package com.sylador.arcmutate.mutators.extreme;

import com.sylador.arcmutate.mutators.bytecode.Replacement;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.pitest.bytecode.analysis.ClassTree;
import org.pitest.bytecode.analysis.InstructionMatchers;
import org.pitest.bytecode.analysis.MethodTree;
import org.pitest.bytecode.analysis.OpcodeMatchers;
import org.pitest.mutationtest.build.InterceptorType;
import org.pitest.mutationtest.build.MutationInterceptor;
import org.pitest.mutationtest.engine.Mutater;
import org.pitest.mutationtest.engine.MutationDetails;
import org.pitest.sequence.QueryParams;
import org.pitest.sequence.QueryStart;
import org.pitest.sequence.SequenceMatcher;
import org.pitest.sequence.SequenceQuery;

public class ExtremeMutationFilter implements MutationInterceptor {
    /**
     * Caches, per mutator id, whether that mutator counts as extreme, so each id is checked only
     * once.
     */
    private final Map<String, Boolean> extremeMutators = new ConcurrentHashMap<>();
    /**
     * Compiled once; labels and non-instruction nodes such as line numbers are ignored, so debug
     * info does not break a match.
     */
    private final SequenceMatcher<AbstractInsnNode> equivalent = Replacement.generateFilter()
                                                                            .or(arrays())
                                                                            .compile(QueryParams.params(AbstractInsnNode.class)
                                                                                             .withIgnores(InstructionMatchers.notAnInstruction().or(InstructionMatchers.isA(LabelNode.class))));
    private ClassTree clazz;

    /**
     * Matches one or more ICONST_0, then an array creation, then ARETURN: return new String[0]
     * gives ICONST_0, ANEWARRAY, ARETURN, and new int[0][0] gives two ICONST_0 before
     * MULTIANEWARRAY.
     */
    private SequenceQuery<AbstractInsnNode> arrays() {
        // basically matches any "empty array" pattern we may have
        return QueryStart.match(OpcodeMatchers.ICONST_0)
                         .zeroOrMore(QueryStart.match(OpcodeMatchers.ICONST_0))
                         .then(OpcodeMatchers.ANEWARRAY.or(OpcodeMatchers.NEWARRAY)
                                                       .or(OpcodeMatchers.MULTIANEWARRAY))
                         .then(OpcodeMatchers.ARETURN);
    }


    @Override
    public InterceptorType type() {
        return InterceptorType.FILTER;
    }

    @Override
    public void begin(ClassTree classTree) {
        this.clazz = classTree;
    }

    @Override
    public Collection<MutationDetails> intercept(Collection<MutationDetails> collection, Mutater mutater) {
        return collection.stream()
                         .filter(this::shouldKeep)
                         .collect(Collectors.toList());
    }

    private boolean shouldKeep(MutationDetails md) {
        boolean isExtreme = extremeMutators.computeIfAbsent(md.getId().getMutator(), ExtremeMutator::isExtreme);
        if (!isExtreme) {
            return true;
        }
        // If the mutant's location names no method in this class, the mutant is kept.
        Optional<MethodTree> maybeMethod = clazz.method(md.getId().getLocation());
        if (!maybeMethod.isPresent()) {
            return true;
        }
        return !equivalent.matches(maybeMethod.get().instructions());
    }

    @Override
    public void end() {
        this.clazz = null;
    }

}
