/*
 * One exclusion rule in text form: glob patterns for file, class, method and mutator, plus an
 * inclusive line range. asExclusion turns it into an Exclusion predicate. Every text part is
 * trimmed on construction, and a lone "*" matches anything. withLine and withFileName return new
 * copies and leave this one unchanged.
 */
package com.sylador.arcmutate.exclusions.analysis;

import java.util.Objects;
import java.util.function.IntPredicate;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.pitest.util.Glob;

public final class TextExclusion {

  private final String file;
  private final String clazz;
  private final String method;
  private final String mutator;
  private final int lineStart;
  private final int lineEnd;

  TextExclusion(String file,
                String clazz,
                String method,
                String mutator,
                int lineStart,
                int lineEnd) {
    this.file = file.trim();
    this.clazz = clazz.trim();
    this.method = method.trim();
    this.mutator = mutator.trim();
    this.lineStart = lineStart;
    this.lineEnd = lineEnd;
  }

  /**
   * Matches every mutant: all patterns are "*" and lines run from 0 to Integer.MAX_VALUE, both of
   * which toString prints as "*".
   */
  public static TextExclusion emptyLocation() {
    return new TextExclusion(
            "*",
            "*",
            "*",
            "*",
            0,
            Integer.MAX_VALUE
    );
  }

  /**
   * The class pattern is tested against the class's Java name, not against the ClassName object.
   */
  public Exclusion asExclusion() {
    return new Exclusion(
            glob(file),
            c -> glob(clazz).test(c.asJavaName()),
            glob(method),
            glob(mutator),

            // Inclusive line range
            range(lineStart, lineEnd)
    );
  }

  public TextExclusion withLine(int lineStart, int lineEnd) {
    return new TextExclusion(
            file,
            clazz,
            method,
            mutator,
            lineStart,
            lineEnd
    );
  }

  public TextExclusion withFileName(String file) {
    return new TextExclusion(
            file,
            clazz,
            method,
            mutator,
            lineStart,
            lineEnd
    );
  }

  @Override
  public String toString() {
    return Stream.of(
            file,
            clazz,
            method,
            mutator,
            intAsString(lineStart),
            intAsString(lineEnd))
            .collect(Collectors.joining(","));
  }

  /**
   * A start of 0 and an end of Integer.MAX_VALUE both print as "*", the same text used for an open
   * range.
   */
  private String intAsString(int i) {
    if (i == 0 || i == Integer.MAX_VALUE) {
      return "*";
    } else {
      return i + "";
    }
  }

  private static Predicate<String> glob(String part) {
    String trimmed = part.trim();
    // The comparison runs after trimming, so " * " also matches everything. Any other text becomes
    // a pitest Glob.
    if (trimmed.equals("*")) {
      return s -> true;
    } else {
      return new Glob(trimmed);
    }
  }

  /**
   * Both ends are inclusive: range(10, 20) accepts 10 and 20 but rejects 9 and 21.
   */
  private static IntPredicate range(int start, int end) {
    return i -> i >= start && i <= end;
  }

  /**
   * Compares the trimmed values, so two rules that differ only in surrounding whitespace are
   * equal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    TextExclusion that = (TextExclusion) o;
    return lineStart == that.lineStart && lineEnd == that.lineEnd && Objects.equals(file, that.file) && Objects.equals(clazz, that.clazz) && Objects.equals(method, that.method) && Objects.equals(mutator, that.mutator);
  }

  @Override
  public int hashCode() {
    return Objects.hash(file, clazz, method, mutator, lineStart, lineEnd);
  }
}
