/*
 * Defines one result constant, OK, as zero, in a subclass of Callbacks.Base.
 */
package app.activity.result;

public class ResultCodes extends Callbacks.Base {

    public static final int OK = 0;

}
