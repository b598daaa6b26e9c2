/*
 * Checks how the Spring test prioritiser assigns tests to mutants. Mutants that act when an object
 * is built get the tests covering constructors, fastest first, and an annotated interface gets its
 * implementations' constructor tests. Other mutants get the tests covering their block. The code
 * source and coverage database are JDK proxies that answer only the calls listed, and any other
 * call throws UnsupportedOperationException.
 */
package com.sylador.arcmutate.spring;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sylador.arcmutate.Mutants;
import com.sylador.arcmutate.spring.testtargetting.SpringTestPrioritiserFactory;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Optional;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.pitest.bytecode.analysis.ClassTree;
import org.pitest.classinfo.ClassName;
import org.pitest.classpath.CodeSource;
import org.pitest.coverage.BlockLocation;
import org.pitest.coverage.CoverageDatabase;
import org.pitest.coverage.TestInfo;
import org.pitest.mutationtest.build.TestPrioritiser;
import org.pitest.mutationtest.engine.MutationDetails;
import org.springframework.validation.annotation.Validated;

class SpringTestPrioritiserTest {

    @Validated
    interface Service {
        void run();
    }

    static class ServiceImpl implements Service {
        @Override
        public void run() {
        }
    }

    /**
     * JUnit makes a new test instance per test method by default, so each test builds its own
     * prioritiser.
     */
    private final TestPrioritiser prioritiser = new SpringTestPrioritiserFactory()
            .makeTestPrioritiser(new Properties(), code(), coverage());

    @Test
    void aMutantActingWhenTheObjectIsBuiltGetsTheConstructorTestsFastestFirst() {
        // The field annotation mutant gets Account's constructor tests, with fast at 5 ms ordered
        // before slow at 30 ms.
        assertEquals(List.of("fast", "slow"), tests(mutant(Account.class, "REMOVE_VALIDATION", "name")));
    }

    @Test
    void anInheritedClassAnnotationGetsTheConstructorTestsOfItsImplementations() {
        // A class-level mutant has an empty method name. Service is an interface, so only the
        // constructor of ServiceImpl supplies tests.
        assertEquals(List.of("buildsImpl"), tests(mutant(Service.class, "REMOVE_VALIDATION", "")));
    }

    @Test
    void otherMutantsGetTheTestsCoveringThem() {
        // close is an ordinary method, so its mutant gets the tests of the non-constructor block.
        assertEquals(List.of("covers"), tests(mutant(Account.class, "REMOVE_SECURITY", "close")));
    }

    private List<String> tests(MutationDetails mutant) {
        return prioritiser.assignTests(mutant).stream().map(TestInfo::getName).collect(Collectors.toList());
    }

    private static MutationDetails mutant(Class<?> clazz, String mutator, String method) {
        // Returns the first matching mutant, and get() throws if the method has none.
        return Mutants.find(clazz, mutator).stream().filter(m -> m.getMethod().equals(method)).findFirst().get();
    }

    private static CodeSource code() {
        return (CodeSource) Proxy.newProxyInstance(CodeSource.class.getClassLoader(), new Class<?>[] {CodeSource.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "codeTrees":
                        // Only these three fixture classes are offered as code trees, built from
                        // the bytes Mutants.SOURCE holds for each.
                        return Stream.of(Account.class, Service.class, ServiceImpl.class)
                                .map(c -> ClassTree.fromBytes(Mutants.SOURCE.getBytes(c.getName()).get()));
                    case "fetchClassBytes":
                        return Mutants.SOURCE.getBytes(((ClassName) args[0]).asJavaName());
                    default:
                        throw new UnsupportedOperationException(method.getName());
                    }
                });
    }

    private static CoverageDatabase coverage() {
        return (CoverageDatabase) Proxy.newProxyInstance(CoverageDatabase.class.getClassLoader(),
                new Class<?>[] {CoverageDatabase.class}, (proxy, method, args) -> {
                    if (!method.getName().equals("getTestsForBlockLocation")) {
                        throw new UnsupportedOperationException(method.getName());
                    }
                    // Any non-constructor block is covered by "covers". Account's constructor is
                    // covered by slow and fast, deliberately listed slowest first. ServiceImpl's
                    // constructor is covered by buildsImpl, and any other constructor by nothing.
                    BlockLocation block = (BlockLocation) args[0];
                    if (!block.getLocation().getMethodName().equals("<init>")) {
                        return List.of(test("covers", 1));
                    }
                    if (block.isFor(ClassName.fromClass(Account.class))) {
                        return List.of(test("slow", 30), test("fast", 5));
                    }
                    return block.isFor(ClassName.fromClass(ServiceImpl.class)) ? List.of(test("buildsImpl", 1))
                            : List.of();
                });
    }

    private static TestInfo test(String name, int ms) {
        // Builds a test with the given name and time, with its class and other fields fixed.
        return new TestInfo("com.x.SomeTest", name, ms, Optional.empty(), 1);
    }
}
