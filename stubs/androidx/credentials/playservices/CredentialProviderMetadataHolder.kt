// Stand-in for the manifest holder of credentials-play-services-auth: a service that is never bound; its
// manifest entry's meta-data androidx.credentials.CREDENTIAL_PROVIDER_KEY names the provider
// (CredentialProviderPlayServicesImpl) that androidx.credentials loads.
package androidx.credentials.playservices

import android.app.Service
import android.content.Intent
import android.os.IBinder

class CredentialProviderMetadataHolder : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
