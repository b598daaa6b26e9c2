/*
 * Looks up a file by name below a root directory. It first tries the exact path given by the
 * package of the first listed class, then falls back to a recursive search of the whole tree. A
 * root that is not a directory gives an empty result rather than an error, and an I/O failure
 * during the search is rethrown unchecked.
 */
package com.sylador.arcmutate.exclusions.analysis;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import org.pitest.classinfo.ClassName;

/**
 * Finds a file by name below one root, preferring the first class's package directory.
 */
public class DirectoryLocator implements Locator, com.sylador.arcmutate.spring.scan.Locator {

  private final Path root;

  public DirectoryLocator(Path root) {
    this.root = root;
  }

  @Override
  public Optional<Path> locate(List<String> classes, String fileName) {
    if (!Files.isDirectory(root)) {
      return Optional.empty();
    }
    if (!classes.isEmpty()) {
      // Only the package of the first class is tried; for com.foo.Bar and Bar.java the path
      // checked is root/com/foo/Bar.java.
      ClassName pckg = ClassName.fromString(classes.get(0)).getPackage();
      Path inPackage = root.resolve(toFileName(pckg, fileName));
      if (Files.isRegularFile(inPackage)) {
        return Optional.of(inPackage);
      }
    }
    try (Stream<Path> found = Files.find(root, Integer.MAX_VALUE,
            (p, a) -> a.isRegularFile() && p.getFileName().toString().equals(fileName))) {
      // When several files share the name, the walk order of Files.find decides which one is
      // returned.
      return found.findFirst();
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /**
   * "com/foo" and "Bar.java" give "com/foo/Bar.java"; the default package gives the file name.
   */
  public static String toFileName(ClassName packageName, String fileName) {
    String dir = packageName.asInternalName();
    return dir.isEmpty() ? fileName : dir + "/" + fileName;
  }
}
