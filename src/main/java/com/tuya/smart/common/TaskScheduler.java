package com.tuya.smart.common;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * One scheduler on the main thread, so its tasks may set views.
 */
public class TaskScheduler
{
	private static TaskScheduler instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	// Repeating tasks and the runnable that reposts each.
	private final Map<Runnable, Runnable> repeating = new HashMap<>();

	public static TaskScheduler getInstance()
	{
		if (instance == null)
		{
			instance = new TaskScheduler();
		}
		return instance;
	}

	public void postDelayed(Runnable task, long delayMs)
	{
		handler.postDelayed(task, delayMs);
	}

	/**
	 * Runs task after delayMs, then every periodMs until cancel(task).
	 */
	public void postRepeating(final Runnable task, final long periodMs, long delayMs)
	{
		Runnable repeat = new Runnable()
		{
			@Override
			public void run()
			{
				task.run();
				if (repeating.get(task) == this)
				{
					handler.postDelayed(this, periodMs);
				}
			}
		};
		repeating.put(task, repeat);
		handler.postDelayed(repeat, delayMs);
	}

	public void cancel(Runnable task)
	{
		handler.removeCallbacks(task);
		Runnable repeat = repeating.remove(task);
		if (repeat != null)
		{
			handler.removeCallbacks(repeat);
		}
	}
}
