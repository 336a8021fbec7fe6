/*
 * Alert dialog that takes its title, message and hasCancel flag from the arguments set by
 * BaseActivity.showError, and reports OK and No presses to the hosting BaseActivity.
 */
package ru.sytario.app

import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.content.Context
import android.os.Bundle

class ErrorDialogFragment : DialogFragment() {
    private lateinit var listener: BaseActivity

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        listener = try {
            context as BaseActivity
        } catch (e: ClassCastException) {
            // Any host that is not a BaseActivity fails here with a message naming the context.
            throw ClassCastException(context.toString() + " must be BaseActivity")
        }

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        builder.setMessage(arguments.getString("msg", "")).setTitle(arguments.getString("title", ""))
        builder.setPositiveButton(R.string.ok) { dialog, _ -> listener.onErrorOk() }
        // The No button is added only when hasCancel was set.
        if (arguments.getBoolean("hasCancel", false))
            builder.setNegativeButton(R.string.no) { dialog, _ -> listener.onErrorCancel() }
        return builder.create()
    }
}
