package app.ui.style;

/**
 * Sizes, each holding a resource id.
 */
public enum Size {
    SMALL(2131492998),
    MEDIUM(2131492938);

    public final int resId;
    Size(int resource_id){
        this.resId = resource_id;
    }
}
