/*
 * Plays short game sounds and vibrations only when the matching setting is ON. playSound checks
 * the sound setting on the caller's thread and hands playback to the background pool. There
 * playSoundInternal, synchronized on the object, releases any previous MediaPlayer before putting
 * a new one in the shared mediaPlayer field, so only one sound plays at a time. Failures are
 * logged, not thrown.
 */
package app.util

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import com.selrivio.tigerandgoats.model.SoundType
import com.selrivio.tigerandgoats.model.setting.SettingStatus
import com.selrivio.tigerandgoats.model.setting.SettingType
import settings.AgentSettings

object FeedbackPlayer {
    /**
     * Holds the last player created, kept so the next call can release it.
     */
    private var mediaPlayer: MediaPlayer? = null

    fun playSound(context: Context, soundType: SoundType) {
        if (AgentSettings.getSetting(context, SettingType.SOUND) == SettingStatus.ON) {
            BackgroundExecutor.ioExecutor.execute { playSoundInternal(context, soundType) }
        }
    }

    @Synchronized
    private fun playSoundInternal(context: Context, soundType: SoundType) {
        try {
            // A release error is logged on its own, so a failed release still lets the new sound
            // play.
            mediaPlayer?.let { player ->
                try {
                    player.release()
                } catch (e: Exception) {
                    ErrorLogger.logException(FeedbackPlayer::class.java.simpleName, e)
                }
            }

            mediaPlayer = MediaPlayer()
            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            val audioStreamId = AudioManager.STREAM_RING
            // The current ring stream level, later passed as the volume for both channels.
            val volume = audioManager.getStreamVolume(audioStreamId)

            // Each listed SoundType maps to one asset file, and any other type plays put.mp3.
            val afd = when {
                soundType == SoundType.LOSE_GAME ->
                    context.assets.openFd("sounds/lose_game.mp3")

                soundType == SoundType.WIN_GAME ->
                    context.assets.openFd("sounds/win_game.mp3")

                soundType == SoundType.BEAT ->
                    context.assets.openFd("sounds/beat.mp3")

                soundType == SoundType.MOVE ->
                    context.assets.openFd("sounds/move.mp3")

                soundType == SoundType.CHAT ->
                    context.assets.openFd("sounds/chat.mp3")

                soundType == SoundType.CLOCK ->
                    context.assets.openFd("sounds/clock.mp3")

                else ->
                    context.assets.openFd("sounds/put.mp3")
            }

            mediaPlayer?.let { player ->
                afd.use { player.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length) }
                player.prepare()

                player.setVolume(volume.toFloat(), volume.toFloat())
                player.start()
            }
        } catch (e: Exception) {
            ErrorLogger.logException(FeedbackPlayer::class.java.simpleName, e)
        }
    }

    fun vibrate(context: Context) {
        try {
            if (AgentSettings.getSetting(context, SettingType.VIBRATION) == SettingStatus.ON) {
                val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                // From Android O the VibrationEffect API is used, while older releases take the
                // plain 500 ms duration.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(
                        VibrationEffect.createOneShot(
                            500L,
                            VibrationEffect.DEFAULT_AMPLITUDE
                        )
                    )
                } else {
                    vibrator.vibrate(500L)
                }
            }
        } catch (e: Exception) {
            ErrorLogger.logException(FeedbackPlayer::class.java.simpleName, e)
        }
    }
}
