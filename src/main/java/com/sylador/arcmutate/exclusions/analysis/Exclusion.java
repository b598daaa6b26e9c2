/*
 * Predicate that matches a mutant only when all five parts agree: file name, class name, method
 * name, mutator id and line number. They are checked in that order, and checking stops at the
 * first part that fails.
 */
package com.sylador.arcmutate.exclusions.analysis;

import java.util.function.IntPredicate;
import java.util.function.Predicate;

import org.pitest.classinfo.ClassName;
import org.pitest.mutationtest.engine.MutationDetails;

public final class Exclusion implements Predicate<MutationDetails> {

  private final Predicate<String> file;
  private final Predicate<ClassName> clazz;
  private final Predicate<String> method;
  private final Predicate<String> mutator;
  private final IntPredicate lines;

  public Exclusion(Predicate<String> file,
                   Predicate<ClassName> clazz,
                   Predicate<String> method,
                   Predicate<String> mutator,
                   IntPredicate lines) {
    this.file = file;
    this.clazz = clazz;
    this.method = method;
    this.mutator = mutator;
    this.lines = lines;
  }

  @Override
  public boolean test(MutationDetails md) {
    // The mutant's file name is trimmed before matching, so surrounding whitespace does not
    // prevent a match.
    return file.test(md.getFilename()
            .trim())
            && clazz.test(md.getClassName())
            && method.test(md.getMethod())
            && mutator.test(md.getMutator())
            && lines.test(md.getLineNumber());
  }

}
