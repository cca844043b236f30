/*
 * Runs a barcode scan screen that other activities start for a result and that returns the
 * collected codes as a string list. The intent action picks single or continuous mode, and
 * optional extras carry a title and codes to preload. The presenter holds the mode flags and the
 * list of codes. The device scanner follows the lifecycle, receives key events first and reports
 * scans to the presenter once it is registered in onResume. The activity swaps one of four scan
 * fragments, or an overlaid keyboard input, into a single container, and keeps the bottom toolbar
 * matched to the current mode.
 */
package com.norvolin.contamination.core.barcodescan

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.norvolin.contamination.R
import com.norvolin.contamination.core.barcodescan.ui.CameraScan
import com.norvolin.contamination.core.barcodescan.ui.ContinuousCameraScan
import com.norvolin.contamination.core.barcodescan.ui.ContinuousEmdkScan
import com.norvolin.contamination.core.barcodescan.ui.EmdkScan
import com.norvolin.contamination.core.barcodescan.ui.KeyboardInput
import com.norvolin.contamination.core.barcodescanner.BarcodeScanner
import com.norvolin.contamination.core.barcodescanner.BarcodeScannerFactory
import com.norvolin.contamination.databinding.ActivityBarcodeScanBinding
import com.google.zxing.client.android.BeepManager

class BarcodeScanActivity : AppCompatActivity(), BarcodeActionFragmentHost {

    companion object {
        const val ACTION_SCAN = "SCAN"
        const val ACTION_CONTINUOUS_SCAN = "CONTINUOUS_SCAN"

        const val SCANNER_HEADER = "SCANNER_HEADER"
        const val SCANNER_DATA = "SCANNER_DATA"
        const val RESULT_BARCODE = "BARCODE_SCAN_RESULT"

        const val REQUEST_BARCODE_SCAN = 1231

        private const val STATE_EMDK_SCAN = "STATE_EMDK_SCAN"

        @JvmStatic
        fun singleScan(context: Activity, parameters: ScannerParameters = ScannerParameters()) {
            val intent = Intent(context, BarcodeScanActivity::class.java)
            intent.action = ACTION_SCAN

            startScanner(context, intent, parameters)
        }

        @JvmStatic
        fun continuousScan(context: Activity, parameters: ScannerParameters = ScannerParameters()) {
            val intent = Intent(context, BarcodeScanActivity::class.java)
            intent.action = ACTION_CONTINUOUS_SCAN

            startScanner(context, intent, parameters)
        }

        /**
         * Header and data extras are written only when present, so readIntentParams falls back to
         * the default title when no header was given.
         */
        private fun startScanner(activity: Activity, intent: Intent, parameters: ScannerParameters) {

            if (parameters.hasHeader()) {
                intent.putExtra(SCANNER_HEADER, parameters.header)
            }

            if (parameters.hasData()) {
                intent.putStringArrayListExtra(SCANNER_DATA, ArrayList(parameters.data))
            }

            activity.startActivityForResult(intent, parameters.requestCode)
        }
    }

    override val presenter: BarcodeScanContract.Presenter = BarcodeScanPresenter()

    private lateinit var barcodeScanner: BarcodeScanner
    private lateinit var binding: ActivityBarcodeScanBinding
    private var scanModeMenu: Menu? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityBarcodeScanBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The scanner is a lifecycle observer, so it follows this activity's start, pause and stop
        // without explicit calls.
        barcodeScanner = BarcodeScannerFactory.getBarcodeScanner(this)
        lifecycle.addObserver(barcodeScanner)

        val beepManager = BeepManager(this)
        beepManager.setBeepEnabled(true)
        presenter.setBeepManager(beepManager)

        // This runs before the saved state is read, so on a device with EMDK support the default
        // is the hardware scanner unless the saved state says otherwise.
        readActionParameters()
        // After a recreation (a rotation) the scanned codes and the chosen mode come back before
        // the intent's items are added, so the toolbar matches the restored fragment.
        savedInstanceState?.let {
            presenter.emdkScan = it.getBoolean(STATE_EMDK_SCAN)
            it.getStringArrayList(SCANNER_DATA)?.let { items -> presenter.addItems(items) }
        }
        readIntentParams()
        setupBottomToolbar()

        // After a recreation the fragment manager restores the current fragment on its own, so a
        // new one is loaded only on a fresh start.
        if (savedInstanceState == null) {
            loadActionFragment()
        }

    }

    override fun showBottomToolbar() {
        binding.bottomToolbarContainer.visibility = View.VISIBLE
    }

    /**
     * Returns RESULT_OK with the presenter's full list under RESULT_BARCODE and closes the screen.
     */
    override fun onFragmentActionCompleted() {
        val resultIntent = Intent()
        resultIntent.putStringArrayListExtra(RESULT_BARCODE, presenter.results)
        setResult(Activity.RESULT_OK, resultIntent)
        finish()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The mode switch menu exists only on devices with EMDK support, so scanModeMenu stays
        // null elsewhere and setMenuIcon returns early.
        if (barcodeScanner.hasEmdkSupport()) {
            scanModeMenu = menu
            menuInflater.inflate(R.menu.menu_barcode_scan, menu)
            setMenuIcon()
        }
        return true
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The scanner gets each key first, and the default handling runs only when it returns
        // false.
        return barcodeScanner.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return barcodeScanner.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Toggling the mode refreshes the icon and the toolbar and then replaces the fragment, so
        // the new scan source takes over at once.
        return if (barcodeScanner.hasEmdkSupport() && item.itemId == R.id.switchScanMode) {

            presenter.emdkScan = !presenter.emdkScan
            setMenuIcon()
            setupBottomToolbar()
            loadActionFragment()

            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(STATE_EMDK_SCAN, presenter.emdkScan)
        // The current codes are saved under the same key as the intent data, and onCreate reads
        // them back with that key.
        outState.putStringArrayList(SCANNER_DATA, presenter.results)
    }

    override fun onResume() {
        super.onResume()
        // The presenter is registered as the scanner listener on every resume, so scans reach it
        // only while the screen is in the foreground.
        barcodeScanner.registerListener(presenter)
    }

    private fun flashButtonClicked() {
        presenter.onFlashButtonClicked()
    }

    private fun hasFlash(): Boolean {
        return applicationContext.packageManager
            .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
    }

    private fun loadActionFragment() {

        // EMDK fragments are used only when the mode flag and the device support agree. For
        // example, emdkScan=true on a device without support loads ContinuousCameraScan or
        // CameraScan.
        if (presenter.emdkScan && barcodeScanner.hasEmdkSupport()) {

            if (presenter.continuousScan) {
                switchToContinuousEmdkScan()
            } else {
                switchToEmdkScan()
            }

        } else if (presenter.continuousScan) {
            switchToContinuousCameraScan()
        } else {
            switchToCameraScan()
        }
    }

    private fun readActionParameters() {
        // A missing or unknown action falls back to single scan mode.
        presenter.continuousScan = when (intent.action) {
            ACTION_CONTINUOUS_SCAN -> true
            ACTION_SCAN -> false
            else -> false
        }

        presenter.emdkScan = barcodeScanner.hasEmdkSupport()
    }

    private fun readIntentParams() {

        // Without extras this returns before setting anything, and the title keeps the presenter's
        // own value.
        val params = intent.extras ?: return

        // Set title
        presenter.title = if (params.containsKey(SCANNER_HEADER)) {
            params.getString(SCANNER_HEADER)
        } else getString(R.string.barcode_default_title)

        if (params.containsKey(SCANNER_DATA)) {
            val items = params.getStringArrayList(SCANNER_DATA)

            if (items != null) {
                presenter.addItems(items)
            }
        }
    }

    private fun setMenuIcon() {

        val menuItem: MenuItem
        val icon: Int
        // The icon shows the mode the button switches to. In EMDK mode it shows the camera icon,
        // in camera mode the barcode icon.
        if (presenter.emdkScan) {
            menuItem = scanModeMenu?.getItem(0) ?: return
            icon = R.drawable.ic_camera
        } else {
            menuItem = scanModeMenu?.getItem(0) ?: return
            icon = R.drawable.ic_barcode_scan
        }

        menuItem.icon = ContextCompat.getDrawable(this, icon)
    }

    /**
     * This runs on create and again on each mode switch. Listeners are reassigned each time, and
     * the visibility rules at the end decide which buttons show.
     */
    private fun setupBottomToolbar() {

        binding.bottomToolbarKeyboardButton.setOnClickListener {
            switchToKeyboardInput()
        }

        binding.bottomToolbarScanButton.setOnClickListener {
            barcodeScanner.onSoftKeyScan()
        }

        binding.bottomToolbarPauseButton.setOnClickListener {
            presenter.onPauseButtonClicked()
        }

        // The send button ends a scan only in continuous mode. In single mode it is hidden,
        // because finishing happens through onFragmentActionCompleted.
        if (presenter.continuousScan) {
            binding.bottomToolbarSendButton.setOnClickListener {
                presenter.onScanCompleted()
            }
        } else {
            binding.bottomToolbarSendButton.visibility = View.GONE
        }

        if (hasFlash()) {
            binding.bottomToolbarFlashButton.setOnClickListener {
                flashButtonClicked()
            }
        } else {
            binding.bottomToolbarFlashButton.visibility = View.GONE
        }

        // This overrides the visibility set just above: the flash button also hides in EMDK mode,
        // since the hardware scanner does not use the camera.
        binding.bottomToolbarFlashButton.visibility = if (presenter.emdkScan || !hasFlash()) {
            View.GONE
        } else {
            View.VISIBLE
        }

        binding.bottomToolbarPauseButton.visibility = if (presenter.emdkScan) {
            View.GONE
        } else {
            View.VISIBLE
        }

        // The soft scan button triggers the hardware scanner, so it shows only in EMDK mode, while
        // the pause button shows only in camera mode.
        binding.bottomToolbarScanButton.visibility = if (presenter.emdkScan) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    private fun switchToCameraScan() {

        // Each scan fragment uses replace, so the container holds one scan fragment at a time.
        supportFragmentManager.beginTransaction()
            .replace(R.id.scan_fragment_container, CameraScan.newInstance())
            .commit()
    }

    private fun switchToContinuousCameraScan() {

        supportFragmentManager.beginTransaction()
            .replace(R.id.scan_fragment_container, ContinuousCameraScan.newInstance())
            .commit()
    }

    private fun switchToContinuousEmdkScan() {

        supportFragmentManager.beginTransaction()
            .replace(R.id.scan_fragment_container, ContinuousEmdkScan.newInstance())
            .commit()
    }

    private fun switchToEmdkScan() {

        supportFragmentManager.beginTransaction()
            .replace(R.id.scan_fragment_container, EmdkScan.newInstance())
            .commit()
    }

    private fun switchToKeyboardInput() {
        binding.bottomToolbarContainer.visibility = View.GONE

        // The keyboard fragment is added on top and put on the back stack, so Back removes it and
        // shows the scan fragment again. The toolbar hidden here comes back through
        // showBottomToolbar.
        supportFragmentManager.beginTransaction()
            .add(R.id.scan_fragment_container, KeyboardInput.newInstance())
            .addToBackStack(null)
            .commit()
    }
}
