/*
 * Plays the video whose address comes in the VIDEO_URL extra, looping and with media controls. The
 * shared lock flags are cleared on entry and again on back, and a playback error closes the screen
 * with a toast.
 */
package com.dorbedex.dorbedex

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.widget.MediaController
import android.widget.Toast
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import com.utilities.Constants
import com.utilities.LocaleManager
import com.utilities.Utils
import app.resources2.ResourceIds
import app.resources2.StringIds2
import app.resources2.ValueIds

class MediaPlayerActivity : AppCompatActivity() {
	private var videoUrl: String = ""

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// These shared lock flags are reset on entry, and onBackPressed resets them again on exit.
		Constants.isLocked = false
		Constants.SHOW_PASS_LOCK = false
		Utils.setWindowFlags(this)

		setContentView(ValueIds.activity_media_player)
		loadVideoUrl()
		setupVideoView()
	}

	override fun attachBaseContext(newBase: Context) {
		super.attachBaseContext(LocaleManager.updateResources(newBase, LocaleManager.getLanguage(newBase)))
	}

	override fun onBackPressed() {
		super.onBackPressed()
			Constants.isLocked = false
			Constants.SHOW_PASS_LOCK = false
			// Clears the dashboard's load flag through setLoadData(false) as the screen is left.
			BaseDashboardActivity.setLoadData(false)

	}

	private fun loadVideoUrl() {
		val bundle = intent.extras
		if (bundle != null) {
			// If the extras exist but lack this key, !! throws; with no extras, videoUrl keeps its
			// initial value.
			videoUrl = bundle.getString("VIDEO_URL")!!
		}
	}

	private fun setupVideoView() {
		val vvLaunchVideo = findViewById<VideoView>(ResourceIds.vv_launch_video)
		val uri = Uri.parse(videoUrl)

		vvLaunchVideo.setVideoURI(uri)
		vvLaunchVideo.setMediaController(MediaController(this))
		vvLaunchVideo.requestFocus()

		// Looping is set, and playback starts only once the media is prepared.
		vvLaunchVideo.setOnPreparedListener { mp ->
			mp.isLooping = true
			vvLaunchVideo.start()
		}

		// Returning true marks the error as handled, so no completion callback follows the stop
		// and the exit.
		vvLaunchVideo.setOnErrorListener { mp, _, _ ->
			vvLaunchVideo.stopPlayback()
			onBackPressed()
			Toast.makeText(this, getString(StringIds2.video_error), Toast.LENGTH_SHORT).show()
			true
		}
	}
}
