package app.lornezo

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import analytics.Analytics
import app.databinding.MoreGamesBinding
import app.databinding.RateBinding
import prefs.PreferenceStore
import app.resource.R
import app.theme.AppTheme
import app.util.CalendarUtils
import app.util.ErrorLogger
import app.util.ImageLoader
import app.util.IntentHelper
import com.selrivio.sdk.SelriVioSDK
import com.selrivio.sdk.R as SdkR
import com.selrivio.sdk.utils.CustomThreadPoolExecutor
import com.selrivio.tigerandgoats.common.remoteconfig.RemoteConfigHelper
import com.selrivio.tigerandgoats.model.Callback
import com.selrivio.tigerandgoats.model.FeedbackData
import com.selrivio.tigerandgoats.model.GameVariant
import com.selrivio.tigerandgoats.model.MoreGameHolder
import ui.ClickFeedback
import com.google.firebase.database.FirebaseDatabase
import java.util.Calendar

/**
 * Centralized manager for rating popup display and behavior
 */
object LorneZoManager {

    /**
     * Slides in a popup from bottom to top with animation
     * @param popupView The popup view to animate
     */
    fun slideInPopup(popupView: View) {
        // A view that has not been laid out has height 0, so it would appear without sliding.
        val startPosition = popupView.height.toFloat()
        popupView.translationY = startPosition
        popupView.visibility = View.VISIBLE
        // Ends at the padding_16 offset rather than 0, so the popup rests slightly below its
        // layout position.
        popupView.animate()
            .translationY(
                popupView.resources
                    .getDimension(SdkR.dimen.padding_16)
            )
            .setDuration(600)
            .setListener(null)
    }

    fun scaleInPopup(popupView: View) {
        popupView.scaleX = 0.3f
        popupView.scaleY = 0.3f
        popupView.visibility = View.VISIBLE

        // Clears any listener left from an earlier animate() on this view, such as the one
        // hidePopup sets; a view reuses one property animator, so that listener would otherwise
        // run its removeAllViews when this scale-in ends.
        popupView.animate()
            .scaleX(1f)
            .scaleY(1f)
            .setDuration(200)
            .setListener(null)
    }

    /**
     * Animates popup sliding in from bottom of rootView
     */
    private fun animatePopupIn(binding: RateBinding) {
        binding.clRateRoot.apply {
            // Offset is set before the view becomes visible, so it never shows for a frame at its
            // resting place before sliding up from height to 0.
            translationY = height.toFloat()
            visibility = View.VISIBLE
            ObjectAnimator.ofFloat(this, "translationY", height.toFloat(), 0f).apply {
                duration = 300
                start()
            }
        }
    }

    /**
     * Submits feedback asynchronously to Firebase Realtime Database
     */
    private fun submitFeedbackAsync(data: FeedbackData) {
        // Runs off the calling thread. The callback fires without waiting for the save.
        CustomThreadPoolExecutor.threadPoolExecutor.execute {
            saveFeedbackToDatabase(data)
        }
    }

    /**
     * Saves feedback data to Firebase Realtime Database
     */
    private fun saveFeedbackToDatabase(data: FeedbackData) {
        try {
            val mDatabase = FirebaseDatabase.getInstance()
            val mDatabaseReference = mDatabase.getReference("feedback_data")
            // push() creates a new unique child key, so each submission is stored separately and
            // never overwrites earlier feedback.
            val pushKey = mDatabaseReference.push().key!!
            // setValue only starts an asynchronous write. Its failure is not caught here, and the
            // analytics event below is logged without waiting for it.
            mDatabaseReference.child(pushKey).setValue(data)
            // Log analytics
            val bundle = Bundle()
            bundle.putString("feedback_key", pushKey)
            Analytics.logEventWithBundle("AppRateFeedbackSubmitted", bundle)
        } catch (e: Exception) {
            // Any exception is logged and swallowed, so a failed save only loses this feedback and
            // leaves the pool thread running.
            ErrorLogger.logException(LorneZoManager::class.java.simpleName, e)
        }
    }

    /**
     * Handles the visibility of promotional content based on users installed games
     * @param rootView The parent view container
     * @param context The application context
     * @param callback Callback invoked when the popup's CTA or close button is clicked
     * @return true if a promotion was shown, false otherwise
     */
    fun showMoreGamesPopup(context: Context, rootView: ViewGroup, callback: Callback): Boolean {
        val calendar = Calendar.getInstance()
        val currentTimeMillis = calendar.timeInMillis

        // Check if enough time has passed since first app open
        val firstAppOpenTime = PreferenceStore.getLong(
            context, "PREF_FIRST_APP_OPEN_TIME"
        )
        // 288000 ms is 4 minutes 48 seconds after the stored first-open time.
        val waitingTime = 288000
        if (currentTimeMillis <= firstAppOpenTime + waitingTime) {
            return false // Not yet time to show promotions
        }

        // Check if enough time has passed since last promotion shown (6 minutes)
        val moreGamesSeen = PreferenceStore.getLong(
            context, "MORE_GAMES_POPUP_SHOWN_TIME"
        )
        val minTimeBetweenShows = 1000 * 60 * 6 // 6 minutes in milliseconds
        // Compared to the same instant read at the start, so both gates use one timestamp.
        if (calendar.timeInMillis <= moreGamesSeen + minTimeBetweenShows) {
            return false // Not yet time to show another promotion
        }

        // Load available promotional games
        val moreGamesMap = RemoteConfigHelper.getMoreGamesMap()
        if (moreGamesMap.isNullOrEmpty()) {
            return false // No promotional content available
        }
        val moreGamesOrder = RemoteConfigHelper.getMoreGamesOrder()
        if (moreGamesOrder.isNullOrEmpty()) {
            return false // No promotional content available
        }

        // Determine the starting index for the next promotion to show
        // This ensures we show different games in a rotating fashion
        val startIndex =
            (PreferenceStore.getInt(context, "MORE_GAMES_LAST_INDEX", -1) + 1) %
                    moreGamesOrder.size
        // Entries before startIndex are not tried in this call. Each skipped entry stores its own
        // index, so the next call begins after the last entry it reached.
        for (i in startIndex until moreGamesOrder.size) {
            val key = moreGamesOrder[i]
            val moreGamesHolder = moreGamesMap[key]

            // Check if the promotional game's icon is loaded
            if (moreGamesHolder != null &&
                ImageLoader.isBitmapCached(moreGamesHolder.url)
            ) {
                // Every holder with a cached icon must carry a packageName. The !! throws
                // otherwise.
                val packageName = moreGamesHolder.packageName!!

                // Verify that the user doesn't already have the game installed
                if (!IntentHelper.isAppInstalled(context, packageName)) {
                    // Clear any existing views in the root container
                    rootView.removeAllViews()
                    // The index and show time below are stored before inflating. Rotation and the
                    // 6-minute gap therefore advance even if building the popup fails.
                    rootView.visibility = View.VISIBLE

                    // Update tracking variables to remember which promotion was shown
                    // and when, to avoid showing the same one too frequently
                    PreferenceStore.setInt(
                        context,
                        "MORE_GAMES_LAST_INDEX", i
                    )
                    PreferenceStore.setLong(
                        context,
                        "MORE_GAMES_POPUP_SHOWN_TIME", Calendar.getInstance().timeInMillis
                    )

                    // Create and set up the actual promotional popup UI
                    val layoutInflater = context.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE
                    ) as LayoutInflater
                    val promotionBinding = MoreGamesBinding.inflate(layoutInflater)

                    // Get the current theme configuration
                    val theme = AppTheme.getSelectedThemeOrDefault()

                    // Apply theme-specific styling to the promotional popup
                    promotionBinding.moreGamesBackground.background =
                        context.resources.getDrawable(theme.getMoreGamesItemBg())
                    promotionBinding.moreGamesFrame.background =
                        context.resources.getDrawable(theme.getGridItemFg())
                    promotionBinding.moreGamesCta.background =
                        context.resources.getDrawable(theme.getPrimaryShareBg())
                    promotionBinding.moreGamesTitle.setTextColor(
                        context.resources.getColor(theme.getTitleColor())
                    )
                    promotionBinding.moreGamesDescription.setTextColor(
                        context.resources.getColor(theme.getTitleColor())
                    )

                    // Load and display the promotional game's icon/image
                    promotionBinding.moreGamesIcon.setImageBitmap(
                        ImageLoader.loadCachedBitmap(moreGamesHolder.url, false)
                    )

                    // Set the promotional game's title, using v2 if available, otherwise original
                    if (moreGamesHolder.titleV2.isNullOrEmpty()) {
                        promotionBinding.moreGamesTitle.text = moreGamesHolder.title
                    } else {
                        promotionBinding.moreGamesTitle.text = moreGamesHolder.titleV2
                    }

                    // Set the promotional game's description, using v2 if available, otherwise original
                    if (moreGamesHolder.descV2.isNullOrEmpty()) {
                        promotionBinding.moreGamesDescription.text = moreGamesHolder.desc
                    } else {
                        promotionBinding.moreGamesDescription.text = moreGamesHolder.descV2
                    }

                    // Set the call-to-action button text
                    promotionBinding.moreGamesCta.text = moreGamesHolder.cta

                    // Set up click handler for the install/learn more button
                    promotionBinding.moreGamesCta.setOnClickListener { v: View ->
                        onMoreGamesCtaClick(
                            promotionBinding,
                            context,
                            moreGamesHolder,
                            callback,
                            v
                        )
                    }

                    // Set up click handler for the close button
                    promotionBinding.moreGamesClose.setOnClickListener { v: View ->
                        onMoreGamesCloseClick(
                            promotionBinding,
                            context,
                            moreGamesHolder,
                            callback,
                            v
                        )
                    }

                    // Add the promotional popup to the view hierarchy
                    rootView.addView(promotionBinding.getRoot())

                    // Animate the popup appearance
                    val clPopup = promotionBinding.clMoreGamesRoot
                    scaleInPopup(clPopup)

                    // Log analytics event for tracking promotion display
                    Analytics.logEvent(
                        "MoreGamePopUp", "MoreGamePopupShown",
                        "MGPopupShow_" + moreGamesHolder.packageName!!.split(".").last()
                    )
                    return true // Successfully showed a promotion
                }
            }
            // If the game is already installed or icon not loaded, continue to the next one

            moreGamesHolder?.let { holder ->
                val packageName = holder.packageName!!
                // An installed game records its index and skips the icon check below, so it logs
                // only the installed event.
                if (IntentHelper.isAppInstalled(context, packageName)) {
                    PreferenceStore.setInt(
                        context,
                        "MORE_GAMES_LAST_INDEX", i
                    )
                    Analytics.logEvent(
                        "MoreGamePopUp", "MoreGameAppExists",
                        "MGAppInstalled_" + holder.packageName!!.split(".").last()
                    )
                    continue
                }
            }
            if (moreGamesHolder == null) {
                PreferenceStore.setInt(context, "MORE_GAMES_LAST_INDEX", i)
            }
            // Track case where game icon is missing
            moreGamesHolder?.takeIf {
                !ImageLoader.isBitmapCached(it.url)
            }?.let { holder ->
                PreferenceStore.setInt(
                    context,
                    "MORE_GAMES_LAST_INDEX", i
                )
                val packageName = holder.packageName!!
                Analytics.logEvent(
                    "MoreGamePopUp",
                    "MoreGameIconNotFound",
                    "MGAppIconMissing_" + packageName.split(".").last()
                )
            }
        }
        return false // No promotion was shown
    }

    /**
     * Handles click events on the promotional game's Call-to-Action button
     * @param binding The view binding for the promotion popup
     * @param context The application context
     * @param holder The promotional game data
     * @param callback Callback to execute after handling the click
     * @param view The view that received the click
     */
    private fun onMoreGamesCtaClick(
        binding: MoreGamesBinding,
        context: Context,
        holder: MoreGameHolder,
        callback: Callback,
        view: View
    ) {
        ClickFeedback.animateClick(
            binding.moreGamesCta,
            context,
            object : Callback {
                override fun call(vararg objects: Any) {
                    // Extract the last part of the package name for analytics tracking
                    //example "com.example.game" -> "game"
                    val packageIdentifier = holder.packageName!!.split(".").last()
                    // Log analytics for the CTA click
                    Analytics.logEvent(
                        "MoreGamePopUp", "MoreGameCTAClicked",
                        "MGCTAClick_$packageIdentifier"
                    )
                    callback.call(0)
                    // Open the promotional game's page in the Play Store
                    IntentHelper.openPlayStore(context, holder.packageName)
                }
            }
        )
    }

    /**
     * Handles click events on the promotional popup's close button
     * @param binding The view binding for the promotion popup
     * @param context The application context
     * @param holder The promotional game data
     * @param callback Callback to execute after handling the click
     * @param view The view that received the click
     */
    private fun onMoreGamesCloseClick(
        binding: MoreGamesBinding,
        context: Context,
        holder: MoreGameHolder,
        callback: Callback,
        view: View
    ) {
        ClickFeedback.animateClick(
            binding.moreGamesClose,
            context,
            object : Callback {
                override fun call(vararg objects: Any) {
                    // Extract the last part of the package name for analytics tracking
                    val packageIdentifier = holder.packageName!!.split(".").last()
                    // Log analytics for the close button click
                    Analytics.logEvent(
                        "MoreGamePopUp", "MoreGameCloseClicked",
                        "MGCloseClick_$packageIdentifier"
                    )
                    callback.call(0)
                }
            }
        )
    }

    fun showLorneZoIfNeeded(
        context: Context,
        rootView: ViewGroup,
        callback: Callback
    ): Boolean {
        val alreadyRated = PreferenceStore.getBoolean(
            context,
            "PREF_ALREADY_RATED"
        )
        if (alreadyRated) return false

        val previousPopupShownMillis = PreferenceStore.getLong(
            context,
            "PREF_RATE_POPUP_SHOW_TIME"
        )
        // True only when no show time is stored (0), so a user who has never seen the popup passes
        // this gate. A negative stored time matches neither case and keeps it false.
        var dueToShow = previousPopupShownMillis == 0L
        if (previousPopupShownMillis > 0L) {
            val previousPopupShowDate = CalendarUtils.calendarOf(previousPopupShownMillis)
            val today = Calendar.getInstance()
            val daysBetween = CalendarUtils.daysBetween(previousPopupShowDate, today)
            // Show again after more than 2 days if the user has given neither feedback
            // nor a rating (PREF_FEEDBACK_GIVEN, PREF_RATE_GIVEN), otherwise after more than 7 days
            dueToShow =
                if (!PreferenceStore.getBoolean(context, "PREF_FEEDBACK_GIVEN") &&
                    !PreferenceStore.getBoolean(context, "PREF_RATE_GIVEN")
                ) {
                    // Strictly more than 2 days, so at least 3. Setting either flag moves the
                    // threshold to more than 7 days.
                    daysBetween > 2
                } else {
                    daysBetween > 7
                }
        }
        if (!dueToShow) return false

        val leaderBoardData = SelriVioSDK.getInstance()
            .leaderboardClient(context)
            .leaderBoardData(true)
        // Get the total win count for the current game mode
        val totalWinCount = GameVariant.selectedGameVariant().totalWinCount(context)
        val playDays = PreferenceStore.getInt(
            context,
            "PREF_USER_PLAY_DAYS_COUNT", 0
        )
        // For players with fewer than 2 play days, require enough wins or online points
        if (playDays < 2) {
            val winCountReg = RemoteConfigHelper.getInt("rate_popup_single_player_wins")
            val shouldShowAfterWins = totalWinCount > winCountReg
            if (!shouldShowAfterWins) {
                val showRateAfterScore = RemoteConfigHelper.getInt("rate_popup_online_points")
                val online = leaderBoardData != null && leaderBoardData.score > showRateAfterScore
                if (!online) {
                    return false
                }
            }
        }
        // Time and count are written after showing. The count defaults to 0, so the first show
        // stores 1.
        showLorneZo(context, rootView, "default", callback)
        PreferenceStore.setLong(
            context,
            "PREF_RATE_POPUP_SHOW_TIME",
            Calendar.getInstance().timeInMillis
        )
        PreferenceStore.setInt(
            context,
            "PREF_RATE_POPUP_DISPLAY_COUNT",
            PreferenceStore.getInt(
                context,
                "PREF_RATE_POPUP_DISPLAY_COUNT", 0
            ) + 1
        )
        return true
    }

    fun hidePopup(popupView: ViewGroup, animate: Boolean = true) {
        // The first id found in this order is animated. If none exists, the else branch clears the
        // container at once.
        val popup = popupView.findViewById<ConstraintLayout?>(R.id.clResult)
            ?: popupView.findViewById(R.id.clRateRoot)
            ?: popupView.findViewById(R.id.clShare)
            ?: popupView.findViewById(R.id.clInternetIssue)
            ?: popupView.findViewById(R.id.clImport)
            ?: popupView.findViewById(R.id.clMoreGamesRoot)
            ?: popupView.findViewById(R.id.clSpinWheelRoot)
            ?: popupView.findViewById(R.id.clRoot)
            ?: popupView.findViewById(R.id.clYGOld)
            ?: popupView.findViewById(R.id.clEnterBoosterCode)
            ?: popupView.findViewById(R.id.clRewardFreePack)

        if (popup != null && animate) {
            // Scale is reset to 1 first so the shrink always starts from full size, even if a
            // scale-in was still running.
            popup.scaleX = 1f
            popup.scaleY = 1f
            popup.visibility = View.VISIBLE
            popup.animate()
                .scaleX(0.3f)
                .scaleY(0.3f)
                .setDuration(150)
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}
                    override fun onAnimationEnd(animation: Animator) {
                        popupView.removeAllViews()
                        // INVISIBLE keeps the container's layout space, unlike GONE.
                        popupView.visibility = View.INVISIBLE
                    }

                    // A cancelled hide leaves the views and visibility unchanged. Only
                    // onAnimationEnd removes them.
                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                })
        } else {
            popupView.removeAllViews()
            popupView.visibility = View.INVISIBLE
        }
    }

    fun showLorneZo(context: Context, rootView: ViewGroup, source: String, callback: Callback) {
        Analytics.logEvent(
            "AppLorneZoShown", "AppLorneZoShown",
            "AppLorneZoShown_$source"
        )
        val user = SelriVioSDK.getInstance().user
        // Stays empty when there is no user or the user has no email. The feedback handler then
        // falls back to the typed email.
        var userId = ""
        if (user != null) {
            if (user.emailId != null) {
                userId = user.emailId
            }
        }

        val layoutInflater = context.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE
        ) as LayoutInflater
        val binding = RateBinding.inflate(layoutInflater)
        binding.feedbackEmail.visibility = View.GONE
        // INVISIBLE rather than GONE keeps this view measured, so animatePopupIn can read a real
        // height for its start offset.
        binding.clRateRoot.visibility = View.INVISIBLE
        binding.rateSection.visibility = View.VISIBLE
        binding.feedbackForm.visibility = View.INVISIBLE

        binding.rateUs.setOnClickListener { view ->
            onRateUsClick(binding, context, callback, source, view)
        }

        if (PreferenceStore.getBoolean(
                context,
                "PREF_RATE_GIVEN"
            ) && source != "btnRate"
        ) {
            // Only when a rating was already given and the popup was not opened from "btnRate".
            // This branch's handler sets PREF_ALREADY_RATED. The other branch switches the popup
            // to the feedback form instead.
            binding.feedbackNudge.setText(context.resources.getString(R.string.vRateCTARate))
            binding.feedbackNudge.setOnClickListener { view ->
                onFeedbackUsClick(binding, context, callback, source, view)
            }
        } else {
            binding.feedbackNudge.setOnClickListener { view ->
                onFeedbackNudgeClick(binding, context, source, view)
            }
        }

        binding.feedbackSend.setOnClickListener { view ->
            onFeedbackCtaClick(binding, context, userId, callback, source, view)
        }

        binding.rateClose.setOnClickListener { view ->
            onRateCloseClick(binding, context, callback, source, view)
        }

        binding.askMeLater.setOnClickListener { view ->
            onAskMeLaterClick(binding, context, callback, source, view)
        }
        // Any popup already in the container is replaced, never stacked.
        rootView.removeAllViews()
        rootView.visibility = View.VISIBLE
        rootView.addView(binding.getRoot())
        // Posted so it runs after the next layout pass, when height is measured; read immediately
        // after addView it would still be 0 and the slide would start at its final position.
        binding.getRoot().post(Runnable { this.animatePopupIn(binding) })
    }

    private fun onRateUsClick(
        binding: RateBinding,
        context: Context,
        callback: Callback,
        source: String,
        view: View
    ) {
        ClickFeedback.animateClick(
            binding.rateUs,
            context,
            object : Callback {
                override fun call(vararg objects: Any) {
                    IntentHelper.openPlayStore(context, context.packageName)
                    callback.call(0)
                    // Setting this moves the re-show interval in showLorneZoIfNeeded from more
                    // than 2 days to more than 7.
                    PreferenceStore.setBoolean(
                        context,
                        "PREF_RATE_GIVEN", true
                    )
                    Analytics.logEvent(
                        "AppRateNudgeClick",
                        "AppRateNudgeClick",
                        "AppRateNudgeClick_$source"
                    )
                }
            }
        )
    }

    private fun onFeedbackUsClick(
        binding: RateBinding,
        context: Context,
        callback: Callback,
        source: String,
        view: View
    ) {
        ClickFeedback.animateClick(
            binding.feedbackNudge,
            context,
            object : Callback {
                override fun call(vararg objects: Any) {
                    callback.call(0)
                    // Once set, showLorneZoIfNeeded returns false at its first check on every
                    // later call. Only this handler sets it.
                    PreferenceStore.setBoolean(
                        context,
                        "PREF_ALREADY_RATED", true
                    )
                    Analytics.logEvent(
                        "AppRateNudgeAlreadyRatedClick",
                        "AppRateNudgeAlreadyRatedClick",
                        "AppRateNudgeAlreadyRatedClick" + source
                    )
                }
            }
        )
    }

    private fun onFeedbackNudgeClick(
        binding: RateBinding,
        context: Context,
        source: String,
        view: View
    ) {
        ClickFeedback.animateClick(
            binding.feedbackNudge,
            context,
            object : Callback {
                override fun call(vararg objects: Any) {
                    binding.feedbackForm.visibility = View.VISIBLE
                    binding.rateSection.visibility = View.INVISIBLE
                    Analytics.logEvent(
                        "AppRateNudgeFeedbackClick",
                        "AppRateNudgeFeedbackClick",
                        "AppRateNudgeFeedbackClick_$source"
                    )
                }
            }
        )
    }

    private fun onFeedbackCtaClick(
        binding: RateBinding,
        context: Context,
        userId: String,
        callback: Callback,
        source: String,
        view: View
    ) {
        ClickFeedback.animateClick(
            binding.feedbackSend,
            context,
            object : Callback {
                override fun call(vararg objects: Any) {
                    // Feedback must be non-empty or only a toast is shown. Any non-empty text
                    // passes, whitespace included.
                    if (binding.feedbackText.getText() != null && binding.feedbackText.getText().toString().length > 0) {
                        var email = userId
                        // Typed email is used only when no signed-in email was found. Otherwise
                        // the account email wins over anything typed.
                        if (userId.isEmpty() && binding.feedbackEmail.getText() != null) {
                            email = binding.feedbackEmail.getText().toString()
                        }
                        val feedback = binding.feedbackText.getText().toString()
                        submitFeedbackAsync(FeedbackData(email, feedback))
                        callback.call(0)
                        Analytics.logEvent(
                            "AppRateNudgeFeedbackSubmitClick",
                            "AppRateNudgeFeedbackSubmitClick",
                            "AppRateNudgeFeedbackSubmitClick_$source"
                        )
                        // Like PREF_RATE_GIVEN, this lengthens the re-show interval to more than 7
                        // days.
                        PreferenceStore.setBoolean(
                            context,
                            "PREF_FEEDBACK_GIVEN", true
                        )
                    } else {
                        Toast.makeText(
                            context,
                            context.getResources().getString(R.string.vRateErrorNoFeedbackText),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
        )
    }

    private fun onRateCloseClick(
        binding: RateBinding,
        context: Context,
        callback: Callback,
        source: String,
        view: View
    ) {
        ClickFeedback.animateClick(
            binding.rateClose,
            context,
            object : Callback {
                override fun call(vararg objects: Any) {
                    // Close writes no preference. The next check still uses the stored show time
                    // with the 2-day or 7-day rule.
                    callback.call(0)
                    Analytics.logEvent(
                        "AppRateNudgeCloseClick",
                        "AppRateNudgeCloseClick", "AppRateNudgeCloseClick_$source"
                    )
                }
            }
        )
    }

    private fun onAskMeLaterClick(
        binding: RateBinding,
        context: Context,
        callback: Callback,
        source: String,
        view: View
    ) {
        ClickFeedback.animateClick(
            binding.askMeLater,
            context,
            object : Callback {
                override fun call(vararg objects: Any) {
                    // Ask-me-later behaves like close apart from the analytics event. No extra
                    // delay is stored.
                    callback.call(0)
                    Analytics.logEvent(
                        "AppRateNudgeAskMeLaterClick",
                        "AppRateNudgeAskMeLaterClick", "AppRateNudgeAskMeLaterClick_$source"
                    )
                }
            }
        )
    }
}
