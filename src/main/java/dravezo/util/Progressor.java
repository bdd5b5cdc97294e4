/*
 * Callbacks that report a task's start, its finish, and work done out of total.
 */
package dravezo.util;

public interface Progressor {

    public void notifyStart(Object task);
    public void notifyFinish(Object task);
    public void notifyProgress(Object task, long work_done, long work_total);

}
