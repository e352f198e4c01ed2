/*
 * Requests one runtime permission and reports whether it was granted, by reusing the
 * multiple-permissions contract with a one-element array. getSynchronousResult returns true
 * without launching anything when the permission is already held. When it returns null, the
 * launcher starts the system request, and parseResult reads the outcome.
 */
package app.permission

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContract.SynchronousResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat

class PermissionRequestContract : ActivityResultContract<String, Boolean>() {

    override fun createIntent(
        context: Context, input: String
    ): Intent = ActivityResultContracts.RequestMultiplePermissions().createIntent(
        context,
        arrayOf(input)
    )

    override fun getSynchronousResult(
        context: Context, input: String
    ): SynchronousResult<Boolean>? = if (ContextCompat.checkSelfPermission(
            context,
            input
        ) == PackageManager.PERMISSION_GRANTED
    ) {
        SynchronousResult(true)
    } else null

    override fun parseResult(
        resultCode: Int, intent: Intent?
    ): Boolean = intent?.let {
        if (resultCode != Activity.RESULT_OK) {
            return@let false
        }
        val grantResults = it.getIntArrayExtra(
            ActivityResultContracts.RequestMultiplePermissions.EXTRA_PERMISSION_GRANT_RESULTS
        )
        // The result is true only if at least one grant result is PERMISSION_GRANTED, and an empty
        // array gives false. A missing array gives null, which the elvis turns into false, the
        // same as for a null intent.
        grantResults?.any { result -> result == PackageManager.PERMISSION_GRANTED }
    } ?: false
}
