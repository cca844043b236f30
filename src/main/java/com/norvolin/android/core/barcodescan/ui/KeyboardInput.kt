/*
 * Lets the user type a code as text and passes it to the presenter taken from the host activity.
 * onAttach takes the presenter from the host and throws if the host lacks one. onViewCreated
 * focuses the field, shows the soft keyboard and wires the buttons. Accept sends the text and then
 * closes; cancel just closes. Closing pops the back stack and hides the keyboard. onDetach tells
 * the presenter that input is finished and drops its reference.
 */
package com.norvolin.android.core.barcodescan.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.TextInputEditText
import com.norvolin.android.core.R
import com.norvolin.android.core.barcodescan.BarcodeActionFragmentHost
import com.norvolin.android.core.barcodescan.BarcodeScanContract

class KeyboardInput : Fragment() {

    /**
     * Set in onAttach and cleared in onDetach, so it is null outside that window; calls use ?. for
     * that reason.
     */
    private var presenter: BarcodeScanContract.Presenter? = null
    private var inputMethodManager: InputMethodManager? = null

    companion object {
        @JvmStatic
        fun newInstance(): KeyboardInput {
            return KeyboardInput()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_keyboard_input, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<TextInputEditText>(R.id.keyboardInputEditText).requestFocus()
        inputMethodManager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager?.showSoftInput(view.findViewById(R.id.keyboardInputEditText), InputMethodManager.SHOW_IMPLICIT)

        view.findViewById<Button>(R.id.acceptButton).apply {
            // Starts disabled because the field starts empty; the text listener below enables it.
            isEnabled = false
        }
        view.findViewById<Button>(R.id.acceptButton).setOnClickListener {
            onAcceptButtonPressed()
        }
        view.findViewById<Button>(R.id.cancelButton).setOnClickListener {
            finish()
        }
        view.findViewById<TextInputEditText>(R.id.keyboardInputEditText).afterTextChanged {
            requireView().findViewById<Button>(R.id.acceptButton).apply {
                // Whitespace-only text counts as blank, so "  " keeps accept disabled.
                isEnabled = !it.isBlank()
            }

        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Any context that is not a BarcodeActionFragmentHost fails attachment at once.
        if (context is BarcodeActionFragmentHost) {
            presenter = context.presenter
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Runs on every detach, whether after accept, cancel or any other removal.
        presenter?.onKeyboardInputFinished()
        presenter = null
    }

    private fun finish() {
        activity?.let {
            it.supportFragmentManager.popBackStackImmediate()
            inputMethodManager?.hideSoftInputFromWindow(it.findViewById<TextInputEditText>(R.id.keyboardInputEditText).windowToken, 0)
        }
    }

    private fun onAcceptButtonPressed() {
        // The text is sent before finish pops this fragment, while requireView still has a view.
        presenter?.onBarcodeScanResult(requireView().findViewById<TextInputEditText>(R.id.keyboardInputEditText).text.toString())
        finish()
    }

}
