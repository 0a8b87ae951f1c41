package cn.com.dalvotor.gagamatch;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
