package app.activity.result;

/** Immutable holder of two strings and a flag. */
public final class LabeledToggle {

    public final boolean enabled;

    public final String text;
    public final String hint;

    /** Creates a new LabeledToggle. */
    public LabeledToggle(String text, String hint, boolean isAbstract, int payload, boolean isEnabled) {
        // Strings are stored as given, and null is not rejected.
        this.text = text;
        this.hint = hint;
        enabled = isEnabled;
    }
}
