/*
 * Robolectric tests add a photo to a card the user already holds, once from the gallery and once
 * from the camera, against the stub server. addPhoto creates and confirms the card through the
 * server's API, grants permissions, then drives the UI from the splash screen to the photo
 * chooser. Each test answers the external screen by hand and passes its result back to the
 * dashboard. useThePhoto then finishes the edit and polls the server. The lateinit fields are set
 * in the test and in addPhoto, and useThePhoto reads them, so addPhoto must run first in each
 * test.
 */
package app.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import app.carddetail.MyCardsDetailFragment
import app.carddetail.MyCardsFragment
import app.prefs.EncryptedPrefs
import app.settings.SettingsFragment
import com.camera.overlay.CameraOverlayActivity
import com.dorbedex.dorbedex.AppDriver
import com.dorbedex.dorbedex.CameraShutterShadow
import com.dorbedex.dorbedex.CropperActivity
import com.dorbedex.dorbedex.DashboardNativeActivity
import com.dorbedex.dorbedex.R
import com.dorbedex.dorbedex.SignedInUser
import com.dorbedex.dorbedex.SplashScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayInputStream

@RunWith(RobolectricTestRunner::class)
class CardPhotoTest {

    private lateinit var server: apistub.ApiServer
    private lateinit var cardId: String
    private lateinit var session: String

    /** A user who holds the Northfield alumni card, whose photo step comes first when it is edited: Settings → My cards → the card → Edit → Add photo. */
    private fun addPhoto(choice: Int, vararg granted: String): DashboardNativeActivity {
        SignedInUser.withCard(server, "alex@example.com", null)
        val context = RuntimeEnvironment.getApplication()
        val prefs = EncryptedPrefs()
        // session is a JSON fragment holding the stored user and device tokens, and it is spliced
        // into each request body below.
        session = """"user-token":"${prefs.getString(context, "USER_TOKEN")}","device-token":"${prefs.getString(context, "DEVICE_TOKEN")}""""
        // The card is created and confirmed through issue-card directly, so the UI only has to
        // edit it. Its card-id is kept so the card can be found in later syncs.
        cardId = postTo(server, "issue-card", """{$session,"card-template-id":"tpl-northfield-alumni","action":"create-card",
            "fields":[{"field-key":"first-name","field-value":"Alex"},{"field-key":"last-name","field-value":"Moss"},
            {"field-key":"member-id","field-value":"NF-88"},{"field-key":"class-year","field-value":"2019"}]}""").getAsJsonObject("card").get("card-id").asString
        postTo(server, "issue-card", """{$session,"card-id":"$cardId","action":"confirm-update"}""")
        // Reading external storage is always granted. Each test adds the camera or media-images
        // permission it needs.
        shadowOf(context).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, *granted)

        Robolectric.buildActivity(SplashScreen::class.java).setup()
        val dashboard = AppDriver.follow(DashboardNativeActivity::class.java).get()
        AppDriver.dropStarted() // the start's second dashboard (SplashScreen starts it twice)
        dashboard.findViewById<View>(app.resources2.ResourceIds.L5Latitude).performClick() // the toolbar's menu
        shown<SettingsFragment>(dashboard).requireView().findViewById<View>(R.id.table_my_cards).performClick()
        rowWith(shown<MyCardsFragment>(dashboard).requireView(), "Alumni Card").performClick()
        shown<MyCardsDetailFragment>(dashboard).requireView().findViewById<View>(R.id.edit_button).performClick()
        // Add photo is tapped only once the upload-photo step is on screen.
        assertTrue(AppDriver.runUntil { dashboard.findViewById<View>(R.id.upload_photo_layout)?.isShown == true })
        dashboard.findViewById<View>(R.id.add_photo).performClick()
        // This finds the first ListView in the dialog, searching depth first. The chooser's item
        // is clicked by position; the camera test passes 0 and the gallery test passes 1.
        fun list(view: View): ListView? = view as? ListView ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { list(g.getChildAt(it)) } }
        list(ShadowDialog.getLatestDialog().window!!.decorView)!!.performItemClick(null, choice, choice.toLong())
        return dashboard
    }

    /** Use photo, Next (the upload), then Confirm: the card on the server has the photo. */
    private fun useThePhoto(dashboard: DashboardNativeActivity) {
        assertTrue(AppDriver.runUntil { dashboard.findViewById<View>(R.id.use_photo).isShown })
        dashboard.findViewById<View>(R.id.use_photo).performClick()
        tapMenu(dashboard, R.id.menu_next)
        tapMenu(dashboard, R.id.menu_confirm)
        // thumb syncs again on each call, finds this card by cardId and returns the value of its
        // thumb field. A missing card or field throws.
        val thumb = {
            postTo(server, "sync-user-data", "{$session}").getAsJsonArray("cards").map { it.asJsonObject }.first { it.get("card-id").asString == cardId }
                .getAsJsonArray("fields").map { it.asJsonObject }.first { it.get("field-key").asString == "thumb" }.get("field-value").asString
        }
        // The current thumb value is the failure message. The check passes once the value points
        // under the server's media path.
        assertTrue(thumb(), AppDriver.runUntil { thumb().startsWith("${server.url()}/media/") })
    }

    @Test
    fun aGalleryPhotoCroppedBecomesTheCardsPhoto() {
        server = AppDriver.startServer()
        try {
            // Choose from gallery: the gallery answers with an image, the cropper saves its crop.
            val dashboard = addPhoto(1, Manifest.permission.READ_MEDIA_IMAGES)
            // The gallery never runs: its request is read from the dashboard's queue and answered
            // with a result the test makes.
            val pick = shadowOf(dashboard).nextStartedActivityForResult
            assertEquals(Intent.ACTION_PICK, pick.intent.action)
            val photo = Uri.parse("content://media/external/images/media/12")
            val png = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAACAAAAASCAIAAAC1qksFAAAAH0lEQVR42mOQi1pAU8QwasGoBaMWjFowasGoBfSwAADGH3Yf8EUIrwAAAABJRU5ErkJggg==", 0)
            // These bytes are served for the picked content URI, so the app can read the image
            // through its content resolver.
            shadowOf(dashboard.contentResolver).registerInputStreamSupplier(photo) { ByteArrayInputStream(png) }
            shadowOf(dashboard).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(photo))
            val crop = shadowOf(dashboard).nextStartedActivityForResult
            // The cropper is built from the intent the dashboard sent and runs for real. Once it
            // finishes, its result code and intent are passed back.
            val cropper = Robolectric.buildActivity(CropperActivity::class.java, crop.intent).setup().get()
            assertTrue(AppDriver.runUntil { cropper.findViewById<ImageView>(R.id.crop_image).drawable != null })
            tapMenu(cropper, R.id.menu_id_save)
            assertTrue(AppDriver.runUntil { cropper.isFinishing })
            shadowOf(dashboard).receiveResult(crop.intent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)
            useThePhoto(dashboard)
        } finally {
            server.stop()
        }
    }

    @Test
    @Config(shadows = [CameraShutterShadow::class])
    fun aPhotoTakenWithTheCameraBecomesTheCardsPhoto() {
        server = AppDriver.startServer()
        try {
            // Take photo: the camera screen's preview runs on the back camera, and its shutter takes the picture.
            AppDriver.addBackCamera()
            val dashboard = addPhoto(0, Manifest.permission.CAMERA)
            val shot = shadowOf(dashboard).nextStartedActivityForResult
            // Like the cropper, the camera screen is built from the dashboard's intent. Its result
            // is handed back after it finishes.
            val camera = Robolectric.buildActivity(CameraOverlayActivity::class.java, shot.intent).setup().get()
            AppDriver.createSurfaces(camera.window.decorView)
            camera.findViewById<View>(app.resources2.ResourceIds.cameraCapture).performClick()
            assertTrue(AppDriver.runUntil { camera.isFinishing })
            shadowOf(dashboard).receiveResult(shot.intent, shadowOf(camera).resultCode, shadowOf(camera).resultIntent)
            useThePhoto(dashboard)
        } finally {
            server.stop()
        }
    }
}
