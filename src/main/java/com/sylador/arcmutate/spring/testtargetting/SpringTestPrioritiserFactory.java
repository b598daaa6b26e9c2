/*
 * Supplies pitest with the annotation-aware prioritiser. The class hierarchy is built by scanning
 * the entire code source each time a prioritiser is made.
 */
package com.sylador.arcmutate.spring.testtargetting;

import java.util.Properties;

import org.pitest.classpath.CodeSource;
import org.pitest.coverage.CoverageDatabase;
import org.pitest.mutationtest.build.TestPrioritiser;
import org.pitest.mutationtest.build.TestPrioritiserFactory;

public class SpringTestPrioritiserFactory implements TestPrioritiserFactory {

    @Override
    public String description() {
        return "Spring aware test prioritiser";
    }

    public TestPrioritiser makeTestPrioritiser(Properties props, CodeSource code,
        CoverageDatabase coverage) {
        return new AnnotationAwarePrioritiser(code, coverage, ClassHierarchies.scan(code));
    }
}
