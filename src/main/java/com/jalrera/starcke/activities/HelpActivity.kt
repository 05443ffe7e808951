/*
 * Shows a help screen inside the layout that SupportActivity provides, and wires each button to a
 * static handler in the companion object that receives the activity explicitly. The handlers go
 * back, reset the app after the user confirms, open store pages for two remote-support apps, and
 * send data through CommonFunc. The reset path clears app data, stops TrackingService if it is
 * running, closes the task's activities and restarts at SplashScreen. The version label is read
 * from CommonFunc once, when the screen is created.
 */
package com.jalrera.starcke.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView

import com.jalrera.starcke.R
import com.jalrera.starcke.SplashScreen
import com.jalrera.starcke.basicactivities.SupportActivity
import com.jalrera.starcke.services.TrackingService
import com.jalrera.starcke.utils.CommonFunc

class HelpActivity : SupportActivity() {

    /**
     * super.onCreate must run first, because the help layout is inflated into content_support and
     * the toolbar is used, and both must already exist in the base layout when these lookups run.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val contentSupport = findViewById<RelativeLayout>(R.id.content_support)
        layoutInflater.inflate(R.layout.activity_support2, contentSupport)

        // The `!!` assumes SupportActivity has installed an action bar. Without one this line
        // throws before any button is wired.
        supportActionBar!!.title = "Help"

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { onBackClicked(this@HelpActivity,it) }

        findViewById<View>(R.id.activity_support_reset_button_id).setOnClickListener { onResetClicked(this@HelpActivity,it) }

        findViewById<View>(R.id.activity_support_download_quick_support_button_id).setOnClickListener { onQuickSupportClicked(this@HelpActivity,it) }

        findViewById<View>(R.id.activity_support_download_anydesk_button_id).setOnClickListener { onAnyDeskClicked(this@HelpActivity,it) }

        findViewById<AppCompatButton>(R.id.activity_support_send_data_button_id).setOnClickListener { onSendDataClicked(this@HelpActivity,it) }


        val tvAppVersion = findViewById<AppCompatTextView>(R.id.activity_support_app_version_id)

        tvAppVersion.text = "App Version~ " + CommonFunc.getTheCUrrentAppVersionOfTheDevice(this)
    }

    companion object {
        @JvmStatic fun onBackClicked(helpActivity: HelpActivity, view: View?) {
            helpActivity.onBackPressed()
        }

        /**
         * Nothing is reset until the user taps "yes". Cancelling or tapping "No" only closes the
         * dialog.
         */
        @JvmStatic fun onResetClicked(helpActivity: HelpActivity, view: View?) {
            AlertDialog.Builder(helpActivity)
                .setTitle("Alert!!")
                .setMessage("Do you want reset " + helpActivity.getString(R.string.app_name) + " ?")
                .setCancelable(true)
                .setPositiveButton("yes") { dialog, _ ->
                    dialog.dismiss()
                    // App data is cleared before the service is stopped. The running check keeps
                    // stopService from being called when TrackingService is not active.
                    CommonFunc.resetTheAppData(helpActivity)
                    if (CommonFunc.isServiceRunning(helpActivity)) {
                        val stopServiceIntent = Intent(helpActivity, TrackingService::class.java)
                        stopServiceIntent.flags = 1
                        helpActivity.stopService(stopServiceIntent)
                    }
                    // finishAffinity closes this task's activities before SplashScreen starts, so
                    // Back from the splash cannot return to screens that still hold data from
                    // before the reset.
                    helpActivity.finishAffinity()
                    helpActivity.startActivity(Intent(helpActivity, SplashScreen::class.java))

                }.setNegativeButton("No") { dialog, _ ->
                    dialog.dismiss()
                }
                .create()
                .show()
        }

        /**
         * The https store link is opened through ACTION_VIEW, so the system picks whichever
         * installed app handles it. NEW_TASK starts that app in its own task.
         */
        @JvmStatic fun onQuickSupportClicked(helpActivity: HelpActivity, view: View?) {

            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.teamviewer.quicksupport.market&hl=en_IN")
            )
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            helpActivity.startActivity(intent)
        }

        /**
         * All of the sending work, including what data goes out, is left to CommonFunc.
         */
        @JvmStatic fun onSendDataClicked(helpActivity: HelpActivity, view: View?) {
            CommonFunc.sendEmailToDeveloper(helpActivity)
        }

        @JvmStatic fun onAnyDeskClicked(helpActivity: HelpActivity, view: View?) {
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.anydesk.anydeskandroid")
            )
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            helpActivity.startActivity(intent)
        }
    }
}
