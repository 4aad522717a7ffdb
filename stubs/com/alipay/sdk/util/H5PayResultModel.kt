// Stand-in for the Alipay payment SDK's H5 payment result.
package com.alipay.sdk.util

class H5PayResultModel(val returnUrl: String?)
