// Stand-in for the HTTP plug-in's binder interface (that plug-in is not part of this project).
package a.b.c.d.e.http

import android.os.Binder
import android.os.IBinder

interface IHttp {

    fun callHttp(request: BXRequest, callBack: HttpCallBack)

    fun removeHttpByTag(tag: String)

    /** An in-process binder: asInterface gives back the local IHttp. */
    abstract class Stub : Binder(), IHttp {
        companion object {
            fun asInterface(binder: IBinder): IHttp? = binder as? IHttp
        }
    }
}
