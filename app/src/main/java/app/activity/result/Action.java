package app.activity.result;

/** Something done for the user, such as taking them to another activity. */
public abstract class Action implements Runnable {
}
