package removeads

/** The Remove Ads screen's view model: it keeps nothing yet. */
class RemoveAdsViewModel
