package messenger;

import android.os.Bundle;

/** Request whose reply only acknowledges it; its task completes with null. */
final class MessageRequest extends IpcRequest {

  MessageRequest(int requestId, int what, Bundle data) {
    super(requestId, what, data);
  }

  @Override
  final void handleResponse(Bundle bundle) {
    // A reply flagged "unsupported" fails the task with code 4; any other reply completes it with
    // null.
    if (bundle.getBoolean("unsupported", false)) {
      fail(new IpcException(4, "Not supported by the service", null));
    } else {
      finish(null);
    }
  }

  @Override
  final boolean expectsResponse() {
    return true;
  }
}
