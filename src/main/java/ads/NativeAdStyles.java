package ads;

import android.graphics.Color;

/**
 * The look a TemplateView gives its native ad: background and text colours.
 */
public class NativeAdStyles {
    public final int backgroundColor;
    public final int textColor;

    /**
     * The constructor is private, so instances come only from the builder.
     */
    private NativeAdStyles(int backgroundColor, int textColor) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
    }

    /**
     * Builds the default look: dark text on white.
     */
    public static class NativeAdStyleBuilder {
        public NativeAdStyles build() {
            // Arguments are background then text, matching the constructor's order.
            return new NativeAdStyles(Color.WHITE, Color.DKGRAY);
        }
    }
}
