/*
 * Backs a BaseAdapter list of registered devices, one row per Device, and lets the user ask to
 * unlink a device by long-pressing its row. getView fills each row and picks its highlight from
 * the shared selectionActive and selectedPosition fields. A long press sets those fields, redraws
 * the list and builds a DialogBox whose buttons go to a DeviceUnlinkListener. That listener clears
 * the selection on either button, and on confirm passes the device's identifier to the
 * UnlinkAuthListener given at construction.
 */
package app.adapters

import analytics.Analytics
import app.auth.session.UnlinkAuthListener
import app.resources2.ColorIds
import app.resources2.DrawableIds
import app.resources2.StringIds2
import app.ui.binding.RelativeDetailBinding
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.telsanor.model.submodel.Device
import com.zenmedex.model.Organization
import com.utilities.DateFormats
import com.utilities.DeviceID
import com.utilities.DialogBox
import com.utilities.IDialogBoxListener
import java.text.ParseException
import timber.log.Timber

class DeviceAdapter(
    private val context: Context,
    private var devices: ArrayList<Device>,
    private val unlinkAuth: UnlinkAuthListener
) : BaseAdapter() {
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * A row is drawn selected only while selectionActive is true and its position equals
     * selectedPosition, so clearing the flag alone removes the highlight. DeviceUnlinkListener
     * changes these fields as well.
     */
    private var selectionActive = false
    private var selectedPosition = -1

    override fun getItem(i: Int): Device {
        return devices[i]
    }

    override fun getCount(): Int {
        return devices.size
    }

    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    /**
     * A recycled row is reused through its binding, so each field set here must be set on both
     * branches below, or the row shows an earlier device's values.
     */
    override fun getView(i: Int, v: View?, viewGroup: ViewGroup): View {
        val views = if (v == null) {
            RelativeDetailBinding.inflate(inflater, viewGroup, false)
        } else {
            RelativeDetailBinding.bind(v)
        }

        val device = getItem(i)

        // The row for the device running the app is found by comparing identifiers with the local
        // device id, ignoring case. Only that row shows regularTitle.
        if (DeviceID().getDeviceId(context).equals(device.deviceIdentifier, true)) {
            views.boldTitle.text = device.deviceModel
            views.regularTitle.visibility = View.VISIBLE

        } else {
            views.boldTitle.text = device.deviceModel
            views.regularTitle.visibility = View.GONE
        }
        // Any deviceType other than "android" (case ignored) gets the generic icon.
        val deviceIcon = if (
                device.deviceType.equals("android", true)
        )
            VectorDrawableCompat.create(context.resources, DrawableIds.ic_device_android, null)
        else
            VectorDrawableCompat.create(context.resources, DrawableIds.ic_device_other, null)
        views.image.setImageDrawable(deviceIcon)
        try {
            val lastSeenDate = context.getString(StringIds2.device_registered_label) + " " + DateFormats().
            timeStampConvertInToDateForMyDeviceWithoutDAY(device.deviceRegistered)
            views.secondaryTitle.text = lastSeenDate
        } catch (e: ParseException) {
            Timber.d(e)
        }

        // The listener is set again on every bind, so it captures this row's position and device.
        // notifyDataSetChanged redraws all rows, so the highlight below applies at once.
        views.container.setOnLongClickListener {
            this@DeviceAdapter.selectionActive = true
            this@DeviceAdapter.selectedPosition = i
            this@DeviceAdapter.notifyDataSetChanged()
            DialogBox(context,
                context.getString(StringIds2.dialog_title),
                context.getString(StringIds2.unlink_device_message),
                context.getString(StringIds2.dialog_positive),
                context.getString(
                    StringIds2.dialog_negative),
                DeviceUnlinkListener(this@DeviceAdapter, device))
            true
        }

        // Highlight the selected device
        if (selectionActive && i == selectedPosition) {

            views.container.setBackgroundColor(context.getColor(ColorIds.device_selected_background))
            views.divider.visibility = View.VISIBLE
        } else {

            views.container.setBackgroundColor(
                context.getColor(ColorIds.list_item_background)
            )
            views.divider.visibility = View.GONE
        }

        return views.root
    }

    class DeviceUnlinkListener(
        private val adapter: DeviceAdapter,
        private val device: Device
    ) : IDialogBoxListener {

        override fun getInputData(input: CharSequence) {
        }

        override fun getListSelectData(index: Int, selectData: String, selectDataUrl: String, organization: Organization) {

        }
        override fun onDialogCancelPressed() {
            adapter.selectionActive = false
            adapter.notifyDataSetChanged()
        }

        /**
         * Selection is cleared before the unlink call, so the highlight goes away even if that
         * call or the analytics event throws; such exceptions are only logged. The event carries
         * this device's own id, not the id of the device being unlinked.
         */
        override fun onDialogOkPressed() {
            try {
                adapter.selectionActive = false
                adapter.notifyDataSetChanged()

                adapter.unlinkAuth.onDeviceIdSelected(device.deviceIdentifier)

                Analytics.track(
                    Analytics.eventType,
                    "device-id",
                    DeviceID().getDeviceId(adapter.context)
                )
            } catch (e: Exception) {
                Timber.d(e)
            }
        }
    }
}
