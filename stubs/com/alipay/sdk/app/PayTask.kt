// Stand-in for the Alipay payment SDK (a billing service, not rebuilt): it answers unpaid and intercepts nothing.
package com.alipay.sdk.app

import android.app.Activity

class PayTask(activity: Activity) {

    fun payInterceptorWithUrl(url: String, isShowPayLoading: Boolean, callback: H5PayCallback): Boolean = false
}
