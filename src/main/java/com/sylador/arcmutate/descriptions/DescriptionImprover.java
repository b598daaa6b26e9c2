/*
 * Rewrites mutation descriptions so compiler-generated lambda methods read as their position
 * inside the enclosing method, and references to the mutated class's own members lose the class
 * prefix. When a class begins, it collects the synthetic lambda$ methods and maps each method to
 * the lambdas its invokedynamic instructions reference. It then folds lambdas referenced from
 * lambdas into their caller and numbers each caller's lambdas from 1. Each mutation then passes
 * through the lambda rewrite and the prefix removal. begin must run before intercept, since both
 * rewrites read the state it builds.
 */
package com.sylador.arcmutate.descriptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.objectweb.asm.Handle;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.InvokeDynamicInsnNode;
import org.pitest.bytecode.analysis.ClassTree;
import org.pitest.bytecode.analysis.MethodTree;
import org.pitest.classinfo.ClassName;
import org.pitest.mutationtest.build.InterceptorType;
import org.pitest.mutationtest.build.MutationInterceptor;
import org.pitest.mutationtest.engine.Location;
import org.pitest.mutationtest.engine.Mutater;
import org.pitest.mutationtest.engine.MutationDetails;
import org.pitest.util.Log;

public class DescriptionImprover implements MutationInterceptor {

    /**
     * Maps a lambda method name to its readable name, such as "2nd lambda in foo"; keyed by name
     * only, without descriptor.
     */
    private Map<String, String> lambdaNameToNumber;
    /**
     * Locations, with descriptors, of the current class's synthetic lambda methods.
     */
    private Set<Location> lambdas;

    @Override
    public InterceptorType type() {
        return InterceptorType.MODIFY_COSMETIC;
    }

    @Override
    public void begin(ClassTree clazz) {
        // Must be filled first, because createCallTree walks this set.
        lambdas = findLambdaMethods(clazz);
        Map<Location, List<Location>> locationCallTree = createCallTree(clazz);
        lambdaNameToNumber = mapLambdasToCleanNames(locationCallTree);
    }

    @Override
    public Collection<MutationDetails> intercept(Collection<MutationDetails> mutations, Mutater m) {
        return mutations.stream()
                .map(this::improveLambdaDescriptions)
                .map(this::makeSelfReferencesLessVerbose)
                .collect(Collectors.toList());
    }

    @Override
    public void end() {
        // nothing to do
    }

    private MutationDetails improveLambdaDescriptions(MutationDetails mutationDetails) {
        if (isLambda(mutationDetails.getId().getLocation())) {
            String method = mutationDetails.getMethod();
            String verboseName = mutationDetails.getClassName().asInternalName() + "::" + method;
            String improvedName = lambdaNameToNumber.get(method);

            String existingDescription = mutationDetails.getDescription();

            final String improved;
            // e.g. "removed call to com/x/Foo::lambda$bar$0" becomes "removed call to 1st lambda
            // in bar"; a description without the full name gets " in 1st lambda in bar" appended.
            if (existingDescription.contains(verboseName)) {
                improved = existingDescription.replace(verboseName, improvedName);
            }
            else {
                improved = existingDescription + " in " + improvedName;
            }
            return mutationDetails.withDescription(improved);
        }
        else {
            return mutationDetails;
        }
    }

    private MutationDetails makeSelfReferencesLessVerbose(MutationDetails mutationDetails) {
        final String verboseName = mutationDetails.getClassName().asInternalName() + "::";
        String description = mutationDetails.getDescription();
        // e.g. for class com/x/Foo, "replaced return of com/x/Foo::helper" becomes "replaced
        // return of helper"; every occurrence is removed.
        if (description.contains(verboseName)) {
            return mutationDetails.withDescription(description.replace(verboseName, ""));
        }
        else {
            return mutationDetails;
        }
    }

    private static Map<String, String> mapLambdasToCleanNames(Map<Location, List<Location>> locationCallTree) {
        HashMap<String, String> lambdaToBetterName = new HashMap<>();
        for (Map.Entry<Location, List<Location>> each : locationCallTree.entrySet()) {
            // The smallest compiler number among a caller's lambdas becomes number 1; a caller
            // with no lambdas adds no names.
            Optional<Integer> firstLambdaNumber = each.getValue().stream().map(Location::getMethodName)
                    .map(DescriptionImprover::lambdaNumber).min(Integer::compareTo);
            for (Location lambda : each.getValue()) {
                lambdaToBetterName.put(lambda.getMethodName(), adjustLambdaName(lambda.getMethodName(), each.getKey(), firstLambdaNumber));
            }
        }
        return lambdaToBetterName;
    }

    private Map<Location, List<Location>> createCallTree(ClassTree clazz) {
        // Every method, lambdas included, starts mapped to the lambdas its own body references.
        Map<Location, List<Location>> locationCallTree = clazz.methods().stream()
                .collect(Collectors.toMap(
                        MethodTree::asLocation, m -> findSelfDefinedLambdasCalls(m, clazz.name())
                ));

        // Each lambda that has a caller moves its own references into that caller's list and loses
        // its entry, so those lambdas are numbered together with the caller's lambdas.
        for (Location lambdaMethod : lambdas) {
            Location caller = findCaller(lambdaMethod, locationCallTree);

            // A lambda that no method references keeps its own entry.
            if (caller != null) {
                List<Location> calls = locationCallTree.getOrDefault(caller, new ArrayList<>());
                calls.addAll(locationCallTree.get(lambdaMethod));
                locationCallTree.put(caller, calls);
                locationCallTree.remove(lambdaMethod);
            }
        }
        return locationCallTree;
    }

    private Set<Location> findLambdaMethods(ClassTree clazz) {
        return clazz.methods().stream()
                .filter(MethodTree::isSynthetic)
                .filter(m -> isLambda(m.rawNode().name))
                .map(MethodTree::asLocation).collect(Collectors.toSet());
    }

    private Location findCaller(Location lambda, Map<Location, List<Location>> locationCallTree) {
        for (Map.Entry<Location, List<Location>> each : locationCallTree.entrySet()) {
            // References are recorded with an empty descriptor, so the lambda is compared in that
            // form; the first method whose list holds it is returned.
            Location lambdaWithoutDesc = Location.location(lambda.getClassName(), lambda.getMethodName(), "");
            if (each.getValue().contains(lambdaWithoutDesc)) {
                return each.getKey();
            }
        }
        return null;
    }

    private boolean isLambda(Location loc) {
        return lambdas.contains(loc);
    }

    private static String adjustLambdaName(String name, Location key, Optional<Integer> firstLambdaNumber) {
        int absoluteLambdaNumber = lambdaNumber(name);
        // e.g. lambda$foo$5 in a group whose lowest number is 3 gives 5 - 3 + 1 = 3, so "3rd
        // lambda in foo"; the default of 0 applies only to an empty group.
        int relativeLambdaNumber = absoluteLambdaNumber - firstLambdaNumber.orElse(0) + 1;
        return niceLambdaName(relativeLambdaNumber, key.getMethodName());
    }

    private List<Location> findSelfDefinedLambdasCalls(MethodTree t, ClassName clazz) {
        return t.instructions().stream()
                .flatMap(node -> selfDefinedLambdaCall(node, clazz))
                .collect(Collectors.toList());
    }

    private Stream<Location> selfDefinedLambdaCall(AbstractInsnNode node, ClassName clazz) {
        if (!(node instanceof InvokeDynamicInsnNode)) {
            return Stream.empty();
        }
        else {
            InvokeDynamicInsnNode invoke = (InvokeDynamicInsnNode) node;
            // Only method handles in the bootstrap arguments that point to a lambda$ method of
            // this same class count; handles to other classes or to ordinary methods are skipped.
            return Arrays.stream(invoke.bsmArgs)
                    .filter(o -> o instanceof Handle)
                    .map(o -> (Handle) o)
                    .filter(h -> h.getOwner().equals(clazz.asInternalName()))
                    .filter(h -> isLambda(h.getName()))
                    .map(h -> Location.location(clazz, h.getName(), ""));
        }
    }

    private boolean isLambda(String name) {
        return name.startsWith("lambda$");
    }

    private static String niceLambdaName(int relativeNumber, String parentMethod) {
        String numberString;
        switch (relativeNumber) {
            case 1:
                numberString = "1st";
                break;
            case 2:
                numberString = "2nd";
                break;
            case 3:
                numberString = "3rd";
                break;
            default:
                // e.g. 4 gives "4th".
                numberString = relativeNumber + "th";
                break;
        }

        return numberString + " lambda in " + parentMethod;
    }

    private static int lambdaNumber(String name) {
        // The number after the last $, e.g. 2 for lambda$run$2; a non-numeric ending logs a
        // warning and counts as 0.
        int end = name.lastIndexOf('$');
        try {
            return Integer.parseInt(name.substring(end + 1));
        }
        catch (NumberFormatException ex) {
            Log.getLogger().warning("Couldn't parse lambda number from " + name);
            return 0;
        }
    }

}
