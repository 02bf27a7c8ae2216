/*
 * Holds shadow settings in final fields and gives them value semantics, comparing and hashing the
 * start and end colors by their color int so that separate drawables of one color are treated as
 * the same.
 */
package app.ui.style;

import android.graphics.drawable.ColorDrawable;

import java.util.Objects;

/**
 * Shadow settings: a start and an end color, a {@link ShadowMode} and an optional scale.
 */
public final class Shadow {

    public final ColorDrawable start;
    public final ColorDrawable end;
    public final ShadowMode mode;
    public final Double scale;

    public Shadow(ColorDrawable start, ColorDrawable end, ShadowMode mode, Double scale){
        this.start = start;
        this.end = end;
        this.mode = mode;
        this.scale = scale;
    }

    public Float getScale(){
        // A null scale stays null, and otherwise the Double is narrowed, so 1.5 becomes 1.5f and
        // very precise values may lose digits.
        return (scale == null) ? null : scale.floatValue();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj){
            return true;
        }

        if (!(obj instanceof Shadow)){
            return false;
        }

        Shadow other = (Shadow) obj;

        // Null colors match only null, and scale uses Double.equals, so 0.0 and -0.0 count as
        // different scales.
        return ((start == null && other.start == null)
                || (start != null && other.start != null && start.getColor() == other.start.getColor())) &&
            ((this.end == null && other.end == null)
                || (this.end != null && other.end != null && this.end.getColor() == other.end.getColor())) &&
            Objects.equals(this.scale, other.scale) &&
            Objects.equals(this.mode, other.mode);
    }

    @Override
    public int hashCode() {
        // Hashes the same color ints, scale and mode that equals compares, so equal shadows always
        // produce equal hash codes.
        return Objects.hash(
            (start == null ? null : start.getColor()),
            (end == null ? null : end.getColor()),
            scale,
            mode
        );
    }
}
