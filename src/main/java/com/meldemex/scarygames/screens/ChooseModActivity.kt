/*
 * Lists six mods and, when one is picked, records its number with editModNumber and opens
 * MainActivity. The image and the label of each entry both call showNextScreen with that entry's
 * number. Users with ads enabled and no subscription get an interstitial along the way; if none is
 * loaded yet, a load is requested and navigation waits three seconds. Because updateUI runs on
 * every onStart, mods four to six appear or disappear according to isSubscribed each time the
 * screen returns to view.
 */
package com.meldemex.scarygames.screens

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.meldemex.scarygames.base.BaseWithAdActivity
import com.meldemex.scarygames.databinding.ActivityChooseModBinding
import com.meldemex.scarygames.utils.AdsProvider
import com.meldemex.scarygames.utils.editModNumber
import com.meldemex.scarygames.utils.getModName
import com.meldemex.scarygames.utils.usingAds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ChooseModActivity : BaseWithAdActivity<ActivityChooseModBinding>(ActivityChooseModBinding::inflate) {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		with(binding) {
			// Each label's text comes from the resource id that getModName returns for that
			// number, and the label and the image share one handler, so a tap on either selects
			// the same mod.
			mod1.text = getString(getModName(1))
			img1.setOnClickListener {
				showNextScreen(1)
			}
			mod1.setOnClickListener {
				showNextScreen(1)
			}

			mod2.text = getString(getModName(2))
			img2.setOnClickListener {
				showNextScreen(2)
			}
			mod2.setOnClickListener {
				showNextScreen(2)
			}

			mod3.text = getString(getModName(3))
			img3.setOnClickListener {
				showNextScreen(3)
			}
			mod3.setOnClickListener {
				showNextScreen(3)
			}

			mod4.text = getString(getModName(4))
			img4.setOnClickListener {
				showNextScreen(4)
			}
			mod4.setOnClickListener {
				showNextScreen(4)
			}

			mod5.text = getString(getModName(5))
			img5.setOnClickListener {
				showNextScreen(5)
			}
			mod5.setOnClickListener {
				showNextScreen(5)
			}

			mod6.text = getString(getModName(6))
			img6.setOnClickListener {
				showNextScreen(6)
			}
			mod6.setOnClickListener {
				showNextScreen(6)
			}
		}
	}

	override fun onStart() {
		super.onStart()
		// Visibility is refreshed here rather than only in onCreate, so a subscription change made
		// while this screen was stopped shows up on return.
		updateUI()
	}

	private fun showNextScreen(modNum: Int) {
		// The number is saved before any branch, so MainActivity sees the choice on every path
		// below.
		editModNumber(this, modNum)
		val intent = Intent(this, MainActivity::class.java)
		// No ad is involved when usingAds is false or the user is subscribed, for example usingAds
		// true and isSubscribed() true gives an immediate start.
		if (!usingAds || isSubscribed()) {
			startActivity(intent)
		} else {
			showLoadingLayout()
			if (AdsProvider.isInterstitialLoaded()) {
				// MainActivity is started before the interstitial is asked to show, so navigation
				// does not depend on the ad appearing.
				startActivity(intent)
				AdsProvider.showInterstitial(this)
				hideLoadingLayout()
			} else {
				lifecycleScope.launch(Dispatchers.Main) {
					AdsProvider.loadInterstitial(this@ChooseModActivity)
					// A fixed 3000 ms wait gives the load a chance to finish, and MainActivity is
					// started afterwards whether or not it did.
					delay(3000L)
					startActivity(intent)
					// The activity may have stopped during the wait, so the interstitial is shown
					// only while it is at least STARTED; the overlay is hidden in either case.
					if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
						AdsProvider.showInterstitial(this@ChooseModActivity)
					}
					hideLoadingLayout()
				}
			}
		}
	}

	override fun initAds() {
		// Prepares the interstitial that showNextScreen checks and shows; this screen sets up no
		// banner, so hideAds is empty.
		AdsProvider.initInterstitial(this)
	}

	override fun hideAds() {}

	private fun showLoadingLayout() {
		with(binding) {
			loadingLayout.visibility = View.VISIBLE
			// The overlay and the disabled mainLayout are applied together and undone together by
			// hideLoadingLayout.
			mainLayout.isEnabled = false
		}
	}

	private fun hideLoadingLayout() {
		with(binding) {
			loadingLayout.visibility = View.GONE
			mainLayout.isEnabled = true
		}
	}

	/**
	 * Сделать или убрать из списка четвертый и прочие добавленные для Premium версии модов
	 */
	private fun updateUI() {
		// Mods one to three are never touched here, so they stay visible for everyone.
		if (isSubscribed()) {
			binding.apply {
				img4.visibility = View.VISIBLE
				mod4.visibility = View.VISIBLE
				img5.visibility = View.VISIBLE
				mod5.visibility = View.VISIBLE
				img6.visibility = View.VISIBLE
				mod6.visibility = View.VISIBLE
			}
		} else {
			binding.apply {
				img4.visibility = View.GONE
				mod4.visibility = View.GONE
				img5.visibility = View.GONE
				mod5.visibility = View.GONE
				img6.visibility = View.GONE
				mod6.visibility = View.GONE
			}
		}
	}
}
