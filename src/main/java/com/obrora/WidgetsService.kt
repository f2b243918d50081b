/*
 * Builds the home-screen ID card widget from values stored in EncryptedPrefs and pushes it to
 * every WidgetIdCardProvider instance. Each start command creates a fresh RemoteViews, lets
 * updateWidgetsRemoteView fill in colours, texts, barcode and photo, and pushes the result at once
 * through the companion's updateWidget. The photo loads asynchronously: WidgetBitmapCallback
 * writes the bitmap into the same RemoteViews and calls updateWidget again with getViews. The
 * widget is therefore pushed once without the photo and again when the photo arrives. The views
 * and preferences fields link these steps and stay null until the first start command.
 */
package com.obrora

import android.app.Service
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.IBinder
import android.view.View
import android.widget.RemoteViews
import com.dorbedex.dorbedex.R
import barcode.BarcodeRenderer
import com.utilities.DateFormats
import com.utilities.Utils
import com.utilities.UtilsNew
import com.utilities.imageloader.cache.ImageLoader
import app.prefs.EncryptedPrefs
import timber.log.Timber

class WidgetsService : Service() {


    /**
     * Assigned in onStartCommand before updateWidgetsRemoteView runs, which dereferences it with
     * !!, so the population code must not be called earlier.
     */
    private var preferences: EncryptedPrefs? = null
    private val tag = "WidgetsService"
    /**
     * Holds the RemoteViews most recently built by onStartCommand; getViews exposes it so the
     * image callback can push it after the photo is set.
     */
    private var views: RemoteViews? = null

    /**
     * Returning null means clients cannot bind; the service is used only through start commands.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * Every start builds new preferences and a new RemoteViews, so nothing set by an earlier start
     * carries over. Any view not set below keeps its layout default. START_REDELIVER_INTENT asks
     * the system to restart the service and redeliver the last intent if the process is killed.
     */
    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        preferences = EncryptedPrefs()
        views = RemoteViews(packageName, R.layout.mobile_card_widgets_id_card)
        updateWidgetsRemoteView(views!!, preferences!!)
        updateWidget(this, views)
        return START_REDELIVER_INTENT
    }

    private fun updateWidgetsRemoteView(views: RemoteViews, sharedPreferences: EncryptedPrefs) {
        val mIdCardRemoteView = views
        val mSharedPreferenceData = sharedPreferences

        // The card is shown only when SUCCESS_DASHBOARD is non-empty and the
        // ID_CARD_WIDGETS_NO_CARD flag is false. For example, dashboard "x" with the flag false
        // shows the card, and dashboard "" shows the no-card layout whatever the flag holds.
        val showCard = (preferences!!.getString2(
            this@WidgetsService,
            "SUCCESS_DASHBOARD"
        )).length > 0 && !preferences!!.getBoolean2(
            this@WidgetsService,
            "ID_CARD_WIDGETS_NO_CARD"
        )


        if (showCard) {
            try {
                // Each colour string goes to Color.parseColor, which throws on an unparseable
                // value. The catch below then skips the remaining colour calls, but the visibility
                // switch after the catch still runs.
                val mCardColor = (preferences!!.getString2(
                    this@WidgetsService,
                    "ID_CARD_WIDGETS_CARD_COLOR"
                ))
                val mCardLabelColor =
                    (preferences!!.getString2(
                        this@WidgetsService,
                        "ID_CARD_WIDGETS_CARD_LABEL_COLOR"
                    ))
                val mCardTextColor =
                    (preferences!!.getString2(
                        this@WidgetsService,
                        "ID_CARD_WIDGETS_CARD_BODY_COLOR"
                    ))

                // An empty stored colour leaves the layout's own colour in place.
                if (mCardColor.length > 0) {
                    mIdCardRemoteView.setInt(
                        R.id.bg_root,
                        "setBackgroundColor",
                        Color.parseColor(mCardColor)
                    )
                }
                if (mCardTextColor.length > 0) {
                    mIdCardRemoteView.setInt(
                        R.id.bg_card_middle,
                        "setBackgroundColor",
                        Color.parseColor(mCardTextColor)
                    )
                }

                // One label colour is applied to three text views: organisation name, primary text
                // and card type.
                if (mCardLabelColor.length > 0) {
                    mIdCardRemoteView.setInt(
                        R.id.tv_org_name,
                        "setTextColor",
                        Color.parseColor(mCardLabelColor)
                    )
                    mIdCardRemoteView.setInt(
                        R.id.tv_primary_text_1,
                        "setTextColor",
                        Color.parseColor(mCardLabelColor)
                    )
                    mIdCardRemoteView.setInt(
                        R.id.tv_card_type,
                        "setTextColor",
                        Color.parseColor(mCardLabelColor)
                    )
                }
            } catch (e: Exception) {
                Timber.d(e)
            }
            mIdCardRemoteView.setViewVisibility(R.id.bg_root, View.VISIBLE);
            mIdCardRemoteView.setViewVisibility(R.id.no_card_layout, View.GONE);
        } else {
            // The no-card branch reads SUCCESS_DASHBOARD again to pick the message and click
            // target for no_card_layout.
            val no_card_string =
                (preferences!!.getString2(
                    this@WidgetsService,
                    "SUCCESS_DASHBOARD"
                ))
            // With a dashboard value present, the no-card flag decides between the login message
            // and the add-card message, each with its own Utils click helper.
            if (no_card_string.length > 0) {
                if (preferences!!.getBoolean2(
                        this@WidgetsService,
                        "ID_CARD_WIDGETS_NO_CARD"
                    )
                ) {
                    mIdCardRemoteView.setTextViewText(
                        R.id.tv_card_no_message,
                        getString(R.string.please_login_message)
                    );
                    Utils.openAppForCardView(
                        this,
                        mIdCardRemoteView,
                        R.id.no_card_layout
                    );
                } else {
                    mIdCardRemoteView.setTextViewText(
                        R.id.tv_card_no_message,
                        getString(R.string.add_card_to_widgets)
                    );
                    Utils.openAppFromWidgets(
                        this,
                        mIdCardRemoteView,
                        R.id.no_card_layout
                    );
                }
            } else {
                mIdCardRemoteView.setTextViewText(
                    R.id.tv_card_no_message,
                    getString(R.string.add_card_to_widgets)
                );
                Utils.openAppFromWidgets(
                    this,
                    mIdCardRemoteView,
                    R.id.no_card_layout
                );
            }

            // The load bar and card are hidden here, yet the text, barcode and photo steps below
            // still run and fill views that stay hidden until a later start shows the card.
            mIdCardRemoteView.setViewVisibility(R.id.rl_load_bar, View.GONE);
            mIdCardRemoteView.setViewVisibility(R.id.bg_root, View.GONE);
            mIdCardRemoteView.setViewVisibility(R.id.no_card_layout, View.VISIBLE);
        }

        // The organisation name is shown only when UtilsNew.isNull rejects the stored value;
        // otherwise the view is removed from the layout with GONE.
        if (!UtilsNew.isNull(
                mSharedPreferenceData.getString2(
                    this@WidgetsService,
                    "ID_CARD_WIDGETS_INSTITUTE_NAME"
                )
            )
        ) {
            mIdCardRemoteView.setTextViewText(
                R.id.tv_org_name,
                preferences!!.getString2(
                    this@WidgetsService,
                    "ID_CARD_WIDGETS_INSTITUTE_NAME"
                )
            );
            mIdCardRemoteView.setViewVisibility(
                R.id.tv_org_name,
                View.VISIBLE
            );
        } else {
            mIdCardRemoteView.setViewVisibility(
                R.id.tv_org_name,
                View.GONE
            );
        }

        if (!UtilsNew.isNull(
                mSharedPreferenceData.getString2(
                    this@WidgetsService,
                    "ID_CARD_WIDGETS_PRIMARY_1"
                )
            )
        ) {
            // A primary value typed "date" (any case) is reformatted only when DateFormats accepts
            // it as ISO. It is then converted with the stored format string; if the conversion
            // throws, the view keeps its layout text.
            if (mSharedPreferenceData.getString2(
                    this@WidgetsService,
                    "ID_CARD_WIDGETS_PRIMARY_1_TYPE"
                ).equals("date", true)
            ) {
                if (DateFormats()
                        .isIsoFormatValidate(
                            mSharedPreferenceData.getString2(
                                this@WidgetsService,
                                "ID_CARD_WIDGETS_PRIMARY_1"
                            )
                        )
                ) {
                    try {
                        mIdCardRemoteView.setTextViewText(
                            R.id.tv_primary_text_1,
                            DateFormats().convertIsoFormatToDateAsDateFormat(
                                mSharedPreferenceData.getString2(
                                    this@WidgetsService,
                                    "ID_CARD_WIDGETS_PRIMARY_1"
                                ),
                                mSharedPreferenceData.getString2(
                                    this@WidgetsService,
                                    "ID_CARD_WIDGETS_PRIMARY_1_DATE_FORMAT"
                                )
                            )
                        );
                    } catch (e: Exception) {
                        Timber.d(e)
                    }
                } else if (!mSharedPreferenceData.getString2(
                        this@WidgetsService,
                        "ID_CARD_WIDGETS_PRIMARY_1"
                    ).equals("null", true)
                ) {
                    mIdCardRemoteView.setTextViewText(
                        R.id.tv_primary_text_1,
                        mSharedPreferenceData.getString2(
                            this@WidgetsService,
                            "ID_CARD_WIDGETS_PRIMARY_1"
                        )
                    );
                } else {
                    mIdCardRemoteView.setTextViewText(
                        R.id.tv_primary_text_1,
                        ""
                    );
                }
            } else if (!mSharedPreferenceData.getString2(
                    this@WidgetsService,
                    "ID_CARD_WIDGETS_PRIMARY_1"
                ).equals("null", true)
            ) {
                mIdCardRemoteView.setTextViewText(
                    R.id.tv_primary_text_1,
                    mSharedPreferenceData.getString2(
                        this@WidgetsService,
                        "ID_CARD_WIDGETS_PRIMARY_1"
                    )
                );
            } else {
                mIdCardRemoteView.setTextViewText(
                    R.id.tv_primary_text_1,
                    ""
                );
            }
            mIdCardRemoteView.setViewVisibility(
                R.id.tv_primary_text_1,
                View.VISIBLE
            );
        } else {
            mIdCardRemoteView.setViewVisibility(
                R.id.tv_primary_text_1,
                View.GONE
            );
        }

        if (!UtilsNew.isNull(
                mSharedPreferenceData.getString2(
                    this@WidgetsService,
                    "ID_CARD_WIDGETS_CARD_TYPE"
                )
            )
        ) {
            mIdCardRemoteView.setTextViewText(
                R.id.tv_card_type,
                mSharedPreferenceData.getString2(
                    this@WidgetsService,
                    "ID_CARD_WIDGETS_CARD_TYPE"
                )
            );
            mIdCardRemoteView.setViewVisibility(
                R.id.tv_card_type,
                View.VISIBLE
            );
        } else {
            mIdCardRemoteView.setViewVisibility(
                R.id.tv_card_type,
                View.GONE
            );
        }

        // Both flags count as true only when the stored boolean is true; a null preferences object
        // gives false.
        val isActive = preferences?.getBoolean2(
            this@WidgetsService, "ID_CARD_DEACTIVATED"
        ) == true
        val isExpired = preferences?.getBoolean2(
            this@WidgetsService, "ID_CARD_WIDGETS_EXPIRED"
        ) == true

        // The barcode payload falls back from ID_CARD_WIDGETS_BARCODE to
        // ID_CARD_WIDGETS_BARCODE_ID. For example, if UtilsNew.isNull rejects the first value and
        // BARCODE_ID holds "12345", then "12345" is encoded.
        var mBarcodeData: String? =
            mSharedPreferenceData.getString2(
                this@WidgetsService,
                "ID_CARD_WIDGETS_BARCODE"
            )
        if (UtilsNew.isNull(mBarcodeData)) {
            mBarcodeData = null
        }
        if (mBarcodeData == null) {
            mBarcodeData =
                mSharedPreferenceData.getString2(
                    this@WidgetsService,
                    "ID_CARD_WIDGETS_BARCODE_ID"
                )
        }
        val viewId: Int
        if (!UtilsNew.isNull(mBarcodeData)) {
            val mBarcodeType = mSharedPreferenceData.getString2(
                this@WidgetsService,
                "ID_CARD_WIDGETS_BARCODE_TYPE"
            )
            // qrcode and aztec render into iv_qr_code inside fl_bar_code. code128, code39 and
            // pdf417 render into iv_bar_code inside ll_bar_code. Matching ignores case, so
            // "PDF417" is sent to parseFormat as "pdf417". Any other type draws no bitmap and
            // hides both containers.
            val isQrcode =
                (mBarcodeType.equals(
                    "qrcode",
                    true
                ) || mBarcodeType.equals("aztec", true))
            val isCode128 = (mBarcodeType.equals(
                "code128",
                true
            ) || mBarcodeType.equals("code39", true)) || mBarcodeType.equals(
                "pdf417",
                true
            )
            val qrView = if (isQrcode) View.VISIBLE else View.GONE
            val barCodeView = if (isCode128) View.VISIBLE else View.GONE
            if (isQrcode || isCode128) {
                val mCompleteBarcodeBitmap = BarcodeRenderer.encode(
                    mBarcodeData, BarcodeRenderer.parseFormat(mBarcodeType.lowercase()), null
                )
                mIdCardRemoteView.setImageViewBitmap(
                    if (isQrcode) R.id.iv_qr_code else R.id.iv_bar_code,
                    mCompleteBarcodeBitmap
                )
            }
            mIdCardRemoteView.setViewVisibility(R.id.fl_bar_code, qrView)
            mIdCardRemoteView.setViewVisibility(R.id.ll_bar_code, barCodeView)
            // The view in viewId is hidden once, after both branches. A card that is active (the
            // stored ID_CARD_DEACTIVATED flag holds cardActive) and not expired hides the load bar
            // and keeps the barcode. Any other state shows the load bar and hides both barcode
            // containers.
            if (isActive && !isExpired) {
                viewId = R.id.rl_load_bar
            } else {
                mIdCardRemoteView.setViewVisibility(R.id.rl_load_bar, View.VISIBLE)
                mIdCardRemoteView.setViewVisibility(R.id.fl_bar_code, View.GONE)
                viewId = R.id.ll_bar_code
            }
        } else {
            mIdCardRemoteView.setViewVisibility(
                R.id.fl_bar_code,
                View.GONE
            )
            viewId = R.id.ll_bar_code
        }
        mIdCardRemoteView.setViewVisibility(viewId, View.GONE)

        if (!UtilsNew.isNull(
                mSharedPreferenceData.getString2(
                    this@WidgetsService,
                    "ID_CARD_WIDGETS_URL_PHOTO"
                )
            )
        ) {
            // The previous photo is cleared before the asynchronous load. WidgetBitmapCallback
            // later sets iv_photo on this same RemoteViews, or the avatar_updated drawable on
            // failure, and a successful load pushes service.views again.
            mIdCardRemoteView.setImageViewBitmap(R.id.iv_photo, null);
            ImageLoader.getInstance().getBitmap(
                mSharedPreferenceData.getString2(
                    this@WidgetsService, "ID_CARD_WIDGETS_URL_PHOTO"
                ), WidgetBitmapCallback(mIdCardRemoteView, this)
            );
        } else {
            // Without a stored photo URL the default avatar is set, and no second push follows.
            mIdCardRemoteView.setImageViewResource(
                R.id.iv_photo,
                R.drawable.avatar_updated
            );
        }
        // The click target for widget_root is set last, after the no_card_layout target set in the
        // no-card branch.
        Utils.openAppForCardView(
            this,
            mIdCardRemoteView,
            R.id.widget_root
        );
    }


    companion object {

        /**
         * Returns the service's current views field, which is null if onStartCommand has not yet
         * run on that instance.
         */
        fun getViews(service: WidgetsService) = service.views

        fun updateWidget(context: Context, views: RemoteViews?) {
            pushUpdate(context, views)
        }

        /**
         * updateAppWidget with a ComponentName applies the same RemoteViews to every placed
         * instance of WidgetIdCardProvider. A null views argument is passed through unchanged, and
         * any exception from the manager is only logged at debug level.
         */
        private fun pushUpdate(context: Context, views: RemoteViews?) {
            val myWidget = ComponentName(
                context, WidgetIdCardProvider::class.java
            )
            val manager = AppWidgetManager.getInstance(context)
            try {
                manager.updateAppWidget(myWidget, views)
            } catch (e: Exception) {
                Timber.d(e)
            }
        }
    }
}
