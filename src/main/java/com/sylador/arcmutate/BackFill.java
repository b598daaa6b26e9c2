package com.sylador.arcmutate;

import java.util.function.Function;
import java.util.stream.Collector;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Collectors that the history code uses, handed on to the JDK's own.
 */
public final class BackFill {

  private BackFill() {
  }

  public static <T, U, A, R> Collector<T, ?, R> flatMapping(final Function<? super T, ? extends Stream<? extends U>> mapper,
                                                           final Collector<? super U, A, R> downstream) {
    return Collectors.flatMapping(mapper, downstream);
  }

}
