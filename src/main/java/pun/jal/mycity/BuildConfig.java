package pun.jal.mycity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
