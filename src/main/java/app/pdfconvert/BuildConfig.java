package app.pdfconvert;

/** Build flags of the pdfconvert module, as the Android build writes them for a debug build. */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
}
