/*
 * Shows the splash layout, then on each resume switches to the non-splash theme and requests the
 * phone permission. Once the permission is granted, it initializes the model manager, starts
 * CleanupService and hands off to MainActivity; a denial closes the activity.
 */
package com.galvemex.phonak.dsapp

import android.content.Intent
import android.os.Bundle

import com.galvemex.phonak.dsapp.views.helper.CleanupService
import com.galvemex.phonak.dsapp.views.helper.permissions.EasyPermissionsActivity

class SplashActivity : EasyPermissionsActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
    }

    override fun onResume() {
        super.onResume()

        setTheme(R.style.NoSplashTheme)

        grantPermissionPhone()
    }

    override fun permissionGranted() {
        App.initModelManager(applicationContext)
        // Started so that removing the task during a call runs its clean-up (onTaskRemoved).
        startService(Intent(this, CleanupService::class.java))
        startMainActivity()
    }

    override fun permissionDenied() {
        finish()
    }

    fun startMainActivity()
    {
        // The launch intent's action and data are copied so that MainActivity can still parse a
        // magic link from them.
        val mainIntent = Intent(this@SplashActivity, MainActivity::class.java).apply {
            action = intent.action
            data = intent.data
        }
        startActivity(mainIntent)
        finish()
    }
}
