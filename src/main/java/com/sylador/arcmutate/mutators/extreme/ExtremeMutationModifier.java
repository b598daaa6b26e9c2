/*
 * Moves each extreme mutant's reported position to the last source line of its method and to block
 * 0, keeping its id, file name and description. A mutator counts as extreme when its class, loaded
 * by name, is a subtype of ExtremeMutator, and the answer is cached per id. Non-extreme mutants,
 * and mutants whose method cannot be found, are returned as they are. begin must set the class
 * before intercept runs.
 */
package com.sylador.arcmutate.mutators.extreme;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.objectweb.asm.tree.LineNumberNode;
import org.pitest.bytecode.analysis.ClassTree;
import org.pitest.bytecode.analysis.MethodTree;
import org.pitest.mutationtest.build.InterceptorType;
import org.pitest.mutationtest.build.MutationInterceptor;
import org.pitest.mutationtest.engine.Mutater;
import org.pitest.mutationtest.engine.MutationDetails;

public class ExtremeMutationModifier implements MutationInterceptor {

    public static final int FIRST_BLOCK_OF_METHOD = 0;

    private ClassTree clazz;

    private final Map<String, Boolean> extremeMutators = new ConcurrentHashMap<>();

    @Override
    public InterceptorType type() {
        return InterceptorType.MODIFY;
    }

    @Override
    public void begin(ClassTree classTree) {
        this.clazz = classTree;
    }

    @Override
    public Collection<MutationDetails> intercept(Collection<MutationDetails> collection, Mutater mutater) {
        return collection.stream().map(this::update).collect(Collectors.toList());
    }

    private MutationDetails update(MutationDetails md) {
        boolean isExtreme = extremeMutators.computeIfAbsent(md.getId().getMutator(), this::isExtreme);
        if (!isExtreme) {
            return md;
        }
        Optional<MethodTree> maybeMethod = clazz.method(md.getId().getLocation());
        if (!maybeMethod.isPresent()) {
            return md;
        }
        int lastLine = maybeMethod.get().instructions().stream().filter(n -> n instanceof LineNumberNode).mapToInt(n -> ((LineNumberNode)n).line).max().orElse(1);
        return new MutationDetails(md.getId(), md.getFilename(), md.getDescription(), lastLine, FIRST_BLOCK_OF_METHOD);
    }

    private Boolean isExtreme(String mutator) {
        try {
            Class<?> m = Class.forName(mutator);
            return ExtremeMutator.class.isAssignableFrom(m);
        } catch (ClassNotFoundException ex) {
            return false;
        }
    }

    @Override
    public void end() {
        this.clazz = null;
    }

}
