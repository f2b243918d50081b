/*
 * Completes the request with the nested bundle stored under "data" in the response, or the shared
 * empty bundle when that entry is absent.
 */
package messenger;

import android.os.Bundle;

/** Request whose response carries a data bundle. */
final class BundleRequest extends IpcRequest {

  BundleRequest(int requestId, int what, Bundle data) {
    super(requestId, what, data);
  }

  @Override
  final void handleResponse(Bundle bundle) {
    Bundle data = bundle.getBundle("data");
    if (data == null) {
      data = Bundle.EMPTY;
    }
    finish(data);
  }

  @Override
  final boolean expectsResponse() {
    return false;
  }
}
