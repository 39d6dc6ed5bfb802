package com.taltaro.cityss.util;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/** Helper class to show a simple progress counter
 * example:
  <ul>
    <li>private ProgressCountdown countdown;</li>
    <li>countdown= new ProgressCountdown(timeout, Runnable);</li>
    <li>countdown.start(false, true);</li>
  </ul>
 */
public class ProgressCountdown
{
  /**
   * Creates a new ProgressCountdown object
   * @param pSecondsTimeout The timeout, expressed in seconds
   * @param pOnFinishAction The delegate to fire on timeout finish
   */
  public ProgressCountdown(final long pSecondsTimeout, final Runnable pOnFinishAction)
  {
    this(null, pSecondsTimeout, pOnFinishAction);
  }

  /**
   * Creates a new ProgressCountdown object
   * @param pProgress The ProgressBar
   * @param pSecondsTimeout The timeout, expressed in seconds
   * @param pOnFinishAction The delegate to fire on timeout finish
   */
  public ProgressCountdown(final ProgressBar pProgress, final long pSecondsTimeout, final Runnable pOnFinishAction)
  {
    progressBar= pProgress;
    onFinishAction= pOnFinishAction;

    executor= Executors.newScheduledThreadPool(1);

    stopped= false;

    if (progressBar!=null)
    {
      // The cast applies before the multiply, so the product is computed as an int; for example,
      // 30 gives a max of 30000 ms.
      int max= (int)pSecondsTimeout * 1000;
      progressBar.setMax(max);
      progressBar.setProgress(max);
    }

    // Ticks every 100 ms and sets the bar to the remaining milliseconds. When it finishes, it
    // sends the action to the executor.
    timer= new CountDownTimer(pSecondsTimeout * 1000, 100)
    {
      public void onTick(long millisUntilFinished)
      {
        if (progressBar!=null)
          progressBar.setProgress((int)millisUntilFinished);
      }
      public void onFinish()
      {
        if (progressBar!=null)
          progressBar.setProgress(0);
        // This reaches the action through start(); if stop() was called first, start() returns
        // early and the action does not run.
        ProgressCountdown.this.start(false, true);
      }
    };
  }

  /**
   * Stops the timer
   */
  public void stop()
  {
    stopped= true;
    executor.shutdown();
  }

  public void cancelTimer(final boolean pStopped)
  {
    if (pStopped) stopped= true;
    timer.cancel();
  }

  /**
   * Returns true only when a scheduled action was still pending and has been cancelled.
   */
  public boolean cancel()
  {
    if (timer!=null)
      timer.cancel();

    if (scheduledTask!=null && !scheduledTask.isDone())
    {
      scheduledTask.cancel(true);
      mainHandler.removeCallbacks(onFinishAction);
      return true;
    }

    return false;
  }

  /**
   * Starts the progress timer
   * @param forceReStart Restart the Progress timer
   * @param runOnDifferentThread Start delegate on different thread
   */
  public void start(final boolean forceReStart, final boolean runOnDifferentThread)
  {
    // runOnDifferentThread=true runs the action immediately on the executor thread; false
    // (re)starts the countdown.
    if (stopped) return;

    if (forceReStart) timer.cancel();

    if (runOnDifferentThread)
      scheduledTask= executor.schedule(onFinishAction, 0, TimeUnit.SECONDS);
    else
      timer.start();
  }
  public boolean stopped;
  private final Runnable onFinishAction;
  private final ProgressBar progressBar;
  private final CountDownTimer timer;
  private final ScheduledExecutorService executor;
  private ScheduledFuture scheduledTask;
  private final Handler mainHandler= new Handler(Looper.getMainLooper());
}
