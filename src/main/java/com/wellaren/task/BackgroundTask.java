package com.wellaren.task;

import android.os.AsyncTask;

/**
 * Work off the main thread, handed on to AsyncTask and its serial executor, so tasks run one after
 * another in the order they were started. state is FINISHED once the task has ended.
 */
public abstract class BackgroundTask {

	public enum TaskState { PENDING, RUNNING, FINISHED }

	/**
	 * Volatile because it is written from the main thread and may be read on others.
	 */
	public volatile TaskState state = TaskState.PENDING;

	private final AsyncTask<Void, Void, Object> task = new AsyncTask<Void, Void, Object>() {
		@Override
		protected void onPreExecute() {
			BackgroundTask.this.onPreExecute();
		}

		@Override
		protected Object doInBackground(final Void... params) {
			return BackgroundTask.this.doInBackground();
		}

		@Override
		protected void onPostExecute(final Object result) {
			// Set before the subclass callback, so the callback already sees FINISHED.
			state = TaskState.FINISHED;
			BackgroundTask.this.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			// Runs instead of onPostExecute after a cancel, so a task ends through exactly one of
			// the two.
			state = TaskState.FINISHED;
			BackgroundTask.this.onCancelled();
		}
	};

	public final void execute(final Void... params) {
		// Set before execute, because AsyncTask runs onPreExecute synchronously inside it.
		state = TaskState.RUNNING;
		// AsyncTask runs only once; a second execute throws IllegalStateException.
		task.execute(params);
	}

	protected abstract void onPreExecute();

	protected abstract Object doInBackground();

	protected abstract void onPostExecute(Object result);

	protected abstract void onCancelled();
}
