package app.tasks

import android.net.http.HttpResponseCache
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.bridge.UpiAppBridge as BridgeHandler
import app.bridge.DataStore
import app.bridge.NoOpBridge as JsBridge
import app.callback.BridgeCallback
import app.chrome.PayWebChromeClient
import app.events.SdkContext as ObjectFactory
import app.events.FactoryMap as ObjectParams
import provider.AppInfoProvider
import viewmodel.WebViewModel
import app.page.PayPageContext
import app.webview.BridgeWebViewClient as PayWebViewClient
import com.valdano.intent.sdk.R
import com.valdano.intent.sdk.widgets.PhWebView

/**
 * Hosts a web page in a PhWebView and exposes native objects to its JavaScript; the view, bridges
 * and store are rebuilt in onViewCreated, and onDestroy tears the WebView down.
 */
internal class PayWebFragment : Fragment() {

  /**
   * Read from the "data_factory" argument, it builds the params, the bridge handler, the store and
   * the app info provider.
   */
  private lateinit var objectFactory: ObjectFactory
  /**
   * Scoped to the activity, so its state is shared with other fragments of that activity.
   */
  private lateinit var webViewModel: WebViewModel

  lateinit var webView: PhWebView
  private lateinit var bridgeHandler: BridgeHandler
  private lateinit var dataStore: DataStore

  /**
   * One instance backs both the "SMSManager" and "PermissionManager" JavaScript names.
   */
  private val jsBridge = JsBridge()

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View? {
    return inflater.inflate(R.layout.fragment_web, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    // A view made again from the back stack replaces the old WebView, which is destroyed first.
    if (::webView.isInitialized) webView.destroy()
    webView = requireView().findViewById<PhWebView>(R.id.webView)!!
    // The cast throws if the argument is missing, so the fragment must be created with a
    // "data_factory" parcelable.
    objectFactory = arguments?.getParcelable<ObjectFactory>("data_factory") as ObjectFactory

    webViewModel = ViewModelProvider(requireActivity())[WebViewModel::class.java]

    val objectParams = objectFactory.create(ObjectParams::class.java)
    // The callback is added only when the hosting activity implements BridgeCallback, and the
    // handler and store are both built from these same params.
    if (activity is BridgeCallback) objectParams.put("bridgeCallback", activity)

    bridgeHandler = objectFactory.create(BridgeHandler::class.java, objectParams)

    dataStore = objectFactory.create(DataStore::class.java, objectParams)

    webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
    webView.webChromeClient = PayWebChromeClient()

    // A PayPageContext registered under "payPageContext" is reused if present, otherwise a new one
    // is made.
    val payPageContext =
      ObjectFactory.lookup<PayPageContext>("payPageContext") ?: PayPageContext()
    payPageContext.appInfo = objectFactory.create(AppInfoProvider::class.java).info()
    // Interfaces are registered before any load call, so the page sees them on its first load.
    webView.addJavascriptInterface(payPageContext, "PayPageContext")
    webView.addJavascriptInterface(dataStore, "NativeStore")
    webView.addJavascriptInterface(bridgeHandler, "NativeSDK")
    webView.addJavascriptInterface(jsBridge, "SMSManager")
    webView.addJavascriptInterface(jsBridge, "PermissionManager")
    webView.setWebViewClient(PayWebViewClient(this))

    // Passing true also clears disk-cached files, so each view creation starts from an empty
    // WebView cache.
    webView.clearCache(true)

    // restoreState returns null when the bundle holds no usable state, so restored is null on a
    // fresh start and on a failed restore.
    val restored = savedInstanceState?.let { webView.restoreState(it) }

    // Bound to the view lifecycle, so the observer stops when the view is destroyed.
    webViewModel.state.observe(viewLifecycleOwner, ViewStateObserverFactory(this))

    val intentUrl = arguments?.getString("URL")

    webView.settings?.cacheMode = WebSettings.LOAD_DEFAULT

    // A restored page and its history are kept; the argument URL is loaded only on a fresh start.
    if (restored == null) webView.loadUrl(intentUrl.orEmpty())
  }

  override fun onSaveInstanceState(outState: Bundle) {
    // Saves the page history into the bundle that onViewCreated later passes to restoreState.
    webView.saveState(outState)
  }

  override fun onDestroyView() {
    webView.removeAllViews()
    super.onDestroyView()
  }

  /**
   * Removes all five JavaScript names registered in onViewCreated before the WebView is destroyed.
   */
  override fun onDestroy() {
    webView.removeAllViews()
    webView.stopLoading()
    webView.webChromeClient = null
    webView.removeJavascriptInterface("NativeSDK")
    webView.removeJavascriptInterface("NativeStore")
    webView.removeJavascriptInterface("SMSManager")
    webView.removeJavascriptInterface("PermissionManager")
    webView.removeJavascriptInterface("PayPageContext")
    webView.clearHistory()
    webView.destroy()

    // If a cache is registered under HttpResponseCache's canonical name, it is flushed so pending
    // responses are written to storage.
    val httpResponseCache =
      ObjectFactory.lookup<HttpResponseCache>(HttpResponseCache::class.java.canonicalName)
    httpResponseCache?.flush()
    super.onDestroy()
  }
}
