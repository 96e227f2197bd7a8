package removeads

import androidx.lifecycle.ViewModel

/** The Remove Ads screen's view model: it keeps nothing yet. */
class RemoveAdsViewModel : ViewModel()
