// Stand-in for the Paper server: a plain in-memory replacement, not Paper's code.
package org.bukkit;

public class FireworkEffect {

    public enum Type { BALL_LARGE }

    private final Type type;
    private final Color color, fade;
    private final boolean trail, flicker;

    private FireworkEffect(Type type, Color color, Color fade, boolean trail, boolean flicker) {
        this.type = type;
        this.color = color;
        this.fade = fade;
        this.trail = trail;
        this.flicker = flicker;
    }

    public static Builder builder() { return new Builder(); }

    @Override
    public String toString() {
        return type + " " + color + " fading to " + fade + (trail ? ", trail" : "") + (flicker ? ", flicker" : "");
    }

    public static class Builder {
        private Type type;
        private Color color, fade;
        private boolean trail, flicker;

        public Builder with(Type type) { this.type = type; return this; }
        /**
         * withColor keeps only the last color, whereas Bukkit's builder adds each color; build
         * here also accepts no color, which Bukkit refuses.
         */
        public Builder withColor(Color color) { this.color = color; return this; }
        public Builder withFade(Color fade) { this.fade = fade; return this; }
        public Builder trail(boolean trail) { this.trail = trail; return this; }
        public Builder flicker(boolean flicker) { this.flicker = flicker; return this; }
        public FireworkEffect build() { return new FireworkEffect(type, color, fade, trail, flicker); }
    }
}
