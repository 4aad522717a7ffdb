/*
 * Contract linking the balance screen V and the presenter P; V receives P through setPresenter.
 */
package co.galrilor.android.plugin.webview.mvp

interface FreshMoneyMvp {

    interface V {
        fun setPresenter(presenter: P)
        fun freshBak(success: Boolean, msg: String)
    }

    interface P {
        fun start()
        fun freshMoney()
        fun onDestory()
    }
}
