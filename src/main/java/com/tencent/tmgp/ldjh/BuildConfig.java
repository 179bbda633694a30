package com.tencent.tmgp.ldjh;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
