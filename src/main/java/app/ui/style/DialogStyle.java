/*
 * Holds a dialog style in final fields and gives it value semantics: background and shadow colors
 * compare by their color int rather than by drawable identity, and shadows compare through their
 * own equals.
 */
package app.ui.style;

import android.graphics.drawable.ColorDrawable;

import java.util.Objects;

/**
 * Style model: a size, a background color and four {@link Shadow} settings.
 * The size takes part in equals but not in the hash code.
 */
public final class DialogStyle {

    public final Size size;
    public final ColorDrawable background;
    public final Shadow primaryShadow;
    public final Shadow secondaryShadow;
    public final Shadow tertiaryShadow;
    public final Shadow quaternaryShadow;

    public DialogStyle(Size size, ColorDrawable background,
        Shadow primaryShadow, Shadow secondaryShadow, Shadow tertiaryShadow, Shadow quaternaryShadow) {
        this.size = size;
        this.background = background;
        this.primaryShadow = primaryShadow;
        this.secondaryShadow = secondaryShadow;
        this.tertiaryShadow = tertiaryShadow;
        this.quaternaryShadow = quaternaryShadow;
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj){
            return true;
        }

        if (!(obj instanceof DialogStyle)){
            return false;
        }

        DialogStyle other = (DialogStyle) obj;

        // Size is compared by reference, which suffices for enum constants; two distinct
        // ColorDrawables with the same color count as equal backgrounds, and two null backgrounds
        // match.
        return this.size == other.size &&
            (
                (this.background == null && other.background == null)
                    || (this.background != null && other.background != null
                        && this.background.getColor() == other.background.getColor())
            ) &&
            Objects.equals(this.primaryShadow, other.primaryShadow) &&
            Objects.equals(this.secondaryShadow, other.secondaryShadow) &&
            Objects.equals(this.tertiaryShadow, other.tertiaryShadow) &&
            Objects.equals(this.quaternaryShadow, other.quaternaryShadow);
    }

    @Override
    public int hashCode() {
        // Hashing the color int rather than the drawable keeps equal styles at equal hash codes;
        // leaving size out still meets that contract, so a SMALL and a MEDIUM style that differ
        // only in size just share a hash code.
        return Objects.hash(
            (background == null ? null:background.getColor()),
            primaryShadow,
            secondaryShadow,
            tertiaryShadow,
            quaternaryShadow
        );
    }
}
