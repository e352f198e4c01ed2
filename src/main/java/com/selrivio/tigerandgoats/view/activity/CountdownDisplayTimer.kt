/*
 * Counts down a given duration in one-second ticks and writes the remaining time into the resume
 * popup's next-reward text as zero-padded hours, minutes and seconds.
 */
package com.selrivio.tigerandgoats.view.activity

import android.os.CountDownTimer

import databinding.ResumePopupBinding

class CountdownDisplayTimer(
    countDown: Long,
    private val binding: ResumePopupBinding
) : CountDownTimer(countDown, 1000) {

    override fun onTick(millisUntilFinished: Long) {
        // Hours are not wrapped, so 3,725,000 ms gives 3725 s, which shows as 01:02:05.
        val seconds = millisUntilFinished / 1000 % 60
        var minutes = millisUntilFinished / 1000 / 60
        val hour = minutes / 60

        minutes %= 60

        var strHour: Any? = hour
        var strMin: Any? = minutes
        var strSec: Any? = seconds
        if (hour <= 9) {
            strHour = "0$strHour"
        }
        if (minutes <= 9) {
            strMin = "0$strMin"
        }
        if (seconds <= 9) {
            strSec = "0$strSec"
        }
        binding.tvNextRewardTime.text = "$strHour:$strMin:$strSec"
    }

    override fun onFinish() {
//       No Op
    }
}
