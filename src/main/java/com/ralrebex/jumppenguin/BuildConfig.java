package com.ralrebex.jumppenguin;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
