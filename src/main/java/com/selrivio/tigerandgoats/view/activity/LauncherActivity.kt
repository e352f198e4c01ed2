/*
 * Runs the splash and deeplink entry screen. onCreate themes the layout, passes the launch intent
 * through onNewIntent, and starts ad loading on a background pool that reports back on the main
 * thread. A deeplink builds a pending task stack that launches once the ad gate reports ready.
 * Without a deeplink, a three-second splash timer fills the progress bar and then opens
 * HomeActivity.
 */
package com.selrivio.tigerandgoats.view.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View

import androidx.core.app.TaskStackBuilder

import ads.AdGate
import app.theme.AppTheme
import app.util.IntentHelper

import com.selrivio.sdk.utils.CustomThreadPoolExecutor
import databinding.LauncherBinding
import com.selrivio.tigerandgoats.model.Deeplink

class LauncherActivity : AdBaseActivity() {
    private lateinit var binding: LauncherBinding
    private var splashTimer: CountDownTimer?=null
    private val splashDurationMillis = 3000
    /**
     * Holds the milliseconds of splash already shown and survives onPause, so onResume restarts
     * the timer with only the remainder.
     */
    private var elapsedMillis = 0

    // Deeplink target stack, started once the ad is ready
    private var pendingStackBuilder: TaskStackBuilder? = null
    /**
     * Set once a deeplink URI has been handled, after which onResume skips the splash timer
     * entirely.
     */
    private var deeplinkHandled = false


    private fun startAdLoading() {
        if (!isAdReady) {
            CustomThreadPoolExecutor.threadPoolExecutor.execute {
                loadAdsInBackground()
            }
        }
    }

    private fun loadAdsInBackground() {
        AdGate.loadAd(this)
        // Readiness is checked again on the main thread after loading, and any pending deeplink
        // stack is launched there.
        CustomThreadPoolExecutor.mainThreadExecutor.execute { this.launchWhenReady() }
    }

    private fun launchWhenReady() {
        if (isAdReady) {
            launchPendingStack()
        }
    }

    @get:Synchronized
    private val isAdReady: Boolean
        get() = AdGate.isAdReady(this)

    private fun applyTheme() {
        val theme = AppTheme.current()

        binding.splashBackground.background =
            resources.getDrawable(theme.screenBg)

        binding.titleText.setTextColor(
            resources.getColor(theme.titleColor)
        )

        binding.subtitleText.setTextColor(
            resources.getColor(theme.subtitleColor)
        )
    }


    private fun handleDeeplink(uri: Uri) {
        val paths = uri.pathSegments
        val options = Deeplink.parseOptions(uri)

        // Tries each path segment in order and keeps the first stack for which
        // Deeplink.parseDeeplink returns non-null.
        if (paths != null && paths.size > 0) {
            for (segment in paths) {
                pendingStackBuilder = Deeplink.parseDeeplink(this, segment, options, -1)
                if (pendingStackBuilder != null) {
                    break
                }
            }
        }

        // When no segment matched or the path was empty, the fallback stack holds only
        // HomeActivity, cleared to the top in a new task.
        if (pendingStackBuilder == null) {
            pendingStackBuilder = TaskStackBuilder.create(this)
            val intent = Intent(this, HomeActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            pendingStackBuilder!!.addNextIntent(intent)
        }

        deeplinkHandled = true
        // If the ad is not ready yet, the stack stays pending until launchWhenReady runs after
        // loading.
        if (isAdReady) {
            launchPendingStack()
            finish()
        }
    }

    private fun launchPendingStack() {
        if (pendingStackBuilder != null) {
            pendingStackBuilder!!.startActivities()
            // Clearing the builder turns repeat calls into no-ops until another deeplink sets a
            // new stack.
            pendingStackBuilder = null
            finish()
        }
    }

    public override fun getAppOpenAdView(): View {
        return binding.appOpenAdLoader.appopenAdLoaderView
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A launcher start on top of an existing task just closes itself
        if (!isTaskRoot && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
            && intent.action != null && intent.action!!.startsWith(Intent.ACTION_MAIN)
        ) {
            finish()
            return
        }
        binding = LauncherBinding.inflate(layoutInflater)
        setContentView(binding.root)
        applyTheme()
        // The maintenance view is visible only when the mobile country code equals one of two
        // fixed values; otherwise it is invisible but keeps its layout space.
        if (IntentHelper.getMobileCountryCode() == "404" || IntentHelper.getMobileCountryCode() == "405") {
            binding.maintenanceView.visibility = View.VISIBLE
        } else {
            binding.maintenanceView.visibility = View.INVISIBLE
        }

        // Sends the launch intent through onNewIntent so that the first start and later intents
        // share deeplink handling.
        onNewIntent(intent)

        startAdLoading()
    }

    protected override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        val data = intent.data ?: return
        handleDeeplink(data)
    }

    protected override fun onPause() {
        super.onPause()
        if (splashTimer != null) splashTimer!!.cancel()
    }

    protected override fun onResume() {
        super.onResume()
        if (!deeplinkHandled) {
            // Example: if paused at 1200 ms elapsed, the new timer runs 1800 ms with ticks every
            // 50 ms.
            splashTimer = object: CountDownTimer(
                (splashDurationMillis - elapsedMillis).toLong(),
                50
            ) {
                override fun onTick(millisLeft: Long) {
                    elapsedMillis = (splashDurationMillis - millisLeft).toInt()

                    // Progress is elapsedMillis / 30. Example: 1500 ms gives 50, and 3000 ms
                    // gives 100.
                    binding.progressBar.progress = elapsedMillis / 30
                }

                override fun onFinish() {
                    // Forces the bar to 100 and elapsedMillis to the full 3000, since the last
                    // tick can fall short.
                    binding.progressBar.progress = 100
                    elapsedMillis = splashDurationMillis
                    startActivity(Intent(this@LauncherActivity, HomeActivity::class.java))
                    finish()
                }
            }.start()
        }
    }
}
