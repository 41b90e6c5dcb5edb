package com.briviria.volumeman;

import h2.a;

import i2.d_2;

/**
 * A no-argument callback that always returns false. It is used as the navigation fallback.
 */
public final class FalseProvider extends d_2 implements a {
  public static final FalseProvider INSTANCE = new FalseProvider();

  public FalseProvider() {
    super(0);
  }

  @Override
  public Object invoke() {
    return Boolean.FALSE;
  }
}
