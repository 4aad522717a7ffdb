package co.galrilor.android.plugin.webview.mvp

import a.b.c.d.e.http.BXRequest
import a.b.c.d.e.http.HttpCallBack
import a.b.c.d.e.http.IHttp
import a.b.c.d.e.http.utils.HttpUtils
import a.b.c.d.e.http.utils.ThreadPoolUtils
import android.content.Intent
import android.os.RemoteException
import android.text.TextUtils
import android.util.Log
import co.galrilor.android.commonlib.utils.CommonInit
import co.galrilor.android.test.login.LoginUtil
import com.google.gson.Gson
import com.qihoo360.replugin.RePlugin
import org.json.JSONObject

/**
 * Presenter for the balance refresh: it sends a request through the HTTP plugin's binder and
 * reports the outcome to the view through freshBak.
 */
class RefreshMoneyPresenter(mView: FreshMoneyMvp.V) : FreshMoneyMvp.P {

    private val mView: FreshMoneyMvp.V? = mView

    /**
     * Stays null if the binder could not be fetched, and is cleared in onDestory; with null here
     * freshMoney sends nothing and the view gets no callback.
     */
    private var iHttpBinder: IHttp? = null

    init {
        // The binder is looked up once, by plugin name and binder name, so a plugin that becomes
        // available later is not picked up by this instance.
        val binder = RePlugin.fetchBinder("a.b.c.d.e.http", "pluginHttpBinder")
        if (binder != null) {
            iHttpBinder = IHttp.Stub.asInterface(binder)
        }
        // The presenter registers itself with the view during construction, so the view holds it
        // as soon as it is created.
        mView.setPresenter(this)
    }

    override fun start() {

    }

    override fun freshMoney() {
        iHttpBinder.run {
            // The request is built on the calling thread, before the task is queued, and its obj
            // is reused if the remote call fails.
            val requestObj: BXRequest = reFreshMoneyReq()
            try {
                ThreadPoolUtils.execute {
                    // Every outcome (success, failure or the 40000 page) is passed through
                    // HttpUtils.post before it reaches the view or starts an activity.
                    val resultCallBack = object : HttpCallBack.Stub() {
                        override fun onSuccess(reqObj: String?, res: String) {
                            try {
                                // The expected result type is String, so the raw body is used as is
                                if (String::class.java == String::class.java) {
                                    HttpUtils.post {
                                        // An empty body, or any body containing "error" anywhere,
                                        // is treated as a failure without parsing.
                                        if (!TextUtils.isEmpty(res) && !res.contains("error")) {
                                            try {
                                                val jsonObject = JSONObject(res)
                                                // Only a "msg" of "0" counts as success; the JSON
                                                // body looks like {"msg":"0","data":{"price":...}}.
                                                if (jsonObject.optString("msg") == "0") {
                                                    // If "data" is missing, optJSONObject gives null and
                                                    // the call on it throws, so the catch below reports
                                                    // failure and the cache is left unchanged.
                                                    val sessionPrice = jsonObject.optJSONObject("data").optString("price")
                                                    // The price is cached before the view is told, so a
                                                    // view that reads "User-price" in freshBak sees the
                                                    // new value.
                                                    LoginUtil.setCacheValue("User-price", sessionPrice)
                                                    mView?.freshBak(true, "\u5237\u65b0\u91d1\u989d\u6210\u529f")
                                                } else {
                                                    // On a non-zero msg, the server's "param" text is
                                                    // shown as the failure message.
                                                    mView?.freshBak(false, jsonObject.optString("param"))
                                                }
                                            } catch (e: Exception) {
                                                mView?.freshBak(false, "\u5237\u65b0\u91d1\u989d\u5931\u8d25")
                                            }

                                        } else {
                                            mView?.freshBak(false, "\u5237\u65b0\u91d1\u989d\u5931\u8d25")
                                        }
                                    }
                                } else {
                                    val resultObj: String = Gson().fromJson(res, String::class.java)
                                    HttpUtils.post {
                                        if (!TextUtils.isEmpty(resultObj) && !resultObj.contains("error")) {
                                            try {
                                                val jsonObject = JSONObject(resultObj)
                                                if (jsonObject.optString("msg") == "0") {
                                                    val sessionPrice = jsonObject.optJSONObject("data").optString("price")
                                                    LoginUtil.setCacheValue("User-price", sessionPrice)
                                                    mView?.freshBak(true, "\u5237\u65b0\u91d1\u989d\u6210\u529f")
                                                } else {
                                                    mView?.freshBak(false, jsonObject.optString("param"))
                                                }
                                            } catch (e: Exception) {
                                                mView?.freshBak(false, "\u5237\u65b0\u91d1\u989d\u5931\u8d25")
                                            }
                                        } else {
                                            mView?.freshBak(false, "\u5237\u65b0\u91d1\u989d\u5931\u8d25")
                                        }
                                    }
                                }

                            } catch (e: Exception) {
                                // Exceptions thrown while handling the response are logged and
                                // reported to the view as a failed request.
                                HttpUtils.post {
                                    Log.d("errLog", e.message)
                                    mView?.freshBak(false, "\u8bf7\u6c42\u5931\u8d25!")
                                }
                            }
                        }

                        override fun onFail(reqObj: String?, errorString: String) {
                            HttpUtils.post {
                                mView?.freshBak(false, "\u8bf7\u6c42\u5931\u8d25!")
                            }
                        }

                        // Instead of calling freshBak, this response opens the login activity of
                        // the user plugin, so the view is not told the refresh ended.
                        override fun on40000Page(reqObj: String) {
                            HttpUtils.post {
                                val intent = Intent()
                                RePlugin.startActivity(CommonInit.ctx, intent, "co.galrilor.android.plugin.user",
                                    "com.galrilor.android.plugin.user.login.LoginActivity")
                            }
                        }
                    }
                    try {
                        this@run?.callHttp(requestObj, resultCallBack)
                    } catch (e: RemoteException) {
                        // A binder failure is sent through the same onFail path, with the
                        // request's obj ("flushPrice") as the request id.
                        resultCallBack.onFail(requestObj.obj, e.toString())
                    }
                }

            } catch (e: Exception) {
                // This reports the failure directly, without HttpUtils.post.
                mView?.freshBak(false, "\u8bf7\u6c42\u5931\u8d25!")
            }
        }

    }


    /**
     * The tag set here must match the one onDestory passes to removeHttpByTag, or pending
     * refreshes are not cancelled.
     */
    fun reFreshMoneyReq(): BXRequest {
        val request = BXRequest()
        val tag = "flushPrice"
        request.tag = tag
        request.obj = tag
        request.reqFlag = 31
        val params = HashMap<String, String>()
        params["ac"] = tag
        params["click"] = "1"
        request.paramMap = params
        return request
    }

    override fun onDestory() {
        try {
            // Cancels any pending refresh by its tag, so callbacks are less likely to reach a view
            // that is going away.
            iHttpBinder?.removeHttpByTag("flushPrice")
        } catch (e: RemoteException) {
            // The HTTP plugin's process is gone, and its pending requests with it.
        }
        // After this, freshMoney no longer sends requests.
        iHttpBinder = null
    }
}
