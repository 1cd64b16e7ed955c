/*
 * Holds the layout and display settings for one ad: an enabled flag, orientation, inline or
 * interstitial type, four margins, a screen position and a close-button flag. Each enum's parse
 * matches constant names case-insensitively and falls back to a fixed default, so any string, null
 * included, yields a value.
 */
package ai.brireno.medialabads;

class AdConfig {
    enum Orientation {
        PORTRAIT, LANDSCAPE, NONE;

        /**
         * Scans every constant. Null or an unknown name such as "square" keeps the NONE default,
         * while "Landscape" returns LANDSCAPE.
         */
        public static Orientation parse(String value) {
            Orientation result = NONE;
            for (Orientation prop : values()) {
                if (prop.toString().equalsIgnoreCase(value)) {
                    result = prop;
                    break;
                }
            }
            return result;
        }
    }

    enum Position {
        TOP_LEFT,
        TOP_CENTER,
        TOP_RIGHT,
        CENTER,
        BOTTOM_LEFT,
        BOTTOM_CENTER,
        BOTTOM_RIGHT;

        public static Position parse(String value) {
            // Unlike Orientation, unmatched input here falls back to TOP_RIGHT rather than to a
            // 'none' value.
            Position result = TOP_RIGHT;
            for (Position prop : values()) {
                if (prop.toString().equalsIgnoreCase(value)) {
                    result = prop;
                    break;
                }
            }
            return result;
        }
    }

    enum AdType {
        INLINE, INTERSTITIAL
    }

    private boolean enabled;
    private Orientation orientation = Orientation.NONE;
    private AdType adType = AdType.INLINE;
    private int marginLeft;
    private int marginTop;
    private int marginRight;
    private int marginBottom;
    /**
     * Stays null until setLayout runs, and setLayout stores whatever it is given, null included.
     */
    private Position position;
    private boolean showCloseButton;

    void setLayout(int marginLeft, int marginTop, int marginRight, int marginBottom, Position position, boolean showCloseButton) {
        this.marginLeft = marginLeft;
        this.marginTop = marginTop;
        this.marginRight = marginRight;
        this.marginBottom = marginBottom;
        this.position = position;
        this.showCloseButton = showCloseButton;
    }

    void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    void setAdType(AdType type) {
        this.adType = type; }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    boolean isEnabled() {
        return enabled;
    }
    Orientation getOrientation() {
        return orientation;
    }
    int getMarginLeft() {
        return marginLeft;
    }
    int getMarginTop() {
        return marginTop;
    }
    int getMarginRight() {
        return marginRight;
    }
    int getMarginBottom() {
        return marginBottom;
    }
    Position getPosition() {
        return position;
    }
    AdType getAdType() { return adType; }
}
