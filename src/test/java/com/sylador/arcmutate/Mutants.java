/*
 * Wraps pitest's Gregor mutation engine and its interceptor lifecycle, so tests can find mutants
 * in their own compiled sample classes, filter them through an interceptor, and load or run a
 * single mutant. Every method reads class bytes from one shared source backed by the context class
 * loader, so sample classes must be on the test class path. Tests either call find and then
 * intercept, or call mutater and then run or load with that same mutater. The params method builds
 * the minimal options that the interceptor factories are given.
 */
package com.sylador.arcmutate;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.pitest.bytecode.analysis.ClassTree;
import org.pitest.classinfo.ClassByteArraySource;
import org.pitest.classinfo.ClassName;
import org.pitest.classpath.ClassloaderByteArraySource;
import org.pitest.mutationtest.build.InterceptorParameters;
import org.pitest.mutationtest.build.MutationInterceptor;
import org.pitest.mutationtest.config.ReportOptions;
import org.pitest.mutationtest.engine.MutationDetails;
import org.pitest.mutationtest.engine.gregor.GregorMutater;
import org.pitest.mutationtest.engine.gregor.MethodMutatorFactory;
import org.pitest.mutationtest.engine.gregor.config.Mutator;

/**
 * Runs pitest's own mutation engine and interceptors on classes compiled with the tests.
 */
public final class Mutants {
    /**
     * Reading bytes through the context class loader means any class compiled with the tests,
     * including nested static samples, can be mutated.
     */
    public static final ClassByteArraySource SOURCE = ClassloaderByteArraySource.fromContext();

    private Mutants() {
    }

    public static GregorMutater mutater(String... mutators) {
        return mutater(Mutator.fromStrings(List.of(mutators)));
    }

    public static GregorMutater mutater(Collection<MethodMutatorFactory> mutators) {
        // The filter m -> true lets every method of the class be mutated.
        return new GregorMutater(SOURCE, m -> true, mutators);
    }

    /**
     * Mutator names are pitest operator or group names such as "MATH". The mutants come back as a
     * list in the order the engine reports them.
     */
    public static List<MutationDetails> find(Class<?> clazz, String... mutators) {
        return mutater(mutators).findMutations(ClassName.fromClass(clazz));
    }

    public static Collection<MutationDetails> intercept(MutationInterceptor interceptor, Class<?> clazz,
            Collection<MutationDetails> mutants) {
        // The interceptor gets the class tree before filtering and is ended after it, the same
        // begin, intercept, end order that pitest uses.
        interceptor.begin(ClassTree.fromBytes(SOURCE.getBytes(clazz.getName()).get()));
        // Hands over a fresh mutater with no operators. The mutants being filtered come only from
        // the caller's list.
        Collection<MutationDetails> result = interceptor.intercept(mutants, mutater(List.of()));
        interceptor.end();
        return result;
    }

    /**
     * Loads the made mutant of a sample class in a fresh loader and calls one of its methods on a new
     * instance.
     */
    public static Object run(GregorMutater mutater, MutationDetails mutant, String method, Object... args)
            throws Exception {
        // The sample needs a no-argument constructor. setAccessible is needed because the samples
        // are package-private nested classes.
        Class<?> clazz = load(mutater, mutant);
        Constructor<?> ctor = clazz.getDeclaredConstructor();
        ctor.setAccessible(true);
        // The first declared method with a matching name is used, so with overloads the choice
        // depends on getDeclaredMethods order. If no method has that name, get throws.
        Method m = Arrays.stream(clazz.getDeclaredMethods()).filter(each -> each.getName().equals(method))
                .findFirst().get();
        m.setAccessible(true);
        return m.invoke(ctor.newInstance(), args);
    }

    /**
     * The made mutant's class, defined in a fresh loader.
     */
    public static Class<?> load(GregorMutater mutater, MutationDetails mutant) throws ClassNotFoundException {
        // Rebuilds the mutated bytes from the mutant's id. The mutater passed here should include
        // the operator that produced the mutant.
        byte[] bytes = mutater.getMutation(mutant.getId()).getBytes();
        String name = mutant.getClassName().asJavaName();
        // Each call makes a new child of the test loader, so the same class name can be defined
        // once per mutant. The initializer defines the mutant, and loadClass checks classes this
        // loader has already defined before asking the parent, so it returns the mutant instead of
        // the original class.
        return new ClassLoader(Mutants.class.getClassLoader()) {
            {
                defineClass(name, bytes, 0, bytes.length);
            }
        }.loadClass(name);
    }

    public static InterceptorParameters params(Path reportDir, Path... sourceDirs) {
        // The report directory also serves as the project base, so a factory that looks for files
        // beside the reports or in the project finds the same temporary directory. Only the
        // options and the byte source are passed to InterceptorParameters; the other arguments are
        // null.
        ReportOptions data = new ReportOptions();
        data.setReportDir(reportDir.toString());
        data.setProjectBase(reportDir);
        data.setSourceDirs(List.of(sourceDirs));
        return new InterceptorParameters(null, data, null, SOURCE, null, null);
    }
}
