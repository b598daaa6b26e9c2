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

/**
 * Rewrites descriptions so synthetic lambda methods read like "2nd lambda in run", and drops this
 * class's own internal-name prefix.
 */
public class DescriptionImprover implements MutationInterceptor {

  private Map<String, String> lambdaNameToNumber;
  private Set<Location> lambdas;

  @Override
  public InterceptorType type() {
    return InterceptorType.MODIFY_COSMETIC;
  }

  @Override
  public void begin(ClassTree classTree) {
    // lambdas must be filled before createCallTree, which folds each of them into its caller.
    this.lambdas = findLambdaMethods(classTree);
    Map<Location, List<Location>> locationCallTree = createCallTree(classTree);
    this.lambdaNameToNumber = mapLambdasToCleanNames(locationCallTree);
  }

  @Override
  public Collection<MutationDetails> intercept(Collection<MutationDetails> collection, Mutater mutater) {
    return collection.stream()
            .map(this::improveLambdaDescriptions)
            .map(this::makeSelfReferencesLessVerbose)
            .collect(Collectors.toList());
  }

  @Override
  public void end() {
    // do nothing
  }

  private MutationDetails improveLambdaDescriptions(MutationDetails mutationDetails) {
    if (isLambda(mutationDetails.getId().getLocation())) {
      String method = mutationDetails.getMethod();
      String verboseName = mutationDetails.getClassName().asInternalName() + "::" + method;
      String improvedName = lambdaNameToNumber.get(method);


      String existingDescription = mutationDetails.getDescription();
      String improved;
      // If the description names the lambda as Owner::method, replace that text; otherwise append
      // the friendly name.
      if (existingDescription.contains(verboseName)) {
        improved = existingDescription.replace(verboseName, improvedName);
      } else {
        improved = existingDescription + " in " + improvedName;
      }
      return mutationDetails.withDescription(improved);
    } else {
      return mutationDetails;
    }
  }

  private MutationDetails makeSelfReferencesLessVerbose(MutationDetails mutationDetails) {
    // Runs after the lambda step, so any remaining "com/foo/Bar::" prefix for this class is
    // stripped, e.g. "com/foo/Bar::baz" becomes "baz".
    String verboseName = mutationDetails.getClassName().asInternalName() + "::";
    String description = mutationDetails.getDescription();
    if (description.contains(verboseName)) {
      return mutationDetails.withDescription(description.replace(verboseName, ""));
    } else {
      return mutationDetails;
    }
  }

  private static Map<String, String> mapLambdasToCleanNames(Map<Location, List<Location>> locationCallTree) {
    HashMap<String, String> lambdaToBetterName = new HashMap<>();
    for (Map.Entry<Location, List<Location>> each : locationCallTree.entrySet()) {
      // Numbering is relative to the smallest lambda number under the same caller, with gaps kept:
      // lambda$run$3 and lambda$run$5 become 1st and 3rd.
      Optional<Integer> firstLambdaNumber = each.getValue().stream()
              .map(Location::getMethodName)
              .map(DescriptionImprover::lambdaNumber)
              .min(Integer::compareTo);

      for (Location lambda : each.getValue()) {
        lambdaToBetterName.put(
                lambda.getMethodName(),
                adjustLambdaName(lambda.getMethodName(), each.getKey(), firstLambdaNumber)
        );
      }
    }
    return lambdaToBetterName;
  }

  /**
   * Lambdas nested in lambdas end up under the outermost non-lambda method whatever order the set
   * yields: whichever lambda is folded first, its calls move up with its caller's.
   */
  private Map<Location, List<Location>> createCallTree(ClassTree classTree) {
    // Initial map from every method -> List<lambdas-it-calls>
    Map<Location, List<Location>> locationCallTree = classTree.methods()
            .stream()
            .collect(Collectors.toMap(
                    MethodTree::asLocation, m -> findSelfDefinedLambdasCalls(m, classTree.name())));

    // Now we fold each lambda's calls into the method that calls it
    for (Location each : lambdas) {
      // Find who calls the lambda
      Location caller = findCaller(each, locationCallTree);
      // Grab any existing calls (e.g. for a lambda that calls other lambdas)
      List<Location> calls = locationCallTree.getOrDefault(caller, new ArrayList<>());
      // Make a note of what the lambda calls
      calls.addAll(locationCallTree.get(each));
      // Override any existing entry - we've captured all calls
      locationCallTree.put(caller, calls);
      // Drop the lambda's own entry, its calls now belong to the caller
      locationCallTree.remove(each);

    }
    return locationCallTree;
  }

  private Set<Location> findLambdaMethods(ClassTree classTree) {
    return classTree.methods()
            .stream()
            .filter(MethodTree::isSynthetic)
            .filter(m -> m.rawNode().name.contains("lambda$"))
            .map(MethodTree::asLocation)
            .collect(Collectors.toSet());
  }

  /**
   * Throws if no method in the class references the lambda through invokedynamic, which makes
   * begin fail for that class.
   */
  private Location findCaller(Location lambda, Map<Location, List<Location>> locationCallTree) {
    for (Map.Entry<Location, List<Location>> each : locationCallTree.entrySet()) {
      // Call lists hold locations with an empty descriptor, so the lambda's descriptor is dropped
      // before the lookup.
      Location lambdaWithoutDesc = Location.location(lambda.getClassName(), lambda.getMethodName(), "");
      if (each.getValue().contains(lambdaWithoutDesc)) {
        return each.getKey();
      }
    }
    throw new IllegalStateException("No caller for " + lambda);
  }

  private boolean isLambda(Location loc) {
    return lambdas.contains(loc);
  }

  private static String adjustLambdaName(String name, Location key, Optional<Integer> firstLambdaNumber) {
    int absoluteLambdaNumber = lambdaNumber(name);
    // E.g. lambda$run$4 with first number 2 gives 3, so "3rd lambda in run".
    int relativeLambdaNumber = absoluteLambdaNumber - firstLambdaNumber.orElse(0) + 1;
    return niceLambdaName(relativeLambdaNumber, key.getMethodName());
  }

  private List<Location> findSelfDefinedLambdasCalls(MethodTree t, ClassName clazz) {
    return t.instructions()
            .stream()
            .flatMap(node -> selfDefinedLambdaCall(node, clazz))
            .collect(Collectors.toList());
  }

  private Stream<Location> selfDefinedLambdaCall(AbstractInsnNode node, ClassName clazz) {
    if (!(node instanceof InvokeDynamicInsnNode)) {
      return Stream.empty();
    }
    InvokeDynamicInsnNode invoke = (InvokeDynamicInsnNode) node;
    // Only method-handle bootstrap arguments owned by this class and named lambda$ count; method
    // references to ordinary methods are ignored.
    return Arrays.stream(invoke.bsmArgs)
            .filter(o -> o instanceof Handle)
            .map(o -> (Handle) o)
            .filter(h -> h.getOwner().equals(clazz.asInternalName()))
            .filter(h -> h.getName().contains("lambda$"))
            .map(h -> {
              return Location.location(
                      clazz,
                      h.getName(),
                      ""
              );
            });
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
        numberString = relativeNumber + "th";
        break;
    }
    return numberString + " lambda in " + parentMethod;
  }

  /**
   * Reads the digits after the last '$', e.g. "lambda$run$4" gives 4; a non-numeric suffix throws
   * NumberFormatException.
   */
  private static int lambdaNumber(String name) {
    int end = name.lastIndexOf('$');
    return Integer.parseInt(name.substring(end + 1));
  }
}
