package app.activity.result;

/** Callbacks that hear the results of actions. */
public final class Callbacks {
    /** Base of the classes that hold result callbacks and their codes. */
    public static class Base {
    }
}
