/*
 * A Runnable that can also report whether its work has finished.
 */
package dravezo.util;

public interface MyRunnable extends Runnable
{
    public boolean isDone();
}
