/*
 * Checks the server for a newer version and, if one exists, shows a custom update dialog built in
 * code. Both public entry points go through performCheck, and the manual flag only decides whether
 * the "up to date" and failure toasts appear. performCheck sends the installed versionName to
 * checkUpdate inside the activity's lifecycleScope. It calls showUpdateDialog only when an update
 * is available and a download link is present. The dialog's update button passes that link to
 * openBrowserDownload, which hands it to a browser.
 */
package com.bratalio.app.data

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import theme.ApplicationSetup

/**
 * 应用版本检查与更新对话框管理器。
 * 发现新版本后展示更新弹窗。
 */
object AppUpdateManager {

    /** 手动触发检查，已是最新版本时也弹出提示。 */
    fun checkForUpdates(activity: Activity) {
        performCheck(activity, manual = true)
    }

    /** 静默检查，已是最新版本时不弹提示。 */
    fun checkForUpdatesSilently(activity: Activity) {
        performCheck(activity, manual = false)
    }

    private fun performCheck(activity: Activity, manual: Boolean) {
        // Falls back to "0.0.1" when the package lookup throws or versionName is null.
        val versionName = runCatching {
            activity.packageManager
                .getPackageInfo(activity.packageName, 0)
                .versionName
        }.getOrNull() ?: "0.0.1"
        // Activities that are not LifecycleOwners return without any request or toast, even for a
        // manual check.
        if (activity !is LifecycleOwner) return
        // The coroutine belongs to the activity's lifecycle, so it is cancelled when the activity
        // is destroyed.
        activity.lifecycleScope.launch {
            runCatching { ApiClient.api.checkUpdate(versionName = versionName) }
                .onSuccess { resp ->
                    val info = resp.dataPayload
                    // A non-blank downloadLink is required here, and the update button's non-null
                    // assertion depends on this check.
                    if (info != null && info.isUpdateAvailable && !info.downloadLink.isNullOrBlank()) {
                        showUpdateDialog(activity, info)
                    } else if (manual) {
                        Toast.makeText(activity, "已是最新版本", Toast.LENGTH_SHORT).show()
                    }
                }
                .onFailure {
                    if (manual) {
                        Toast.makeText(activity, "检查更新失败，请稍后重试", Toast.LENGTH_SHORT).show()
                    }
                }
        }
    }

    /**
     * Builds the whole layout in code: a rounded root, a colored header with the version and an
     * optional close button, the changelog, and the update button.
     */
    private fun showUpdateDialog(activity: Activity, info: UpdateData) {
        // Declared before the views so their click listeners can capture it; it is assigned at the
        // end, before show().
        var dialog: Dialog? = null
        val d = activity.resources.displayMetrics.density
        val isDark = ApplicationSetup.isDarkTheme()

        val primaryColor = 0xFFFF5C7A.toInt()
        val textPrimary = if (isDark) 0xFFE8EAED.toInt() else 0xFF1F2126.toInt()
        val bgColor = if (isDark) 0xFF1C1F24.toInt() else 0xFFFFFFFF.toInt()

        // Rounded rect background for top header
        val headerTopBg = GradientDrawable().apply {
            setColor(primaryColor)
            // The radii run as x/y pairs for the top-left, top-right, bottom-right and bottom-left
            // corners. Only the top corners are rounded, which matches the dialog's 16dp corners.
            cornerRadii = floatArrayOf(16f * d, 16f * d, 16f * d, 16f * d, 0f, 0f, 0f, 0f)
        }

        // Dialog background
        val bgDrawable = GradientDrawable().apply {
            setColor(bgColor)
            cornerRadius = 16f * d
        }

        // ── 根容器：内部高度自适应内容，圆角与弹窗一致 ──
        val rootLayout = FrameLayout(activity).apply {
            background = bgDrawable
        }

        // ── 内容列 ──
        val contentCol = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
        }
        rootLayout.addView(contentCol)

        // ── Header：上圆角 ──
        val headerFrame = FrameLayout(activity).apply {
            background = headerTopBg
        }
        val headerContent = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            // The 44dp right padding keeps the title clear of the close button, which takes 12dp
            // of margin plus 26dp of width, 38dp in total.
            setPadding(toPx(d, 20), toPx(d, 22), toPx(d, 44), toPx(d, 20))
        }
        headerContent.addView(TextView(activity).apply {
            text = "发现新版本"; setTextColor(0xFFFFFFFF.toInt()); textSize = 20f
            typeface = Typeface.DEFAULT_BOLD
        })
        headerContent.addView(TextView(activity).apply {
            text = "V ${info.versionName ?: ""}"; setTextColor(0xCCFFFFFF.toInt()); textSize = 12f
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply { topMargin = toPx(d, 5) }
        })
        headerFrame.addView(headerContent)

        // 关闭按钮（右上角）
        if (!info.isForceUpdateRequired) {
            headerFrame.addView(TextView(activity).apply {
                text = "×"; setTextColor(0xE6FFFFFF.toInt()); textSize = 16f; gravity = Gravity.CENTER
                background = GradientDrawable().apply {
                    setColor(0x33FFFFFF.toInt()); cornerRadius = 50f * d
                }
                setOnClickListener { dialog?.dismiss() }
            }, FrameLayout.LayoutParams(toPx(d, 26), toPx(d, 26), Gravity.END or Gravity.TOP).apply {
                topMargin = toPx(d, 12); rightMargin = toPx(d, 12)
            })
        }
        contentCol.addView(headerFrame)

        // ── Changelog ──
        val changes = (info.changeLines ?: listOfNotNull(info.changeLog))
            .filter { it.isNotBlank() }
            .ifEmpty { listOf("体验优化与问题修复") }
        contentCol.addView(TextView(activity).apply {
            text = changes.joinToString("\n") { "·  $it" }
            setTextColor(textPrimary); textSize = 13.5f; setLineHeight(toPx(d, 24))
            setPadding(toPx(d, 20), toPx(d, 18), toPx(d, 20), toPx(d, 4))
        })

        // ── 更新按钮 ──
        contentCol.addView(TextView(activity).apply {
            text = "立即更新"; setTextColor(0xFFFFFFFF.toInt()); textSize = 15f
            typeface = Typeface.DEFAULT_BOLD; gravity = Gravity.CENTER
            background = GradientDrawable().apply {
                setColor(primaryColor); cornerRadius = 12f * d
            }
            setOnClickListener {
                dialog?.dismiss()
                openBrowserDownload(activity, info.downloadLink!!)
            }
        }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, toPx(d, 44)).apply {
            leftMargin = toPx(d, 20); rightMargin = toPx(d, 20)
            topMargin = toPx(d, 16); bottomMargin = toPx(d, 20)
        })

        // ── 构建 Dialog ──
        dialog = Dialog(activity).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(rootLayout)
            // A transparent window background lets the rounded bgDrawable corners show instead of
            // the default window frame.
            window?.setBackgroundDrawableResource(android.R.color.transparent)
            // 窗口宽度设为屏幕的 80%
            window?.setLayout(
                (activity.resources.displayMetrics.widthPixels * 0.8f).toInt(),
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            setCancelable(!info.isForceUpdateRequired)
        }
        dialog.show()
    }

    /**
     * Truncates toward zero, so 5dp at density 2.75 gives 13 px rather than 14 px.
     */
    private fun toPx(d: Float, dp: Int): Int = (dp * d).toInt()

    /** 跳转浏览器下载 APK */
    private fun openBrowserDownload(activity: Activity, url: String) {
        // Catches failures such as no app handling the URL, and shows the error toast instead of
        // crashing.
        runCatching {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            activity.startActivity(intent)
            Toast.makeText(activity, "已跳转浏览器下载，完成后点开安装", Toast.LENGTH_LONG).show()
        }.onFailure {
            Toast.makeText(activity, "打开下载链接失败，请稍后重试", Toast.LENGTH_SHORT).show()
        }
    }
}
