package com.sylador.arcmutate.exclusions.analysis;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.pitest.mutationtest.engine.MutationDetails;

public class ExclusionParser {

  /**
   * Searches the start directory and up to three levels below it.
   */
  private static int MAX_WALK_DEPTH = 3;

  public Predicate<MutationDetails> parseDirectory(Path start) {
    try (Stream<Path> paths = Files.walk(start, MAX_WALK_DEPTH)) {
      // flatMap closes each inner stream once consumed, which fires onClose and closes the file; a
      // parse failure still leaves earlier files closed.
      List<Exclusion> exclusions = paths.filter(f -> f.getFileName()
              .toString()
              .endsWith(".pitest"))
              .filter(Files::isRegularFile)
              .map(this::asInputStream)

              // perform exception-throwing line stream operation and make sure it gets closed
              .flatMap(i -> parseInputStream(i).onClose(noThrowClose(i)))

              .map(TextExclusion::asExclusion)
              .collect(Collectors.toList());
      // With no .pitest files nothing is excluded.
      if (exclusions.isEmpty()) {
        return m -> false;
      } else {
        return Or.or(exclusions);
      }
    } catch (IOException ex) {
      // Raised when the start directory cannot be walked, e.g. when it does not exist.
      throw new UncheckedIOException(ex);
    }
  }

  /**
   * Lines are read lazily but collected here, so all reading finishes before return; the caller
   * still owns and closes the stream.
   */
  public static Predicate<MutationDetails> parse(InputStream is) {
    return Or.or(parseRaw(is)
            .map(TextExclusion::asExclusion)
            .collect(Collectors.toList()));
  }

  /**
   * Lazy: nothing is read until a terminal operation, so the stream must stay open until then.
   */
  public static Stream<TextExclusion> parseRaw(InputStream is) {
    return parseInputStream(is);
  }

  private Runnable noThrowClose(InputStream in) {
    return () -> {
      try {
        in.close();
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    };
  }

  private InputStream asInputStream(Path p) {
    try {
      return Files.newInputStream(p);
    } catch (IOException e) {
      // Open failures are wrapped in RuntimeException, not UncheckedIOException.
      throw new RuntimeException(e);
    }
  }

  private static Stream<TextExclusion> parseInputStream(InputStream is) {
    BufferedReader r = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
    return r.lines()
            .flatMap(ExclusionParser::toExclusion);
  }

  private static Stream<TextExclusion> toExclusion(String line) {
    // Comment lines may have leading whitespace. A blank line splits to one part and is rejected
    // below.
    if (line.trim()
            .startsWith("#")) {
      return Stream.empty();
    } else {
      // Format is file,class,method,mutator,startLine,endLine, e.g. "Foo.java,com.Foo,*,*,10,20".
      // split drops trailing empty fields, so a line ending in a comma has too few parts.
      String[] parts = line.split(",");
      if (parts.length != 6) {
        throw new IllegalArgumentException("Invalid line " + line);
      }
      return Stream.of(new TextExclusion(
              parts[0],
              parts[1],
              parts[2],
              parts[3],
              parseIntOrElse(parts[4], 0),
              parseIntOrElse(parts[5], Integer.MAX_VALUE)
      ));
    }
  }

  private static int parseIntOrElse(String s, int orElse) {
    String trimmed = s.trim();
    if (trimmed.equals("*")) {
      return orElse;
    } else {
      try {
        return Integer.parseInt(trimmed);
      } catch (NumberFormatException ex) {
        throw new IllegalArgumentException("Expected " + s + " to be an integer or the '*' wildcard character.");
      }
    }
  }
}
