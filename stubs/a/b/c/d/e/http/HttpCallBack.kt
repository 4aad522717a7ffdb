// Stand-in for the HTTP plug-in's callback interface.
package a.b.c.d.e.http

import android.os.Binder

interface HttpCallBack {

    fun onSuccess(reqObj: String?, res: String)

    fun onFail(reqObj: String?, errorString: String)

    fun on40000Page(reqObj: String)

    abstract class Stub : Binder(), HttpCallBack
}
