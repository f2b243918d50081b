// Stand-in for the Play Integrity API (com.google.android.play:integrity), IntegrityManagerFactory. The token
// is base64url (no padding) of a JSON object holding only the request details, unencrypted:
// {"requestDetails":{"requestPackageName":…,"requestHash":…,"timestampMillis":…},"cloudProjectNumber":…}.
// It carries no app, device, account or licence verdict.
package com.google.android.play.core.integrity;

import android.content.Context;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public final class IntegrityManagerFactory {
    private IntegrityManagerFactory() {
    }

    public static StandardIntegrityManager createStandard(Context context) {
        String packageName = context.getPackageName();
        // Preparing never fails here; the real call can fail, for example when Google Play is
        // missing.
        return prepare -> Tasks.forResult(request -> {
            try {
                JSONObject details = new JSONObject()
                        .put("requestPackageName", packageName)
                        .put("requestHash", request.requestHash)
                        .put("timestampMillis", System.currentTimeMillis());
                String payload = new JSONObject()
                        .put("requestDetails", details)
                        .put("cloudProjectNumber", prepare.cloudProjectNumber)
                        .toString();
                String token = Base64.encodeToString(payload.getBytes(StandardCharsets.UTF_8),
                        Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
                return Tasks.forResult(new StandardIntegrityManager.StandardIntegrityToken(token));
            } catch (JSONException e) {
                return Tasks.forException(e);
            }
        });
    }
}
