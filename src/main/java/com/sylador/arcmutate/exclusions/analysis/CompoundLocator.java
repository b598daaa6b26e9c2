/*
 * Finds a file across several source roots by asking one DirectoryLocator per root, then settling
 * on a single answer when more than one root holds the file.
 */
package com.sylador.arcmutate.exclusions.analysis;

import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.pitest.classinfo.ClassName;

public class CompoundLocator implements Locator {

  private final Collection<Locator> children;

  public CompoundLocator(Collection<Path> roots) {
    this.children = roots.stream()
            .map(DirectoryLocator::new)
            .collect(Collectors.toList());
  }

  @Override
  public Optional<Path> locate(List<String> classes, String fileName) {
    // Each child gives at most one path, so the list holds one entry per root that found the file.
    List<Path> matches = children.stream()
            .flatMap(c -> optionalToStream(c.locate(classes, fileName)))
            .collect(Collectors.toList());
    // If no root found it the result is empty. A single hit is returned as it is.
    if (matches.isEmpty()) {
      return Optional.empty();
    } else if (matches.size() == 1) {
      return Optional.of(matches.get(0));
    } else {
      // Pick the one that matches the package name
      ClassName pckg = ClassName.fromString(classes.get(0))
              .getPackage();
      String fullName = DirectoryLocator.toFileName(pckg, fileName);
      return matches.stream()
              .filter(p -> p.toString().endsWith(fullName))
              .findAny();
    }
  }

  private static <T> Stream<T> optionalToStream(Optional<T> opt) {
    if (opt.isPresent()) {
      return Stream.of(opt.get());
    } else {
      return Stream.empty();
    }
  }

}
