/*
 * Defines SWAP_PREDICATE_OR as a SwapMutator whose targets map calls to or on Predicate,
 * IntPredicate, LongPredicate and DoublePredicate onto and, derived from the same location.
 */
package com.sylador.arcmutate.mutators.swap.predicate;

import com.sylador.arcmutate.mutators.MethodDesc;
import com.sylador.arcmutate.mutators.MethodLocation;
import com.sylador.arcmutate.mutators.swap.SwapMutator;

import java.util.HashMap;
import java.util.Map;
import java.util.function.DoublePredicate;
import java.util.function.IntPredicate;
import java.util.function.LongPredicate;
import java.util.function.Predicate;

public enum SwapOrMutator implements SwapMutator {
  SWAP_PREDICATE_OR;

  @Override
  public Map<MethodLocation, MethodLocation> targets() {
    // A new map is built on every call, with one entry per predicate interface added below.
    Map<MethodLocation, MethodLocation> m = new HashMap<>();
    addReplacement(m, Predicate.class);
    addReplacement(m, IntPredicate.class);
    addReplacement(m, LongPredicate.class);
    addReplacement(m, DoublePredicate.class);
    return m;
  }

  private void addReplacement(
      Map<MethodLocation, MethodLocation> m, Class<?> clazz) {
    // The descriptor takes and returns the interface itself, e.g. for LongPredicate the key is
    // or(LongPredicate) returning LongPredicate on LongPredicate.
    MethodLocation orig =
        MethodLocation.location(
            clazz, "or", MethodDesc.returning(clazz).withParam(clazz));
    // The value is the key passed through withMethod with and, so owner and descriptor come from
    // the same location.
    m.put(orig, orig.withMethod("and"));
  }

  public String url() {
    return "https://docs.arcmutate.com/docs/extended-operators.html#swap_predicate_or";
  }
}
