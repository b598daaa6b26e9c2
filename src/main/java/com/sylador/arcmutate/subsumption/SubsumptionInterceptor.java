/*
 * Drops mutants judged to be implied by another mutant that remains in the same method, on the
 * same line, or in a method a lambda wraps. intercept runs eight rules in a fixed order over one
 * working list. Each rule sees only what survived the rules before it, and every mutant it reports
 * is removed. Several rules resolve the mutated method's bytecode through the inherited
 * mutatedMethod and inspect instructions around the mutant's index; if the method cannot be
 * resolved, that rule leaves the mutant alone. Mutants are matched to mutators by comparing their
 * mutator id with factories' globally unique ids or with literal id strings.
 */
package com.sylador.arcmutate.subsumption;

import com.sylador.arcmutate.AnalysingInterceptor;
import com.sylador.arcmutate.Pair;
import com.sylador.arcmutate.mutators.extreme.ExtremeBooleanMutator;
import com.sylador.arcmutate.mutators.extreme.ExtremeEmptyMutator;
import com.sylador.arcmutate.mutators.extreme.ExtremeMutator;
import com.sylador.arcmutate.mutators.extreme.ExtremeNullMutator;
import com.sylador.arcmutate.mutators.extreme.ExtremeZeroMutator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.objectweb.asm.Handle;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.InvokeDynamicInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.LineNumberNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.pitest.bytecode.analysis.MethodTree;
import org.pitest.classinfo.ClassName;
import org.pitest.mutationtest.build.InterceptorType;
import org.pitest.mutationtest.engine.Location;
import org.pitest.mutationtest.engine.MutationDetails;
import org.pitest.mutationtest.engine.gregor.MethodMutatorFactory;
import org.pitest.mutationtest.engine.gregor.mutators.RemoveConditionalMutator;

import static com.sylador.arcmutate.mutators.reactive.ReactiveReturnsMutator.REACTIVE_RETURNS;
import static com.sylador.arcmutate.mutators.removal.stream.RemoveFilterMutator.REMOVE_FILTER;
import static org.objectweb.asm.Opcodes.ACONST_NULL;
import static org.objectweb.asm.Opcodes.ARETURN;
import static org.objectweb.asm.Opcodes.DUP;
import static org.objectweb.asm.Opcodes.DUP2_X2;
import static org.objectweb.asm.Opcodes.IFGE;
import static org.objectweb.asm.Opcodes.IFGT;
import static org.objectweb.asm.Opcodes.IFLE;
import static org.objectweb.asm.Opcodes.IFLT;
import static org.objectweb.asm.Opcodes.IF_ICMPGE;
import static org.objectweb.asm.Opcodes.IF_ICMPGT;
import static org.objectweb.asm.Opcodes.IF_ICMPLE;
import static org.objectweb.asm.Opcodes.IF_ICMPLT;
import static org.objectweb.asm.Opcodes.IRETURN;
import static org.objectweb.asm.Opcodes.SALOAD;
import static org.pitest.mutationtest.engine.Location.location;
import static org.pitest.mutationtest.engine.gregor.mutators.ConditionalsBoundaryMutator.CONDITIONALS_BOUNDARY;
import static org.pitest.mutationtest.engine.gregor.mutators.returns.BooleanTrueReturnValsMutator.TRUE_RETURNS;
import static org.pitest.mutationtest.engine.gregor.mutators.returns.NullReturnValsMutator.NULL_RETURNS;

class SubsumptionInterceptor extends AnalysingInterceptor {


    @Override
    public InterceptorType type() {
        return InterceptorType.MODIFY_COSMETIC;
    }

    @Override
    public Stream<MutationDetails> intercept(Collection<MutationDetails> mutants) {
        // The copy is needed because removeAll mutates the list it is called on, and removeAll
        // drops every element equal to a reported mutant. Order matters: once EXTREME_NULL is
        // removed, a method left with only EXTREME_EMPTY keeps it unless a non-extreme mutant also
        // shares that method.
        List<MutationDetails> toReturn = new ArrayList<>(mutants);
        toReturn.removeAll(removeLessStableExtremeNullMutations(toReturn));
        toReturn.removeAll(removeExtremeMutantsWhenOthersPresent(toReturn));
        toReturn.removeAll(removeConditionalSubsumedByReturnTrueInSimpleMethods(toReturn));
        toReturn.removeAll(trueReturnsSubsumedByRemoveFilter(toReturn));
        toReturn.removeAll(removeConditionalsSubsumedByConditionalBoundary(toReturn));
        toReturn.removeAll(nullReturnsSubsumedByReactiveReturns(toReturn));
        toReturn.removeAll(removeFiltersSubsumedByTrueReturnOfMethodReference(toReturn));
        toReturn.removeAll(lambdaReturnsSubsumedByReturnOfMethodTheyThinlyWrap(toReturn));
        return toReturn.stream();
    }

    /**
     * EXTREME_NULL mutants go from any method that also has an empty, boolean or zero extreme
     * mutant.
     */
    private List<MutationDetails> removeLessStableExtremeNullMutations(List<MutationDetails> mutants) {
        return removeWhenInSameMethod(isFrom(ExtremeNullMutator.EXTREME_NULL),
                isFrom(Arrays.asList(ExtremeEmptyMutator.EXTREME_EMPTY, ExtremeBooleanMutator.EXTREME_BOOLEAN, ExtremeZeroMutator.EXTREME_ZERO)),
                mutants);
    }

    private List<MutationDetails> removeExtremeMutantsWhenOthersPresent(List<MutationDetails> mutants) {
        // The two predicates are complements, so an extreme mutant goes only when its method has
        // at least one non-extreme mutant. For example, a method with two extreme mutants and one
        // conditional mutant loses both extreme mutants.
        return removeWhenInSameMethod(m -> ExtremeMutator.isExtreme(m.getMutator()), m -> !ExtremeMutator.isExtreme(m.getMutator()), mutants);
    }

    private List<MutationDetails> nullReturnsSubsumedByReactiveReturns(List<MutationDetails> mutants) {
        // Null-return mutants go whenever a reactive-returns mutant exists in the same method.
        return removeWhenInSameMethod(isFrom(NULL_RETURNS),
                isFrom(REACTIVE_RETURNS),
                mutants);
    }

    /**
     * Groups remove-filter mutants by the method their filter argument points to, then reports
     * every group whose target method also carries a true-returns mutant. The empty key collects
     * filters whose target could not be found and is skipped.
     */
    private List<MutationDetails> removeFiltersSubsumedByTrueReturnOfMethodReference(Collection<MutationDetails> mutants) {
        Map<Optional<Location>, List<MutationDetails>> filterMutants = mutants.stream().filter(isFrom(REMOVE_FILTER)).collect(Collectors.groupingBy(this::filterMethod));
        Set<Location> mutatedReturns = mutants.stream().filter(isFrom(TRUE_RETURNS)).map(m -> m.getId().getLocation()).collect(Collectors.toSet());
        return filterMutants.entrySet().stream()
                .filter(e -> e.getKey().isPresent())
                .filter(e -> mutatedReturns.contains(e.getKey().get()))
                .flatMap(e -> e.getValue().stream())
                .collect(Collectors.toList());
    }


    /**
     * Returns the location of the method the filter argument refers to. It is empty when the
     * mutated method is unresolved or the real instruction before the mutated one is not an
     * invokedynamic.
     */
    private Optional<Location> filterMethod(MutationDetails mutant) {
        Optional<MethodTree> maybeMethod = mutatedMethod(mutant);
        if (!maybeMethod.isPresent()) {
            return Optional.empty();
        }
        AbstractInsnNode filterParam = maybeMethod.get().realInstructionBefore(mutant.getInstructionIndex());
        if (filterParam instanceof InvokeDynamicInsnNode) {
            InvokeDynamicInsnNode call = (InvokeDynamicInsnNode) filterParam;
            // For lambda metafactory call sites, bootstrap argument 1 is the handle of the
            // implementation method, i.e. the lambda body or the referenced method; its owner,
            // name and descriptor form the location.
            Handle h = (Handle) call.bsmArgs[1];
            return Optional.of(location(ClassName.fromString(h.getOwner()), h.getName(), h.getDesc()));
        }

        return Optional.empty();
    }

    /**
     * Only conditionals-boundary and remove-conditional mutants are considered, grouped by line so
     * that each line is checked on its own.
     */
    private List<MutationDetails> removeConditionalsSubsumedByConditionalBoundary(Collection<MutationDetails> mutants) {
        Map<Integer, List<MutationDetails>> byLineNumber = mutants.stream()
                .filter(isFrom(CONDITIONALS_BOUNDARY).or(isFrom(RemoveConditionalMutator.factory())))
                .collect(Collectors.groupingBy(MutationDetails::getLineNumber));
        return byLineNumber.entrySet().stream()
                .flatMap(this::subsumedConditionals)
                .collect(Collectors.toList());
    }

    /**
     * Within a line, a non-boundary mutant is a candidate only if a boundary mutant shares its
     * method location and instruction index. For example, a remove-conditional mutant at index 12
     * of a method with a boundary mutant at index 12 is a candidate; one at index 14 is kept.
     */
    private Stream<MutationDetails> subsumedConditionals(Map.Entry<Integer, List<MutationDetails>> mutants) {
        Set<MutationLocation> mutatedBoundaries = mutants.getValue().stream()
                .filter(isFrom(CONDITIONALS_BOUNDARY))
                .map(m -> new MutationLocation(m.getId().getLocation(), m.getInstructionIndex()))
                .collect(Collectors.toSet());
        return mutants.getValue().stream()
                .filter(isFrom(CONDITIONALS_BOUNDARY).negate())
                .filter(m -> mutatedBoundaries.contains(new MutationLocation(m.getId().getLocation(), m.getInstructionIndex())))
                .filter(this::subsumedByBoundaryMutation);
    }

    /**
     * The opcode of the mutated jump picks which remove-conditional variant is subsumed:
     * ORDER_ELSE for the strict greater or less than jumps, ORDER_IF for the inclusive ones. Any
     * other opcode, or an unresolved method, keeps the mutant.
     */
    private boolean subsumedByBoundaryMutation(MutationDetails mutant) {
        Optional<MethodTree> maybeMethod = mutatedMethod(mutant);
        if (!maybeMethod.isPresent()) {
            return false;
        }
        AbstractInsnNode mutated = maybeMethod.get().instruction(mutant.getInstructionIndex());
        switch (mutated.getOpcode()) {
            case IF_ICMPGT:
            case IF_ICMPLT:
            case IFGT:
            case IFLT:
                return isFrom("org.pitest.mutationtest.engine.gregor.mutators.RemoveConditionalMutator_ORDER_ELSE").test(mutant);
            case IF_ICMPGE:
            case IF_ICMPLE:
            case IFGE:
            case IFLE:
                return isFrom("org.pitest.mutationtest.engine.gregor.mutators.RemoveConditionalMutator_ORDER_IF").test(mutant);
            default:
                return false;

        }
    }

    /**
     * Returns the true-returns mutants that sit in a lambda of a method holding a remove-filter
     * mutant on the same line.
     */
    private List<MutationDetails> trueReturnsSubsumedByRemoveFilter(Collection<MutationDetails> mutants) {
        Map<Integer, List<MutationDetails>> byLineNumber = mutants.stream()
                .filter(isFrom(TRUE_RETURNS).or(isFrom(REMOVE_FILTER)))
                .collect(Collectors.groupingBy(MutationDetails::getLineNumber));
        return byLineNumber.entrySet().stream()
                .flatMap(this::subsumedReturns)
                .collect(Collectors.toList());
    }

    private Stream<MutationDetails> subsumedReturns(Map.Entry<Integer, List<MutationDetails>> mutants) {
        List<MutationDetails> removeFilters = mutants.getValue().stream()
                .filter(isFrom(REMOVE_FILTER))
                .collect(Collectors.toList());
        return mutants.getValue().stream()
                .filter(isFrom(TRUE_RETURNS))
                .filter(this.isLambdaForMethod(removeFilters));
    }

    /**
     * Removes a return mutant inside a lambda when the lambda only forwards to one method of its
     * own class and that method has a return mutant from the same mutator. Lambdas are recognised
     * by the lambda$ name prefix. Each qualifying lambda mutant is paired with its call target,
     * each non-lambda return mutant with its own method location, and the two sides meet through
     * the location map.
     */
    private List<MutationDetails> lambdaReturnsSubsumedByReturnOfMethodTheyThinlyWrap(List<MutationDetails> mutants) {
        List<MutationDetails> returnMutants = mutants.stream().filter(this::mutatesReturn).collect(Collectors.toList());
        List<Pair<Location,MutationDetails>> lambdaReturnMutants = returnMutants.stream()
                .filter(m -> m.getMethod().startsWith("lambda$"))
                .flatMap(this::toDestinationMutantPair)
                .collect(Collectors.toList());

        // Exiting here avoids resolving every non-lambda return mutant when no lambda qualifies.
        if (lambdaReturnMutants.isEmpty()) {
            return Collections.emptyList();
        }

        List<Pair<Location,MutationDetails>> nonLambdaReturns = returnMutants.stream()
                .filter(m -> !m.getMethod().startsWith("lambda$"))
                .flatMap(this::toMutatedMethodLocation)
                .collect(Collectors.toList());

        Map<Location, List<MutationDetails>> map = nonLambdaReturns.stream()
                .collect(Collectors.groupingBy(
                        Pair::first,
                        Collectors.mapping(Pair::second, Collectors.toList())));

        return lambdaReturnMutants.stream()
                .filter(hasMatchingMethodMutation(map))
                .map(Pair::second)
                .collect(Collectors.toList());
    }

    /**
     * Keeps only lines where exactly two of these mutants fall and reports the EQUAL_IF ones among
     * them. For example, a line "return a == b;" with one true-returns and one EQUAL_IF mutant
     * loses the EQUAL_IF mutant, while a line with three such mutants loses none.
     */
    private List<MutationDetails> removeConditionalSubsumedByReturnTrueInSimpleMethods(List<MutationDetails> mutants) {
        Map<Integer, List<MutationDetails>> byLineNumber = mutants.stream()
                .filter(isFrom(TRUE_RETURNS).or(isFrom("org.pitest.mutationtest.engine.gregor.mutators.RemoveConditionalMutator_EQUAL_IF")))
                .collect(Collectors.groupingBy(MutationDetails::getLineNumber));
        return byLineNumber.entrySet().stream()
                .filter(m -> m.getValue().size() == 2)
                .flatMap(m -> m.getValue().stream())
                .filter(isFrom("org.pitest.mutationtest.engine.gregor.mutators.RemoveConditionalMutator_EQUAL_IF"))
                .collect(Collectors.toList());
    }

    /**
     * A lambda mutant matches only when its wrapped method has a mutant with an identical mutator
     * id; a location absent from the map yields no match.
     */
    private Predicate<Pair<Location,MutationDetails>> hasMatchingMethodMutation(Map<Location, List<MutationDetails>> map) {
        return p -> map.getOrDefault(p.first(), Collections.emptyList()).stream()
                .anyMatch(m -> p.second().getId().getMutator().equals(m.getId().getMutator()));
    }

    private Stream<Pair<Location,MutationDetails>> toMutatedMethodLocation(MutationDetails mutationDetails) {
        Optional<MethodTree> maybeMethod = mutatedMethod(mutationDetails);
        if (!maybeMethod.isPresent()) {
            return Stream.empty();
        }
        Location loc = maybeMethod.get().asLocation();
        return Stream.of(new Pair<>(loc, mutationDetails));

    }

    /**
     * A lambda qualifies when it has exactly one call to its own class, nothing beyond loads,
     * constants, dups, returns and calls, and only valueOf boxing calls after that call. Example:
     * lambda$run$0 loads this and x, invokes this class's compute, then Integer.valueOf and
     * ARETURN, and yields the pair of compute's location and the mutant.
     */
    private Stream<Pair<Location,MutationDetails>> toDestinationMutantPair(MutationDetails mutationDetails) {
        Optional<MethodTree> maybeMethod = mutatedMethod(mutationDetails);
        if (!maybeMethod.isPresent()) {
            return Stream.empty();
        }
        MethodTree method = maybeMethod.get();
        List<MethodInsnNode> calls = method.instructions().stream()
                .filter(node -> node instanceof MethodInsnNode)
                .map(MethodInsnNode.class::cast)
                .filter(call -> call.owner.equals(mutationDetails.getClassName().asInternalName()))
                .collect(Collectors.toList());
        // Calls are counted only when their owner is the mutant's class, so a lambda calling its
        // class twice, or not at all, is rejected.
        if (calls.size() != 1 || hasBehaviour(method.instructions())) {
            return Stream.empty();
        }
        MethodInsnNode call = calls.get(0);
        int callIndex = method.instructions().indexOf(call);
        if (method.instructions().stream()
                .skip(callIndex + 1)
                .filter(node -> node instanceof MethodInsnNode)
                .map(MethodInsnNode.class::cast)
                .anyMatch(isAutoBoxing().negate())) {
            return Stream.empty();
        }
        Location l = location(ClassName.fromString(call.owner), call.name, call.desc);
        return Stream.of(new Pair<>(l, mutationDetails));
    }

    private Predicate<MethodInsnNode> isAutoBoxing() {
        // Any method named valueOf on an owner starting with java/lang, such as Integer.valueOf,
        // is treated as boxing.
        return call -> call.owner.startsWith("java/lang") && call.name.equals("valueOf");
    }

    /**
     * Labels and line numbers have opcode -1 and would fail every opcode range, so they are
     * removed first. Method calls are excluded here because toDestinationMutantPair checks them
     * separately.
     */
    private boolean hasBehaviour(List<AbstractInsnNode> instructions) {
        return instructions.stream()
                .filter(n -> ! (n instanceof LabelNode))
                .filter(n -> ! (n instanceof LineNumberNode))
                .filter(n -> ! (n instanceof MethodInsnNode))
                .anyMatch(simpleLoad().or(dup()).or(isReturn()).negate());
    }

    private Predicate<AbstractInsnNode> dup() {
        // DUP through DUP2_X2 spans the six stack-duplication opcodes.
        return inclusiveRange(DUP, DUP2_X2);
    }

    private Predicate<AbstractInsnNode> simpleLoad() {
        // ACONST_NULL through SALOAD spans constant pushes, local variable loads and array element
        // loads.
        return inclusiveRange(ACONST_NULL, SALOAD);
    }

    private Predicate<AbstractInsnNode> isReturn() {
        // IRETURN through ARETURN spans the value-returning instructions for int, long, float,
        // double and reference; the void RETURN lies outside the range.
        return inclusiveRange(IRETURN, ARETURN);
    }

    private Predicate<AbstractInsnNode> inclusiveRange(int start, int end) {
        return n -> n.getOpcode() >= start && n.getOpcode() <= end;
    }

    /**
     * A mutant counts as mutating a return only when the instruction at its index is a value
     * return; an unresolved method counts as no.
     */
    private boolean mutatesReturn(MutationDetails mutationDetails) {
        Optional<MethodTree> maybeMethod = mutatedMethod(mutationDetails);
        if (!maybeMethod.isPresent()) {
            return false;
        }
        AbstractInsnNode node = maybeMethod.get().instruction(mutationDetails.getInstructionIndex());
        return isReturn().test(node);
    }

    private Predicate<MutationDetails> isLambdaForMethod(List<MutationDetails> removeFilters) {
        // Matching is by name prefix: a true-returns mutant in lambda$process$0 matches a
        // remove-filter mutant in process.
        return m -> removeFilters.stream().anyMatch(l -> m.getMethod().startsWith("lambda$" + l.getMethod()));
    }

    private Predicate<MutationDetails> isFrom(MethodMutatorFactory mutator) {
        return isFrom(mutator.getGloballyUniqueId());
    }

    private Predicate<MutationDetails> isFrom(String id) {
        // The mutant's mutator id must equal the given id exactly.
        return m -> m.getId().getMutator().equals(id);
    }

    private Predicate<MutationDetails> isFrom(Iterable<MethodMutatorFactory> mutators) {
        // The ids are collected once into a set, so the returned predicate does one set lookup per
        // mutant.
        Set<String> ids = StreamSupport.stream(mutators.spliterator(),false)
                .map(f -> f.getGloballyUniqueId())
                .collect(Collectors.toSet());

        return m -> ids.contains(m.getId().getMutator());
    }

    /**
     * Grouping by location pairs the mutants of one method across all its lines. Every mutant
     * matching subsumed is reported when its method has at least one mutant matching by.
     */
    private List<MutationDetails> removeWhenInSameMethod(Predicate<MutationDetails> subsumed, Predicate<MutationDetails> by, List<MutationDetails> mutants) {
        Map<Location, List<MutationDetails>> lessStable = mutants.stream()
                .filter(subsumed)
                .collect(Collectors.groupingBy(m -> m.getId().getLocation()));
        Map<Location, List<MutationDetails>> moreStable = mutants.stream()
                .filter(by)
                .collect(Collectors.groupingBy(m -> m.getId().getLocation()));
        return lessStable.entrySet().stream()
                .filter(e -> moreStable.containsKey(e.getKey()))
                .flatMap(e -> e.getValue().stream())
                .collect(Collectors.toList());
    }

}
