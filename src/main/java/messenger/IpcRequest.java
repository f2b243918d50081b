package messenger;

import android.os.Bundle;

import com.google.android.gms.tasks.TaskCompletionSource;

/** One request sent through {@link MessengerIpcClient}; its task completes with the reply. */
abstract class IpcRequest {
  /**
   * Sent as the message's arg1; the reply carries it back so this request can be found.
   */
  final int requestId;
  final int what;
  final Bundle data;
  final TaskCompletionSource taskCompletionSource = new TaskCompletionSource();

  IpcRequest(int requestId, int what, Bundle data) {
    this.requestId = requestId;
    this.what = what;
    this.data = data;
  }

  /** Completes the request with the reply's bundle. */
  abstract void handleResponse(Bundle bundle);

  /** True when a reply only acknowledges the request. */
  abstract boolean expectsResponse();

  final void finish(Object result) {
    // trySetResult and trySetException let only the first of reply, timeout or close complete the
    // task; later ones are ignored.
    taskCompletionSource.trySetResult(result);
  }

  final void fail(IpcException exception) {
    taskCompletionSource.trySetException(exception);
  }

  @Override
  public String toString() {
    // The text labelled oneWay is the value of expectsResponse.
    return "Request { what=" + what + " id=" + requestId + " oneWay=" + expectsResponse() + "}";
  }
}
