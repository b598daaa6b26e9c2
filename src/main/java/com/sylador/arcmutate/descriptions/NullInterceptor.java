/*
 * Interceptor with no state that returns the mutations it is given unchanged and does nothing in
 * begin or end.
 */
package com.sylador.arcmutate.descriptions;

import java.util.Collection;

import org.pitest.bytecode.analysis.ClassTree;
import org.pitest.mutationtest.build.InterceptorType;
import org.pitest.mutationtest.build.MutationInterceptor;
import org.pitest.mutationtest.engine.Mutater;
import org.pitest.mutationtest.engine.MutationDetails;

public class NullInterceptor implements MutationInterceptor {

  @Override
  public InterceptorType type() {
    return InterceptorType.MODIFY_COSMETIC;
  }

  @Override
  public void begin(ClassTree clazz) {
    // do nothing
  }

  @Override
  public Collection<MutationDetails> intercept(Collection<MutationDetails> mutations, Mutater m) {
    // The same collection instance comes back, with no copy made.
    return mutations;
  }

  @Override
  public void end() {
    // do nothing
  }
}
