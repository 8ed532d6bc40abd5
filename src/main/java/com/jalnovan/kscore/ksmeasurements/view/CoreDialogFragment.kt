package com.jalnovan.kscore.ksmeasurements.view

import androidx.fragment.app.DialogFragment
import com.jalnovan.kscore.ksmeasurements.vm.CoreViewModel

/**
 * A dialog screen with its own page view and reports, read through `viewModel`.
 */
abstract class CoreDialogFragment : DialogFragment() {
    abstract val viewModel: CoreViewModel
}
