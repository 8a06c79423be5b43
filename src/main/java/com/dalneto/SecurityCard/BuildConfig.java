package com.dalneto.SecurityCard;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
