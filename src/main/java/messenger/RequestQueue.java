/*
 * Each queue moves one way through its states, IDLE, BINDING, BOUND and then DEAD. All state
 * changes happen under the object's lock. Every request that is sent starts a 30-second timeout.
 * When the last open request is answered or times out, the service is unbound and the queue is
 * dead, so a queue serves one burst of requests only.
 */
package messenger;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.SparseArray;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

/**
 * One binding to the messaging service of Google Play services. Requests wait until the service
 * is bound, are sent as messages and complete when a reply with their id comes back. Once the
 * binding fails or ends, the queue takes no more requests.
 */
final class RequestQueue implements ServiceConnection {
  /**
   * DEAD is final: from then on add returns false, and the caller must use another queue.
   */
  private static final int IDLE = 0;
  private static final int BINDING = 1;
  private static final int BOUND = 2;
  private static final int DEAD = 3;

  private final MessengerIpcClient client;
  private final Messenger replyTo;
  private final Queue<IpcRequest> waiting = new ArrayDeque<>();
  /**
   * Keyed by request id; open requests need distinct ids, since a put with an existing id replaces
   * that entry.
   */
  private final SparseArray<IpcRequest> sent = new SparseArray<>();
  private int state = IDLE;
  private Messenger service;

  /** Replies are handled on {@code looper}, or on the main looper when it is null. */
  RequestQueue(MessengerIpcClient client, Looper looper) {
    this.client = client;
    // Replies are matched in onReply on that looper's thread.
    this.replyTo = new Messenger(new Handler(looper != null ? looper : Looper.getMainLooper(), this::onReply));
  }

  synchronized boolean add(IpcRequest request) {
    if (state == DEAD) {
      return false;
    }
    waiting.add(request);
    // Only the first add binds. Adds made while BINDING wait in the queue until onServiceConnected
    // sends them.
    if (state == IDLE) {
      state = BINDING;
      Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER").setPackage("com.google.android.gms");
      // If the bind fails, close fails this request too, yet add still returns true; the failure
      // shows only in the request's task.
      if (!MessengerIpcClient.getContext(client).bindService(intent, this, Context.BIND_AUTO_CREATE)) {
        close(0, "Unable to bind to service");
      }
    } else if (state == BOUND) {
      sendWaiting();
    }
    return true;
  }

  @Override
  public synchronized void onServiceConnected(ComponentName name, IBinder binder) {
    // A connection that arrives after close has made the queue DEAD is ignored.
    if (state != BINDING) {
      return;
    }
    service = new Messenger(binder);
    state = BOUND;
    sendWaiting();
  }

  @Override
  public synchronized void onServiceDisconnected(ComponentName name) {
    close(2, "Service disconnected");
  }

  private void sendWaiting() {
    Context context = MessengerIpcClient.getContext(client);
    for (IpcRequest request = waiting.poll(); request != null; request = waiting.poll()) {
      Message message = Message.obtain();
      message.what = request.what;
      // arg1 carries the id, and the reply's arg1 brings it back to find the request in sent.
      message.arg1 = request.requestId;
      message.replyTo = replyTo;
      Bundle bundle = new Bundle();
      bundle.putBoolean("oneWay", request.expectsResponse());
      bundle.putString("pkg", context.getPackageName());
      bundle.putBundle("data", request.data);
      message.setData(bundle);
      sent.put(request.requestId, request);
      final int requestId = request.requestId;
      // The timeout is never cancelled. After a reply it finds no entry and does nothing.
      MessengerIpcClient.getScheduler(client).schedule(() -> timeout(requestId), 30, TimeUnit.SECONDS);
      try {
        service.send(message);
      } catch (RemoteException e) {
        // close fails this request, which is already in sent, and every request still waiting.
        close(2, e.getMessage());
        return;
      }
    }
  }

  private boolean onReply(Message message) {
    IpcRequest request;
    // The lookup runs under the lock, while handleResponse runs outside it.
    synchronized (this) {
      request = sent.get(message.arg1);
      if (request == null) {
        // A reply whose request already timed out or was closed is dropped.
        return true;
      }
      sent.remove(message.arg1);
      unbindWhenIdle();
    }
    request.handleResponse(message.getData());
    return true;
  }

  private synchronized void timeout(int requestId) {
    IpcRequest request = sent.get(requestId);
    if (request != null) {
      sent.remove(requestId);
      request.fail(new IpcException(3, "Timed out waiting for response", null));
      unbindWhenIdle();
    }
  }

  private void unbindWhenIdle() {
    // After the last answer the queue turns DEAD, so a later add returns false even though nothing
    // failed.
    if (state == BOUND && waiting.isEmpty() && sent.size() == 0) {
      state = DEAD;
      MessengerIpcClient.getContext(client).unbindService(this);
    }
  }

  /** Fails every open request and takes no more. */
  private void close(int code, String message) {
    boolean wasBound = state == BINDING || state == BOUND;
    state = DEAD;
    if (wasBound) {
      try {
        MessengerIpcClient.getContext(client).unbindService(this);
      } catch (IllegalArgumentException notBound) {
        // bindService failed, so there is nothing to unbind
      }
    }
    for (IpcRequest request = waiting.poll(); request != null; request = waiting.poll()) {
      request.fail(new IpcException(code, message, null));
    }
    // Fails each sent request first, then clears the map, so a late reply or timeout finds
    // nothing.
    for (int i = 0; i < sent.size(); i++) {
      sent.valueAt(i).fail(new IpcException(code, message, null));
    }
    sent.clear();
  }
}
