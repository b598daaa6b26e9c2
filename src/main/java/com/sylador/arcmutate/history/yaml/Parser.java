/*
 * Reads and writes the mutation history as YAML. parseYaml reads the class path entries from the
 * reader first and then the per-file results, turning them into a HistoryData of previous results,
 * class hashes and covering tests, each keyed for lookup. recordClassPath writes a classPath list
 * with one flow-style map per class, and recordResults writes the new results grouped by file and
 * class in a sorted order. Both directions go through the one Yaml instance built in the
 * constructor.
 */
package com.sylador.arcmutate.history.yaml;

import com.sylador.arcmutate.BackFill;
import com.sylador.arcmutate.Pair;
import com.sylador.arcmutate.history.EnrichedResult;
import com.sylador.arcmutate.history.HistoricResult;
import com.sylador.arcmutate.history.HistoryData;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.pitest.classinfo.ClassName;
import org.pitest.classinfo.HierarchicalClassId;
import org.pitest.functional.Streams;
import org.pitest.mutationtest.engine.MutationIdentifier;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.nodes.Tag;

public class Parser {

  private final Yaml yaml;

  public Parser() {
    this.yaml = ConfigureYaml.configure();
  }

  /**
   * parseClassPath reads from the same reader before the file entries are read, so in the input
   * the class path section has to come before the results.
   */
  public HistoryData parseYaml(final BufferedReader input) {
    final Map<ClassName, HierarchicalClassId> previousClassPath = parseClassPath(input);

    final ListSplitter split = new ListSplitter(input, "willNeverMatch:");

    // Each split item is loaded as one SourceFile; items that load to null are dropped, and the
    // classes of all files are flattened into a single list, so the file a class came from plays
    // no further part.
    final List<SourceClass> classes = StreamSupport.stream(split.spliterator(), false)
                                                   .map(item -> this.yaml.loadAs(item,
                                                                                 SourceFile.class))
                                                   .filter(f -> f != null)
                                                   .flatMap(f -> Streams.asStream(f.getClasses()))
                                                   .collect(Collectors.toList());

    // Two recorded mutants can share an identity, for example the same class, method, descriptor,
    // indexes and mutator on different lines; the first one's result is kept.
    final Map<MutationIdentifier, HistoricResult> previousResults = classes.stream()
                                                                           .flatMap(c -> c.getMutants()
                                                                                          .stream()
                                                                                          .map(m -> new Pair<>(m.id(c.getName()),
                                                                                                               m.asHistoricResult())))
                                                                           .collect(Collectors.toMap(Pair::first,
                                                                                                     Pair::second,
                                                                                                     (first, second) -> first));

    // This groups on identity and concatenates covering tests, so duplicates' covering tests are
    // merged. A mutant with null covering test classes fails here.
    final Map<MutationIdentifier, List<ClassName>> previousTestForMutant = classes.stream()
                                                                                  .flatMap(c -> c.getMutants()
                                                                                                 .stream()
                                                                                                 .map(m -> new Pair<>(c.getName(),
                                                                                                                      m)))
                                                                                  .collect(Collectors.groupingBy(p -> p.second()
                                                                                                                       .id(p.first()),
                                                                                                                 BackFill.flatMapping((final Pair<String, Mutant> p) -> p.second()
                                                                                                                                                                         .getCoveringTestClasses()
                                                                                                                                                                         .stream()
                                                                                                                                                                         .map(ClassName::fromString),
                                                                                                                                      Collectors.toList())));

    // Previous results and covering tests are keyed on the mutation identity built from class name
    // and mutant fields, the class path on class name.
    return new HistoryData(previousResults, previousClassPath, previousTestForMutant);
  }

  /**
   * Loads each split item as a ClassPathEntry and keys the converted HierarchicalClassId on its
   * class name; toMap has no merge function here, so two entries for the same class make collect
   * throw IllegalStateException.
   */
  private Map<ClassName, HierarchicalClassId> parseClassPath(final BufferedReader input) {
    final ListSplitter split = new ListSplitter(input, "files:");

    return StreamSupport.stream(split.spliterator(), false)
                        .map(item -> this.yaml.loadAs(item, ClassPathEntry.class))
                        .filter(c -> c != null)
                        .map(ClassPathEntry::asClassHistory)
                        .collect(Collectors.toMap(hc -> hc.getId()
                                                          .getName(), Function.identity()));

  }

  /**
   * Writes a classPath header, then each class as a list item holding one flow-style map of its
   * Java name, class hash and hierarchical hash, the same fields a ClassPathEntry is built from.
   */
  public void recordClassPath(final PrintWriter output, final List<HierarchicalClassId> entries) {
    output.print("classPath:\n");
    entries.stream()
           .map(hc -> new ClassPathEntry(hc.getId()
                                           .getName()
                                           .asJavaName(),
                                         hc.getId()
                                           .getHash(),
                                         hc.getHierarchicalHash()))
           .forEach(cp -> output.print("- " + this.yaml.dumpAs(cp,
                                                                     Tag.MAP,
                                                                     DumperOptions.FlowStyle.FLOW)));
    // Flushes so the class path text reaches the underlying writer before the method returns.
    output.flush();
  }

  public void recordResults(final PrintWriter output, final List<EnrichedResult> newResults) {
    final List<SourceFile> files = newResults.stream()
                                             .collect(Collectors.groupingBy(EnrichedResult::fileName,
                                                                            Collectors.groupingBy(EnrichedResult::clazz)))
                                             .entrySet()
                                             .stream()
                                             .map(e -> new SourceFile(e.getKey(),
                                                                      e.getValue()
                                                                       .entrySet()
                                                                       .stream()
                                                                       .map(e2 -> new SourceClass(e2.getKey(),
                                                                                                  e2.getValue()
                                                                                                    .stream()
                                                                                                    .map(Mutant::new)
                                                                                                    .sorted(Comparator.comparing(Mutant::getLine)
                                                                                                                      .thenComparing(Mutant::getMethod)
                                                                                                                      .thenComparing(Mutant::firstIndex)
                                                                                                                      .thenComparing(Mutant::getMutator))
                                                                                                    .collect(Collectors.toList())))
                                                                       .sorted(Comparator.comparing(SourceClass::getName))
                                                                       .collect(Collectors.toList())))
                                             .sorted(Comparator.comparing(SourceFile::getName))
                                             .collect(Collectors.toList());

    // Wrapping the list in Results makes the dump a map whose files property holds the sorted
    // list; AUTO leaves the layout of each collection to the dumper, unlike the single-line flow
    // style used for class path entries.
    final Results r = new Results();
    r.setFiles(files);
    output.print(this.yaml.dumpAs(r,
                                  Tag.MAP,
                                  DumperOptions.FlowStyle.AUTO));
  }

}
