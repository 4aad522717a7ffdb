// Stand-in for the Alipay payment SDK's H5 payment callback.
package com.alipay.sdk.app

import com.alipay.sdk.util.H5PayResultModel

fun interface H5PayCallback {
    fun onPayResult(result: H5PayResultModel)
}
