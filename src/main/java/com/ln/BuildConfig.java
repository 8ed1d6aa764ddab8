package com.ln;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
