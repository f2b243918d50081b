/*
 * Sends IPC requests through one shared client that holds the application context and a one-thread
 * scheduler. Each send allocates an increasing id, wraps it in a request type, and adds it to the
 * current request queue. The caller gets back the task of the request's completion source. Id
 * allocation and queueing are synchronized on the client, so concurrent callers don't race on the
 * counter or the queue swap.
 */
package messenger;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.internal.cloudmessaging.zze;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public final class MessengerIpcClient {
	private static MessengerIpcClient instance;
	private final Context context;
	private final ScheduledExecutorService scheduler;
	private int nextId = 1;
	private RequestQueue queue = new RequestQueue(this, null);

	/**
	 * Only the first call's context is kept; later contexts are ignored.
	 */
	public static synchronized MessengerIpcClient getInstance(Context context) {
		if (instance == null) {
			zze.zza();
			instance = new MessengerIpcClient(context, Executors.unconfigurableScheduledExecutorService(
                    Executors.newScheduledThreadPool(1, new concurrent.NamedThreadFactory("MessengerIpcClient"))));
		}
		return instance;
	}

	MessengerIpcClient(Context context, ScheduledExecutorService scheduler) {
		this.scheduler = scheduler;
		// Holding the application context keeps the long-lived instance from retaining a
		// shorter-lived context passed in.
		this.context = context.getApplicationContext();
	}

	private final synchronized int allocateId() {
		int result = nextId;
		nextId += 1;
		return result;
	}

	private final synchronized Task enqueue(IpcRequest request) {
		if (Log.isLoggable("MessengerIpcClient", Log.DEBUG)) {
			Log.d("MessengerIpcClient", "Queueing ".concat(request.toString()));
		}

		// A queue that no longer accepts requests is replaced by a fresh one.
		if (!queue.add(request)) {
			queue = new RequestQueue(this, null);
			queue.add(request);
		}

		return request.taskCompletionSource.getTask();
	}

	public final Task sendMessage(int what, Bundle data) {
		return this.enqueue(new MessageRequest(this.allocateId(), what, data));
	}

	public final Task sendDataRequest(int what, Bundle data) {
		return this.enqueue(new BundleRequest(this.allocateId(), what, data));
	}

	/**
	 * Package-level static accessors exposing a given client's scheduler and context.
	 */
	static ScheduledExecutorService getScheduler(MessengerIpcClient exe) {
		return exe.scheduler;
	}

	static Context getContext(MessengerIpcClient exe) {
		return exe.context;
	}
}
