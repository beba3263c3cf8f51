/*
 * The app's start: home, the detail of the chosen video (back returns home), the SSO login entry and
 * the update check (silent at start, manual from the home bar).
 */
package com.bratalio.app

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bratalio.app.data.AppUpdateManager
import com.bratalio.app.data.SessionStore
import com.bratalio.app.data.SsoAuth
import com.bratalio.app.ui.detail.DetailScreen
import com.bratalio.app.ui.home.HomeScreen
import theme.ApplicationSetup
import theme.Primary

/**
 * Holds the SSO label and the login round trip; the switch between home and detail lives in the
 * composition set in onCreate.
 */
class MainActivity : ComponentActivity() {
    /**
     * This is Compose state, so assigning it from ssoLogin or onActivityResult recomposes the bar,
     * and null shows the 登录 label.
     */
    private var ssoName by mutableStateOf<String?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Night mode is read only here, before setContent, so the first composition already sees
        // the flag.
        ApplicationSetup.darkTheme =
            resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
        // Runs before setContent and before the silent update check, so anything they start comes
        // after the stored session has been loaded.
        SessionStore.loadSession(this)
        ssoName = SsoAuth.readSession(this)?.displayName
        setContent {
            MaterialTheme {
                // Null means home and a video id means its detail; it is kept with remember, so it
                // lasts only as long as this composition.
                var movieId by remember { mutableStateOf<Long?>(null) }
                // Enabled only while a detail is shown, so back there returns home, while back on
                // home goes to the activity's default handling.
                BackHandler(enabled = movieId != null) { movieId = null }
                val id = movieId
                if (id != null) {
                    DetailScreen(id) { movieId = null }
                } else Column {
                    Row(horizontalArrangement = Arrangement.spacedBy(16.dp), modifier = Modifier.padding(16.dp, 8.dp)) {
                        Text(ssoName ?: "登录", color = Primary, modifier = Modifier.clickable { ssoLogin() })
                        Text("检查更新", color = Primary, modifier = Modifier.clickable {
                            AppUpdateManager.checkForUpdates(this@MainActivity)
                        })
                    }
                    HomeScreen(onOpen = { movieId = it })
                }
            }
        }
        AppUpdateManager.checkForUpdatesSilently(this)
    }

    /**
     * A user already returned by fetchUser is taken without any screen. Otherwise the grant
     * activity is started, and if building or starting it throws, runCatching drops the error and
     * the label stays as it was.
     */
    private fun ssoLogin() {
        val user = SsoAuth.fetchUser(this)
        if (user != null) ssoName = user.displayName
        else runCatching { startActivityForResult(SsoAuth.buildGrantIntent(this), REQUEST_SSO) }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        @Suppress("DEPRECATION") super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_SSO) return
        // A null from parseGrantIntent saves nothing; otherwise the user is stored first and then
        // the label changes.
        SsoAuth.parseGrantIntent(data)?.let {
            SsoAuth.saveUser(this, it)
            ssoName = it.displayName
        }
    }

    private companion object {
        const val REQUEST_SSO = 1
    }
}
