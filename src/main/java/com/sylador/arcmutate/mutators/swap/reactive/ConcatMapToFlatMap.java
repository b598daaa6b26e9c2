/*
 * Defines REACTIVE_CONCATMAP_TO_FLATMAP as a SwapMutator whose targets replace concatMap calls
 * with flatMap. The owners are RX2_OBSERVABLE, RX2_FLOWABLE, RX3_OBSERVABLE and RX3_FLOWABLE, each
 * with its matching function type, plus FLUX with java.util.function.Function. Each owner gets two
 * mappings, one per overload.
 */
package com.sylador.arcmutate.mutators.swap.reactive;

import com.sylador.arcmutate.mutators.MethodDesc;
import com.sylador.arcmutate.mutators.MethodLocation;
import com.sylador.arcmutate.mutators.UnifiedType;
import com.sylador.arcmutate.mutators.swap.SwapMutator;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public enum ConcatMapToFlatMap implements SwapMutator {
  REACTIVE_CONCATMAP_TO_FLATMAP;

  @Override
  public Map<MethodLocation, MethodLocation> targets() {
    // A new map is built on every call; each line below pairs an owner with the type used as first
    // parameter in its descriptors.
    Map<MethodLocation, MethodLocation> map = new HashMap<>();

    addReplacement(map, UnifiedType.RX2_OBSERVABLE, UnifiedType.RX2_FUNCTION);
    addReplacement(map, UnifiedType.RX2_FLOWABLE, UnifiedType.RX2_FUNCTION);
    addReplacement(map, UnifiedType.RX3_OBSERVABLE, UnifiedType.RX3_FUNCTION);
    addReplacement(map, UnifiedType.RX3_FLOWABLE, UnifiedType.RX3_FUNCTION);
    addReplacement(map, UnifiedType.FLUX, UnifiedType.object(Function.class));

    return map;
  }

  private static void addReplacement(
      Map<MethodLocation, MethodLocation> map, UnifiedType owner, UnifiedType function) {
    // The key returns the owner type and takes only the function, e.g. concatMap(Function)
    // returning FLUX on FLUX.
    MethodLocation location =
        MethodLocation.location(
            owner.asClass(), "concatMap", MethodDesc.returning(owner).withParam(function).build());

    map.put(location, location.withMethod("flatMap"));

    // The overload with a trailing int has a different descriptor, so it needs its own entry to be
    // matched.
    MethodLocation twoParam =
        MethodLocation.location(
            owner.asClass(),
            "concatMap",
            MethodDesc.returning(owner).withParam(function).withParam(UnifiedType.INT).build());

    map.put(twoParam, twoParam.withMethod("flatMap"));
  }

  /**
   * Returns the documentation address reported for this operator.
   */
  public String url() {
    return "https://docs.arcmutate.com/docs/extended-operators.html#reactive_concatmap_to_flatmap";
  }
}
