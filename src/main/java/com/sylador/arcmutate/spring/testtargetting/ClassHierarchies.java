/*
 * Builds a map from each direct supertype, whether superclass or interface, to the classes that
 * name it, by scanning every class tree in the code source. It then walks that map to list a type
 * followed by all of its descendants. scan builds the map itself, while the constructor takes one
 * that is already built.
 */
package com.sylador.arcmutate.spring.testtargetting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.pitest.bytecode.analysis.ClassTree;
import org.pitest.classinfo.ClassName;
import org.pitest.classpath.CodeSource;

/**
 * Discovers the direct inheritance graph of classes/interfaces.
 *
 * Provides a method to return a given class/interface and all of its children in a list
 */
public class ClassHierarchies {
    /**
     * Keyed by parent. A type with no children has no entry, and parents outside the code source
     * can still appear as keys.
     */
    private final Map<ClassName, List<ClassName>> hierarchy;

    public ClassHierarchies(Map<ClassName, List<ClassName>> hierarchy) {
        this.hierarchy = hierarchy;
    }

    public static ClassHierarchies scan(CodeSource source) {
        Map<ClassName, List<ClassName>> hierarchy = source.codeTrees()
            .flatMap(c -> parents(c))
            .collect(
                Collectors.groupingBy(
                    p -> p.parent,
                    Collectors.mapping(
                        s -> s.child,
                        Collectors.toList())));


        return new ClassHierarchies(hierarchy);
    }

    private static Stream<ParentChild> parents(ClassTree c) {
        Stream<ParentChild> superClass;

        // A null superName adds no superclass edge, so only the interface edges remain for that
        // class.
        if (c.rawNode().superName != null) {
            superClass = Stream.of(
                    new ParentChild(ClassName.fromString(c.rawNode().superName), c.name()));
        } else {
            superClass = Stream.empty();
        }

        Stream<ParentChild> interfaces = c.rawNode().interfaces.stream()
            .map(i -> new ParentChild(ClassName.fromString(i), c.name()));

        return Stream.concat(superClass, interfaces);
    }


    public List<ClassName> children(ClassName c) {
        List<ClassName> collected = new ArrayList<>();
        children(collected, c);
        return collected;
    }

    /**
     * Adds c before recursing depth first, so the list starts with the root, and a type reachable
     * through two parents is added once for each path.
     */
    private void children(List<ClassName> collected, ClassName c) {
        collected.add(c);
        this.hierarchy.getOrDefault(c,
                Collections.emptyList()).stream()
                .forEach(child -> children(collected, child));
    }
}
