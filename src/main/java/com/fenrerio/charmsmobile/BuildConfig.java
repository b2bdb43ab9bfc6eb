package com.fenrerio.charmsmobile;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
