/*
 * Contract for handing a Callback2 to a submitter; both methods return an untyped Object.
 */
package app.tasks;

public interface TaskSubmitter {

    interface Callback2 {
        public Object execute();
    }

    public Object submit(Callback2 callback);

}
