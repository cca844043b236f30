/*
 * Lets the user type a code by hand and passes it to the host's presenter along the same path as
 * camera scans. The presenter is taken from the host activity on attach. Accept and cancel both
 * hide the keyboard and pop this fragment off the back stack. Detaching then tells the presenter
 * input is over and drops the reference.
 */
package com.norvolin.contamination.core.barcodescan.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import com.norvolin.contamination.core.barcodescan.BarcodeActionFragmentHost
import com.norvolin.contamination.core.barcodescan.BarcodeScanContract
import com.norvolin.contamination.databinding.FragmentKeyboardInputBinding

class KeyboardInput : Fragment() {
    private var _binding: FragmentKeyboardInputBinding? = null
    /**
     * Throws if read before onCreateView has inflated the layout.
     */
    private val binding get() = _binding!!

    private var inputMethodManager: InputMethodManager? = null
    private var presenter: BarcodeScanContract.Presenter? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The field takes focus first, so the soft keyboard opens against it.
        binding.keyboardInputEditText.requestFocus()

        inputMethodManager = (activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)?.also {
            it.showSoftInput(binding.keyboardInputEditText, InputMethodManager.SHOW_IMPLICIT)
        }

        // Stays disabled until the text is non-blank, which matches the presenter dropping blank
        // codes.
        binding.acceptButton.isEnabled = false
        binding.acceptButton.setOnClickListener {
            onAcceptButtonPressed()
        }
        binding.cancelButton.setOnClickListener {
            finish()
        }
        binding.keyboardInputEditText.afterTextChanged {
            binding.acceptButton.isEnabled = it.isNotBlank()
        }
    }

    private fun onAcceptButtonPressed() {
        // The presenter may still reject the code as a repeat, and the fragment closes anyway.
        presenter?.onBarcodeScanResult(binding.keyboardInputEditText.text.toString())

        finish()
    }

    private fun finish() {
        activity?.let {
            // The keyboard is hidden while the view is still attached and has its window token.
            inputMethodManager?.hideSoftInputFromWindow(binding.keyboardInputEditText.windowToken, 0)
            // Popping immediately removes this fragment synchronously, which leads to onDetach.
            it.supportFragmentManager.popBackStackImmediate()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The presenter can only come from a host implementing this interface, so attaching
        // anywhere else fails at once.
        if (context !is BarcodeActionFragmentHost) {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }

        presenter = context.presenter
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentKeyboardInputBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onDetach() {
        super.onDetach()

        // Runs after accept, cancel or any other removal, so the host's toolbar comes back in
        // every case.
        presenter?.onKeyboardInputFinished()

        presenter = null
    }

    companion object {
        @JvmStatic
        fun newInstance(): KeyboardInput {
            return KeyboardInput()
        }
    }
}
