/*
 * Provides one shared Kotlin no-argument function object whose invoke always returns
 * Boolean.FALSE, for callers expecting a Function0.
 */
package com.briviria.volumeman;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class FalseProvider extends Lambda implements Function0 {
  public static final FalseProvider INSTANCE = new FalseProvider();

  public FalseProvider() {
    super(0);
  }

  @Override
  public Object invoke() {
    return Boolean.FALSE;
  }
}
