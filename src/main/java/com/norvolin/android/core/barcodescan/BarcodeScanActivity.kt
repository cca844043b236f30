/*
 * Runs a barcode scanning screen that another activity starts for a result, and hands back the
 * collected codes. Callers use singleScan or continuousScan. These put the mode in the intent
 * action, and an optional header and preset list in extras. onCreate gets a BarcodeScanner from
 * the factory and stores the mode flags in the presenter. It then loads the intent data into the
 * presenter, sets up the bottom toolbar and shows one of four scan fragments for the mode. The
 * presenter collects codes as the scanner's listener, and onFragmentActionCompleted returns its
 * list through setResult and finishes. On devices with EMDK support, an options menu switches
 * between EMDK and camera scanning while the screen is open.
 */
package com.norvolin.android.core.barcodescan

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.google.zxing.client.android.BeepManager
import com.joanzapata.iconify.widget.IconButton
import com.norvolin.android.core.R
import com.norvolin.android.core.barcodescan.ui.CameraScan
import com.norvolin.android.core.barcodescan.ui.ContinuousCameraScan
import com.norvolin.android.core.barcodescan.ui.ContinuousEmdkScan
import com.norvolin.android.core.barcodescan.ui.EmdkScan
import com.norvolin.android.core.barcodescan.ui.KeyboardInput
import com.norvolin.android.core.barcodescanner.BarcodeScanner
import com.norvolin.android.core.barcodescanner.BarcodeScannerFactory

class BarcodeScanActivity : AppCompatActivity(), BarcodeActionFragmentHost {

    companion object {
        const val SCANNER_HEADER = "SCANNER_HEADER"
        const val SCANNER_DATA = "SCANNER_DATA"
        const val RESULT_BARCODE = "BARCODE_SCAN_RESULT"
        const val ACTION_SCAN = "SCAN"
        const val ACTION_CONTINUOUS_SCAN = "CONTINUOUS_SCAN"
        const val REQUEST_BARCODE_SCAN = 1231

        /**
         * Extras are added only when present, so without them readIntentParams falls back to the
         * default title and adds no preset codes. The data is copied into an ArrayList because
         * putStringArrayListExtra takes that type.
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

        @JvmStatic
        fun singleScan(context: Activity, parameters: ScannerParameters = ScannerParameters()) {
            startScanner(context, Intent(context, BarcodeScanActivity::class.java).apply {
                action = ACTION_SCAN
            }, parameters)
        }

        @JvmStatic
        fun continuousScan(context: Activity, parameters: ScannerParameters = ScannerParameters()) {
            startScanner(context, Intent(context, BarcodeScanActivity::class.java).apply {
                action = ACTION_CONTINUOUS_SCAN
            }, parameters)
        }
    }

    /**
     * Declared by BarcodeActionFragmentHost. A new presenter with an empty list is created each
     * time this activity instance is created.
     */
    override val presenter: BarcodeScanContract.Presenter = BarcodeScanPresenter()
    /**
     * Assigned at the start of onCreate. Reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var barcodeScanner: BarcodeScanner
    /**
     * Set only when the EMDK menu is inflated. On other devices it stays null and setMenuIcon does
     * nothing.
     */
    private var scanModeMenu: Menu? = null

    // Whether the device supports flashlights
    private fun hasFlash(): Boolean {
        return applicationContext.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
    }

    private fun readIntentParams() {
        // With no extras at all, the title keeps the presenter's initial empty string rather than
        // the default title.
        intent.extras?.let { extras ->
            presenter.title = extras.containsKey(SCANNER_HEADER).let {
                when (it) {
                    true -> extras.getString(SCANNER_HEADER)
                    false -> getString(R.string.barcode_default_title)
                }
            }

            // Preset codes go through addItems, which appends them and skips any already in the
            // list.
            if (extras.containsKey(SCANNER_DATA)) {
                extras.getStringArrayList(SCANNER_DATA)?.let {
                presenter.addItems(it) }
            }
        }
    }

    private fun readActionParameters() {
        // An unknown or missing action falls back to single scan.
        presenter.continuousScan = when (intent.action) {
            ACTION_CONTINUOUS_SCAN -> true
            ACTION_SCAN -> false
            else -> false
        }
        // Devices with EMDK support start in EMDK mode; the options menu can flip this flag later.
        presenter.emdkScan = barcodeScanner.hasEmdkSupport()
    }

    private fun loadActionFragment() {
        when {
            // hasEmdkSupport is checked again, so emdkScan alone cannot select an EMDK fragment.
            // For example, continuous mode without EMDK loads ContinuousCameraScan.
            presenter.emdkScan && barcodeScanner.hasEmdkSupport() -> {
                when {
                    presenter.continuousScan -> switchToContinuousEmdkScan()
                    else -> switchToEmdkScan()
                }
            }
            else -> {
                when (presenter.continuousScan) {
                    true -> switchToContinuousCameraScan()
                    false -> switchToCameraScan()
                }
            }
        }
    }

    private fun switchToKeyboardInput() {
        // The keyboard fragment is added on top of the current scan fragment and pushed on the
        // back stack, so Back removes it and the scan fragment underneath stays. showBottomToolbar
        // restores the toolbar hidden here.
        findViewById<LinearLayout>(R.id.bottom_toolbar_container).visibility = View.GONE // Hide bottom toolbar
        supportFragmentManager.run {
            beginTransaction().apply {
                add(R.id.scan_fragment_container, KeyboardInput.newInstance())
                addToBackStack(null)
                commit()
            }
        }
    }

    private fun switchToCameraScan() {
        supportFragmentManager.run {
            beginTransaction().apply {
                // replace with no back-stack entry means a mode switch leaves no earlier mode for
                // Back to return to.
                replace(R.id.scan_fragment_container, CameraScan.newInstance())
                commit()
            }
        }
    }

    private fun switchToContinuousCameraScan() {
        supportFragmentManager.run {
            beginTransaction().apply {
                replace(R.id.scan_fragment_container, ContinuousCameraScan.newInstance())
                commit()
            }
        }
    }

    private fun switchToEmdkScan() {
        supportFragmentManager.run {
            beginTransaction().apply {
                replace(R.id.scan_fragment_container, EmdkScan.newInstance())
                commit()
            }
        }
    }

    private fun switchToContinuousEmdkScan() {
        supportFragmentManager.run {
            beginTransaction().apply {
                replace(R.id.scan_fragment_container, ContinuousEmdkScan.newInstance())
                commit()
            }
        }
    }

    private fun setMenuIcon() {
        // The icon shows the mode the toggle switches to: camera while in EMDK mode, barcode while
        // in camera mode. getItem(0) expects the toggle to be the menu's first item.
        if (presenter.emdkScan) {
            this.scanModeMenu?.getItem(0)?.icon = ActivityCompat.getDrawable(this, R.drawable.ic_camera)
        } else {
            this.scanModeMenu?.getItem(0)?.icon = ActivityCompat.getDrawable(this, R.drawable.ic_barcode_scan)
        }
    }

    /**
     * Wires the bottom toolbar buttons and shows only those that fit the current scan mode.
     */
    private fun setupBottomToolbar() {
// Setup click listeners
        findViewById<IconButton>(R.id.bottomToolbarKeyboardButton).setOnClickListener {
        switchToKeyboardInput()
    }
        // The scan button asks the scanner itself for a read instead of going through the
        // presenter.
        findViewById<IconButton>(R.id.bottomToolbarScanButton).setOnClickListener {
            this.barcodeScanner.onSoftKeyScan() }

        findViewById<IconButton>(R.id.bottomToolbarPauseButton).setOnClickListener {
        presenter.onPauseButtonClicked()
    }

        // Send is wired only in continuous mode. Single scan finishes by itself after the first
        // new code.
        if (presenter.continuousScan) {
        findViewById<IconButton>(R.id.bottomToolbarSendButton).setOnClickListener {
            presenter.onScanCompleted()
        }
    } else findViewById<Button>(R.id.bottomToolbarSendButton).visibility = View.GONE

        // The flash listener is attached only on devices that report a camera flash.
        if (hasFlash()) {
        findViewById<IconButton>(R.id.bottomToolbarFlashButton).setOnClickListener {
            flashButtonClicked()
        }
    } else findViewById<Button>(R.id.bottomToolbarFlashButton).visibility = View.GONE

        // Runs after the hasFlash check and repeats it, so the flash button shows only in camera
        // mode on devices with a flash.
        findViewById<Button>(R.id.bottomToolbarFlashButton).visibility =
        if (presenter.emdkScan || !hasFlash())
            View.GONE
        else {
            View.VISIBLE
        }

        // Pause is hidden in EMDK mode and the scan button is shown in its place. Each visibility
        // is set in both directions because this method runs again every time the options menu
        // switches modes.
        findViewById<Button>(R.id.bottomToolbarPauseButton).visibility =
        if (presenter.emdkScan)
            View.GONE
        else {
            View.VISIBLE
        }

        findViewById<Button>(R.id.bottomToolbarScanButton).visibility =
        if (presenter.emdkScan)
            View.VISIBLE
        else {
            View.GONE
        }
    }

    private fun flashButtonClicked() {
        presenter.onFlashButtonClicked()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_barcode_scan)
        barcodeScanner = BarcodeScannerFactory.getBarcodeScanner(this)
        // As a lifecycle observer, the scanner receives this activity's lifecycle events.
        lifecycle.addObserver(barcodeScanner)
        // addItem plays this beep and vibration for each new code unless the add is silent.
        presenter.setBeepManager(BeepManager(this).apply { isBeepEnabled = true })

        // Order matters. readActionParameters needs barcodeScanner from above, and
        // setupBottomToolbar reads the continuousScan and emdkScan flags set here.
        readActionParameters()
        readIntentParams()

        // Setup the bottom toolbar buttons
        setupBottomToolbar()

        // On recreation the fragment manager restores the fragment that was shown, so a fragment
        // is loaded here only on first creation.
        if (savedInstanceState == null) {
            loadActionFragment()
        }
    }

    /**
     * Returns RESULT_OK with the presenter's copied list under RESULT_BARCODE. The list includes
     * any preset codes passed in SCANNER_DATA.
     */
    override fun onFragmentActionCompleted() {
        Intent().also { it.putStringArrayListExtra(RESULT_BARCODE, presenter.results) }.run {
            setResult(Activity.RESULT_OK, this)
        }
        finish()
    }

    override fun onResume() {
        super.onResume()
        // From each resume onward, the presenter gets codes from the scanner as its listener.
        barcodeScanner.registerListener(presenter)
    }

    override fun showBottomToolbar() {
        findViewById<LinearLayout>(R.id.bottom_toolbar_container).visibility =
            View.VISIBLE
    }

    /**
     * The scanner gets the first chance at each key press and release. Only keys it does not
     * consume reach the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return this.barcodeScanner.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return this.barcodeScanner.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event)
    }

    // Option Menu /////////////////////////////////////////////////////////////////////////////////

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The scan-mode toggle is inflated only with EMDK support; otherwise the menu has no
        // items.
        if (this.barcodeScanner.hasEmdkSupport()) {
            this.scanModeMenu = menu
            menuInflater.inflate(R.menu.menu_barcode_scan, menu)
            setMenuIcon()
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // emdkScan is flipped first because setMenuIcon, setupBottomToolbar and loadActionFragment
        // all read the new value. For example, from EMDK single scan, one tap shows the barcode
        // icon, shows pause, hides the scan button and loads CameraScan.
        return if (this.barcodeScanner.hasEmdkSupport() && item.itemId == R.id.switchScanMode) {
            presenter.emdkScan=!presenter.emdkScan
            setMenuIcon()
            setupBottomToolbar()
            loadActionFragment()
            true
        } else super.onOptionsItemSelected(item)
    }
}
