/*
 * Immutable value of three resource ids with value equality. A theme rebuilt from preferences
 * therefore equals the matching THEMES entry.
 */
package com.free.music.mp3.player.ui.theme;

/**
 * One theme: the two colour resources of its gradient and the drawable resource of the player
 * background it brings.
 */
public class ThemeColors {

    public final int gradientStart;
    public final int gradientEnd;
    public final int backgroundRes;

    public ThemeColors(int gradientStart, int gradientEnd, int backgroundRes) {
        this.gradientStart = gradientStart;
        this.gradientEnd = gradientEnd;
        this.backgroundRes = backgroundRes;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ThemeColors)) {
            return false;
        }
        ThemeColors other = (ThemeColors) o;
        return gradientStart == other.gradientStart && gradientEnd == other.gradientEnd
                && backgroundRes == other.backgroundRes;
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal themes hash alike. For example, ids 1, 2
        // and 3 give (1*31+2)*31+3 = 1026.
        return (gradientStart * 31 + gradientEnd) * 31 + backgroundRes;
    }
}
