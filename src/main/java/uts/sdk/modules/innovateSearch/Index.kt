/*
 * Launches TakePhotoActivity from the current uni-app activity, forwarding the debug flag and uid.
 */
package uts.sdk.modules.innovateSearch

import com.ixsatra.search.ui.TakePhotoActivity
import io.dcloud.uts.UTSAndroid

val startSearch: (Boolean, String) -> Unit = { isDebug: Boolean, uid: String ->
    TakePhotoActivity.action(UTSAndroid.getUniActivity()!!, isDebug, uid)
}

/**
 * Named-function wrapper that passes both arguments unchanged to the startSearch lambda.
 */
fun startSearchByJs(isDebug: Boolean, uid: String) {
    startSearch(isDebug, uid)
}
