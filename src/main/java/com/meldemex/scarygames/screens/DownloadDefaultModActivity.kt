/*
 * Lets the user save a bundled zip asset named by modFileName to a location chosen through the
 * system document picker. The download button goes straight to createFile for subscribers or when
 * ads are off, and otherwise passes through a rewarded-ad dialog first. createFile launches the
 * picker with request code CREATE_FILE, and onActivityResult stores the returned Uri in fileUri
 * before calling beginDownload. beginDownload copies the asset into that document, then posts a
 * notification, or deletes the document if the copy throws IOException. fileUri is kept in the
 * saved instance state so it survives activity recreation.
 */
package com.meldemex.scarygames.screens

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.DownloadManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.DocumentsContract
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.core.app.NotificationCompat
import androidx.lifecycle.lifecycleScope
import com.meldemex.scarygames.R
import com.meldemex.scarygames.base.BaseWithAdActivity
import com.meldemex.scarygames.databinding.ActivityDownloadBinding
import com.meldemex.scarygames.utils.AdsProvider
import com.meldemex.scarygames.utils.TAG_REWARDED
import com.meldemex.scarygames.utils.usingAds
import com.google.android.gms.ads.OnUserEarnedRewardListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.io.IOException

class DownloadDefaultModActivity : BaseWithAdActivity<ActivityDownloadBinding>(ActivityDownloadBinding::inflate) {
	/**
	 * Uri of the document the picker created, or null until a CREATE_FILE result arrives;
	 * beginDownload writes to it and deleteCreatedFile removes it.
	 */
	private var fileUri: Uri? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		with(binding) {
			buttonBack.setOnClickListener {
				super.onBackPressed()
			}
			buttonDownload.setOnClickListener {
				prepareDownloading()
			}
			buttonRate.setOnClickListener {
				rateApp()
			}
		}

		if (usingAds && !isSubscribed()) {
			// The lateinit dialog is built only under the same condition that makes
			// prepareDownloading call showAdBeforeDownloading, the only place that calls
			// dialog.show().
			initDialog()
		}

		if (savedInstanceState != null) {
			fileUri = savedInstanceState.getParcelable(KEY_FILE_URI)
		}
	}

	override fun onSaveInstanceState(out: Bundle) {
		super.onSaveInstanceState(out)
		out.putParcelable(KEY_FILE_URI, fileUri)
	}

	private val onUserEarnedRewardListener =
		OnUserEarnedRewardListener {
			// Handle the reward.
			Log.d(TAG_REWARDED, "User earned the reward.")
			// Opening the picker from the reward callback means this path saves the file only
			// after the reward is earned.
			createFile()
		}

	private lateinit var dialog: AlertDialog

	companion object {
		/**
		 * Request code that onActivityResult matches to recognize the picker's result.
		 */
		const val CREATE_FILE = 1111
		const val TAG = "TAG_DOWNLOAD_MOD"

		/**
		 * A fixed id means a second successful download replaces the earlier notification instead
		 * of adding another.
		 */
		private const val NOTIFY_ID = 1001
		private const val CHANNEL_ID = "notifications"

		private const val KEY_FILE_URI = "key_file_uri"
	}

	private fun prepareDownloading() {
		if (!usingAds || isSubscribed()) {
			createFile()
		} else {
			showAdBeforeDownloading()
		}
	}

	private fun showAdBeforeDownloading() {
		if (AdsProvider.isRewardedLoaded()) {
			dialog.show()
		} else {
			showLoadingLayout()
			AdsProvider.loadRewarded(this)
			// After 3000 ms, if the rewarded ad is still not loaded, the picker opens directly, so
			// a failed load never blocks the download.
			lifecycleScope.launch(Dispatchers.Main) {
				delay(3000L)
				hideLoadingLayout()
				if (AdsProvider.isRewardedLoaded()) {
					dialog.show()
				} else {
					createFile()
				}
			}
		}
	}

	private fun createFile() {
		val intent = Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
			addCategory(Intent.CATEGORY_OPENABLE)
			// The picker proposes modFileName as the title and zip as the type; the user picks the
			// location.
			type = "application/zip"
			putExtra(Intent.EXTRA_TITLE, modFileName)
		}
		startActivityForResult(intent, CREATE_FILE)
	}

	private fun initDialog() {
		dialog = AlertDialog.Builder(this).setMessage(R.string.rewarded_dialog_message)
			.setNegativeButton(R.string.rewarded_dialog_neg_button) { dialog, _ ->
				dialog.cancel()
			}.setPositiveButton(R.string.rewarded_dialog_pos_button) { _, _ ->
				when {
					// If the ad is loaded it is shown; if it is not loaded and there was no
					// network error, the picker opens directly; on a network error the click only
					// closes the dialog.
					AdsProvider.isRewardedLoaded() -> {
						AdsProvider.showRewarded(this, onUserEarnedRewardListener)
					}
					!AdsProvider.isRewardedNetworkError() -> {
						createFile()
					}
				}
			}.setCancelable(false).create()
	}


	override fun onActivityResult(requestCode: Int, resultCode: Int, resultData: Intent?) {
		super.onActivityResult(requestCode, resultCode, resultData)
		// A cancelled picker or any other request code is only logged, and fileUri keeps its
		// earlier value.
		if (requestCode == CREATE_FILE && resultCode == RESULT_OK) {
			resultData?.data?.also { uri ->
				Log.d(TAG, "onActivityResult: $uri")
				fileUri = uri
				beginDownload()
			}
		} else {
			Log.d(
				TAG, "onActivityResult: " + "\nrequestCode: $requestCode " +
						"\nresultCode: $resultCode " +
						"\nresultData: $resultData"
			)
		}
	}

	@Suppress("SpellCheckingInspection")
	@SuppressLint("Recycle")
	private fun beginDownload() {
		fileUri?.let {
			showLoadingLayout()
			try {
				// Mode "wa" opens the document for writing in append mode, and use closes both
				// streams even when copyTo throws.
				assets.open(modFileName).use { istream ->
					contentResolver.openOutputStream(it, "wa")!!.use { ostream ->
						istream.copyTo(ostream)
					}
				}
				// The notification is posted only after both streams have been closed.
				showNotification()
				hideLoadingLayout()
			} catch (e: IOException) {
				Log.e(TAG, "Failed to copy asset file: $fileUri", e)
				Toast.makeText(this, R.string.toast_download_error, Toast.LENGTH_SHORT).show()
				hideLoadingLayout()
				// Deleting the document on failure means a partly written file does not stay at
				// the chosen location.
				deleteCreatedFile()
			}
		}
	}

	@SuppressLint("UnspecifiedImmutableFlag", "InlinedApi")
	private fun showNotification() {
		Toast.makeText(this, getString(R.string.toast_downloaded_text), Toast.LENGTH_SHORT).show()
		val mNotificationManager: NotificationManager =
			getSystemService(NOTIFICATION_SERVICE) as NotificationManager
		// Notification channels exist from API 26, and creating one whose id already exists does
		// not create a duplicate.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			mNotificationManager.createNotificationChannel(
				NotificationChannel(
					CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_HIGH
				)
			)
		}
		// Tapping the notification opens the system downloads view through an immutable
		// PendingIntent.
		val downloadPendingIntent =
			PendingIntent.getActivity(
				this, 0,
				Intent(DownloadManager.ACTION_VIEW_DOWNLOADS), PendingIntent.FLAG_IMMUTABLE
			)
		val notification = NotificationCompat.Builder(this, CHANNEL_ID)
			.setSmallIcon(android.R.drawable.stat_sys_download_done)
			.setContentTitle(getString(R.string.notif_title))
			.setContentText(getString(R.string.notif_body))
			.setContentIntent(downloadPendingIntent).build()
		mNotificationManager.notify(NOTIFY_ID, notification)
	}

	@Suppress("SameParameterValue")
	private fun deleteCreatedFile() {
		fileUri?.let { DocumentsContract.deleteDocument(contentResolver, it) }
	}

	private fun showLoadingLayout() {
		with(binding) {
			loadingLayout.visibility = View.VISIBLE
			// All three buttons are disabled while the overlay is visible, so no second download
			// or back navigation can start during the wait or the copy.
			buttonDownload.isEnabled = false
			buttonBack.isEnabled = false
			buttonRate.isEnabled = false
		}
	}

	private fun hideLoadingLayout() {
		with(binding) {
			loadingLayout.visibility = View.GONE
			buttonDownload.isEnabled = true
			buttonBack.isEnabled = true
			buttonRate.isEnabled = true
		}
	}

	override fun initAds() {
		// Prepares the rewarded ad used by the download path and shows the banner container;
		// hideAds only hides that container.
		AdsProvider.initRewarded(this)
		binding.adViewContainer.visibility = View.VISIBLE
		AdsProvider.initAdView(this, adSize, binding.adViewContainer)
	}

	override fun hideAds() {
		binding.adViewContainer.visibility = View.GONE
	}
}
