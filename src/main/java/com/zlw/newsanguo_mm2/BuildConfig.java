package com.zlw.newsanguo_mm2;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
