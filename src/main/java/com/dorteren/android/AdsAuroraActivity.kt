/*
 * Shows full-screen ads one after another and reports show, close and failure events through the
 * account manager's ads callback. On start, init reads the intent extras and loadAds takes the ad
 * list either from the cached config or from the server, fetching the config first when none is
 * cached. The list is shuffled, and a handler runnable shows one ad every seven seconds. showAds
 * uses the web view for link or HTML ads and the image view for picture ads. Navigation inside a
 * loaded web ad, or a tap on a picture ad, opens the link outside the app and closes the activity,
 * and any failure also closes it.
 */
package com.dorteren.android

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ProgressBar
import com.dorteren.android.base.AuroraPresenter
import com.dorteren.android.base.BackPressListener
import com.dorteren.android.base.BaseActivity
import com.dorteren.android.callback.AccountEventHandler
import com.dorteren.android.common.DateTimeHelper
import com.dorteren.android.common.DeviceInfo
import com.dorteren.android.common.HashUtils
import com.dorteren.android.customviews.LollipopFixedWebView
import com.dorteren.android.models.AdsAurora
import com.dorteren.android.models.Configs
import com.dorteren.android.utils.NetworkUtils
import com.dorteren.android.utils.Utilities
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import java.util.Collections

/**
 * Activity hiển thị quảng cáo
 */
@Suppress("PrivatePropertyName")
internal class AdsAuroraActivity : BaseActivity<AuroraPresenter>() {
    /**
     * Ad currently on screen. showAds sets it before it updates the skip checkbox, so the checkbox
     * listener writes the skip flag to the ad being shown.
     */
    var adsShow : AdsAurora? = null

    /** Tên zone quảng cáo **/
    var zoneID: String = ""

    /**Index lấy Ads **/
    var indexAds: Int = 0

    /** Check xem load xong hay chưa **/
    var isLoadComplete: Boolean = false

    /** true: Ads lấy từ config **/
    var isAdsConfig: Boolean = true

    /** Danh sách quảng cáo trả về **/
    var lstAds : ArrayList<AdsAurora>  = arrayListOf()

    override fun providePresenter(): AccountEventHandler {
        return AccountEventHandler()
    }

    /**
     * Prefix of the URL an ad page navigates to when it wants to close. onPageStarted closes the
     * activity for any URL starting with it instead of loading it.
     */
    val TEXT_CLOSE = "https://portal.example/close"

    /**
     * Created along with the activity, so posted runnables run on that thread after the current
     * call returns. onDestroy removes pending posts.
     */
    val handler = Handler()
    /**
     * Shows the ad at indexAds and reposts itself every 7000 ms while more than one ad remains.
     * With three ads the runs show index 0, 1 and 2; indexAds then reaches 3, is reset to 0, and
     * the rotation restarts. With one ad, it is shown once and the runnable stops.
     */
    val runnable = object : Runnable {
        override fun run() {
            // removeSkipAds can shrink the list between runs, so the index is wrapped here, before
            // it is read, rather than after the increment.
            if (indexAds >= lstAds.size) {
                indexAds = 0
            }

            // An empty list, for example after every ad was marked skipped, shows nothing, and
            // because the size is not above one the rotation ends.
            if (lstAds.size > 0) {
                showAds(lstAds[indexAds])
            }
            indexAds ++
            if (lstAds.size > 1) {
                handler.postDelayed(this, 7000)
            }
        }
    }

    /***
     * Lấy danh sách quảng cáo hiển thị
     */
    private fun getAds() {
        /**Ads theo zone**/

        /**Config control**/

        if(AccountManager.instance.configs!!.sdkShowConfig.isShowAds == 0 ) {
            // With ads switched off in the config, the empty message means no toast is shown. The
            // listener still receives onFailed with an empty string, followed by onClose.
            onFailed("")
            return

        }

        // Each request carries the current time string, signed by hashing it with the app secret
        // key. The skip value and the user ID, which is empty when no user is set, are sent as
        // strings.
        if (NetworkUtils.isNetworkConnected(this)) {
            val gmtString: String = DateTimeHelper.getCurrentTimeString()
            val deviceID = DeviceInfo.getDeviceID(this)
            val skip= AccountManager.instance.adsSkip
            val user = if(AccountManager.instance.user != null) AccountManager.instance.user!!.userId else ""
            AuroraPresenter().getAds(
                Utilities.getVersionCode(this),
                zoneID, skip.toString(), user,
                deviceID,
                AccountManager.instance.configs!!.get_Ads,
                gmtString,
                HashUtils.hashCode256(gmtString, DorteRen.appSecretKey)
            ) { ads: ArrayList<AdsAurora>?, ex: Exception? ->
                if (ads != null && ads.size > 0) {
                    // The runnable restarts from index 0 of the shuffled list, so each opening
                    // begins with a random ad.
                    Collections.shuffle(ads)
                    lstAds = ads
                    indexAds = 0
                    handler.post(runnable)
                } else {
                    // A non-null empty list reports the localized no-ads error. A null list
                    // reports the exception's message, which onFailed turns into an empty string
                    // when it is null.
                    onFailed(if(ads != null) getString(R.string.dorteren_text_error_get_ads) else ex?.message)
                }
            }
        } else {
            onFailed(getString(R.string.dorteren_text_no_network))
        }
    }

    /**
     * Yêu cầu config trước khi hiển thị quảng cáo
     */
    private fun getConfig(){
        // Used when no config is cached. It fetches the config signed with the time, the app key
        // and the secret key, stores and persists it, then calls getAds.
        if (NetworkUtils.isNetworkConnected(this)) {
            val gmtString = DateTimeHelper.getCurrentTimeString()

            DeviceInfo.getDeviceID(this)
            AuroraPresenter().getConfig(gmtString, HashUtils.getHashCodeConfig(gmtString,DorteRen.appKey, DorteRen.appSecretKey))
            { config: Configs?, ex: Exception? ->

                if (config != null) {
                    // The config must be stored before getAds runs, because getAds reads
                    // sdkShowConfig and get_Ads from it with a non-null assertion.
                    AccountManager.instance.configs = config
                    AccountManager.instance.savePreviousConfig(config)
                    getAds()
                } else {
                    onFailed(ex?.message)
                }
            }
        } else {
            onFailed(getString(R.string.dorteren_text_no_network))
        }
    }

    /**
     * Thông báo lỗi
     */
    private fun onFailed(message: String?){
        // A null or empty message skips the toast. The listener receives onFailed and then,
        // through onDialogClose, onClose before the activity finishes.
        val msg = message ?: ""
        if (!TextUtils.isEmpty(msg))
            showToast(msg)

        AccountManager.instance.adsCallback?.onFailed(msg)
        onDialogClose()
        finish()
    }

    /**
     * @param url
     * Url link ảnh
     * @param img
     * Container image
     */
    fun downloadfile(url: String?, img: ImageView) {
        // Returning true from both listener methods tells Glide the result is handled, so Glide
        // does not put the drawable into the view itself. onResourceReady does that and hides the
        // progress bar, while a failed load leaves the view unchanged.
        Glide.with(this).load(url).listener(object: RequestListener<Drawable> {
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                return true
            }

            @SuppressLint("CheckResult")
            override fun onResourceReady(resource: Drawable, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean
            {
                findViewById<ProgressBar>(R.id.activity_ads_loading).visibility = View.GONE
                img.setImageDrawable(resource)
                return true
            }
        }).into(img)
    }
    @SuppressLint("SetJavaScriptEnabled")
    override fun init() {
        DorteRenValidate.sdkInitialized()

        if (intent != null) {
            isAdsConfig = intent.getBooleanExtra("isAdsConfig", true)
            // The ZoneID extra is required, and the non-null assertion throws when it is missing.
            // On the config path, the runnable that loadAds posts runs only after init returns, so
            // the first showAds finds the listeners and web view client below already in place.
            zoneID = intent.getStringExtra("ZoneID")!!
            loadAds()
        }
        findViewById<ProgressBar>(R.id.activity_ads_loading).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.activity_ads_aurora_ivClose).setOnClickListener {
            onDialogClose()
        }
        findViewById<ImageView>(R.id.activity_ads_aurora_iv).visibility = View.GONE
        findViewById<LollipopFixedWebView>(R.id.activity_ads_aurora_wv).visibility = View.GONE
        // Toggling the box saves the skip choice for the ad on screen by its ID and removes
        // skipped ads from the rotation list. showAds also sets the box, which fires this listener
        // whenever the state changes.
        findViewById<CheckBox>(R.id.activity_ads_aurora_chk_skip).setOnCheckedChangeListener { _, _ ->
            if(adsShow != null){
                adsShow?.isSkipAds = findViewById<CheckBox>(R.id.activity_ads_aurora_chk_skip).isChecked
                AccountManager.instance.saveAdsSkip(adsShow!!.idAds.toString(),
                    findViewById<CheckBox>(R.id.activity_ads_aurora_chk_skip).isChecked)
                lstAds = AccountManager.instance.removeSkipAds(lstAds)
            }
        }
        findViewById<LollipopFixedWebView>(R.id.activity_ads_aurora_wv).settings.javaScriptEnabled = true
        findViewById<LollipopFixedWebView>(R.id.activity_ads_aurora_wv).settings.allowContentAccess = true
        // LOAD_NO_CACHE makes every ad page load from the network.
        findViewById<LollipopFixedWebView>(R.id.activity_ads_aurora_wv).settings.cacheMode = WebSettings.LOAD_NO_CACHE
        findViewById<LollipopFixedWebView>(R.id.activity_ads_aurora_wv).webViewClient = object: WebViewClient(){
            override fun onPageFinished(view: WebView?, url: String?) {
                // The first page finish of an ad only marks it loaded. Any later page start or
                // finish counts as a click in the ad and opens the URL outside the app, once: a
                // link that onPageStarted already opened has finished the activity.
                if (url != null && isLoadComplete) {
                    if (!isFinishing) openLink(url)
                } else {
                    isLoadComplete = true;
                    findViewById<ProgressBar>(R.id.activity_ads_loading).visibility = View.GONE
                    super.onPageFinished(view, url)
                }
            }
            // Close URLs are checked first, so they close the activity even after the page has
            // loaded. Before the first page finish, a start only shows the progress bar; after it,
            // any new URL is treated as a click and opened outside the app.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                // Xử lý sự kiện đóng
                if (url != null && url.startsWith(TEXT_CLOSE)) {
                    onDialogClose()
                } else if (isLoadComplete && url != null) {
                    openLink(url)
                } else {
                    findViewById<ProgressBar>(R.id.activity_ads_loading).visibility = View.VISIBLE
                    super.onPageStarted(view, url, favicon)
                }
            }
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                // WebView reports errors for any failing resource of the page, not only the main
                // document, so one ad can raise several toasts.
                showToast("Got Error! $error")
                super.onReceivedError(view, request, error)
            }
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // The request is loaded in this same view, so onPageStarted decides whether to
                // close, open externally or show it; true keeps the view from loading it again.
                view?.loadUrl(request?.url.toString())
                return true
            }
        }
    }

    @SuppressLint("WrongThread")
    override fun layoutId(): Int {
        // requestWindowFeature only takes effect before the content view is set, so layoutId must
        // run before the layout is inflated. The fullscreen flag hides the status bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        return R.layout.activity_ads_sdk_aurora
    }

    /**
     * Load danh sách quảng cáo
     */
    fun loadAds() {
        // isAdsConfig, true by default from the extra, uses the adsMigame list already in the
        // cached config with no network request. False fetches the zone's ads from the server,
        // loading the config first when none is cached.
        if(isAdsConfig){
            val adsConfig = AccountManager.instance.configs?.adsMigame
            if (adsConfig != null && adsConfig.size > 0 ) {
                // Shuffles the config's own list in place, so the cached config keeps the new
                // order.
                Collections.shuffle(adsConfig)
                lstAds = adsConfig
                indexAds = 0
                handler.post(runnable)
            } else {
                onFailed(getString(R.string.dorteren_text_error_ads_config))
            }
        }else{
            if(AccountManager.instance.configs == null){
                getConfig()
            }else{
                getAds()
            }
        }
    }

    /**
     * Sự kiện back
     */
    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        // Back closes the activity only when the fragment in the container implements
        // BackPressListener, returns false from its own handler, and DorteRen.showClose is set.
        // With no such fragment, fr is null, null == false is false, and back is ignored.
        val fragment = supportFragmentManager.findFragmentById(R.id.activity_ads_aurora_frContainer)
        val fr= fragment as? BackPressListener

        if(fr?.onBackPressed() == false){
            if(DorteRen.showClose)
                super.onBackPressed()
        }
    }

    /** Sự kiện dừng **/
    override fun onDestroy() {
        super.onDestroy()

        handler.removeCallbacks(runnable)
    }

    /**
     * Hàm đóng dialog
     */
    fun onDialogClose() {
        AccountManager.instance.adsCallback?.onClose()
        finish()
    }

    /**
     * @param keyCode
     * Sự kiện phím
     *
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Only the first back key event is routed to onBackPressed and consumed. Repeats from a
        // held key go to the default handling.
        return if (keyCode == KeyEvent.KEYCODE_BACK && event.repeatCount == 0) {
            onBackPressed()
            true
        } else super.onKeyDown(keyCode, event)
    }

    /** Hàm mở link **/
    fun openLink(url: String) {
        // The link opens in whatever app handles ACTION_VIEW for that URI. The activity then
        // closes and the listener receives onClose.
        val i = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        startActivity(i)

        onDialogClose()
    }

    /** Hiển thị quảng cáo **/
    @SuppressLint("CheckResult")
    fun showAds(ads: AdsAurora) {
        findViewById<ProgressBar>(R.id.activity_ads_loading).visibility = View.GONE
        adsShow = ads
        // Ads with isForceShow above zero hide the skip box with INVISIBLE, which keeps its space
        // in the layout.
        if(ads.isForceShow > 0){
            findViewById<CheckBox>(R.id.activity_ads_aurora_chk_skip).visibility = View.INVISIBLE
        }else{
            findViewById<CheckBox>(R.id.activity_ads_aurora_chk_skip).visibility = View.VISIBLE
        }
        findViewById<CheckBox>(R.id.activity_ads_aurora_chk_skip).isChecked = ads.isSkipAds
        // onShow fires each time an ad comes up in the rotation, so one ad can be reported several
        // times.
        AccountManager.instance.adsCallback?.onShow(ads)

        // type -- 1: link html, 2: mã html, 3: ảnh
        if (!TextUtils.isEmpty(ads.linkHtml) && ads.type == 1) {
            findViewById<ImageView>(R.id.activity_ads_aurora_iv).visibility = View.GONE
            findViewById<LollipopFixedWebView>(R.id.activity_ads_aurora_wv).visibility = View.VISIBLE
            // Reset so that the new page's first finish is taken as its load rather than as a
            // click.
            isLoadComplete = false
            ads.linkHtml?.let { findViewById<LollipopFixedWebView>(R.id.activity_ads_aurora_wv).loadUrl(it) }
        }
        else if (!TextUtils.isEmpty(ads.sourceHtml) && ads.type == 2) {
            findViewById<ImageView>(R.id.activity_ads_aurora_iv).visibility = View.GONE
            findViewById<LollipopFixedWebView>(R.id.activity_ads_aurora_wv).visibility = View.VISIBLE
            isLoadComplete = false
            // The HTML source is passed through Utilities.fromHtml, and its text form is loaded as
            // text/html in UTF-8.
            findViewById<LollipopFixedWebView>(R.id.activity_ads_aurora_wv).loadData(
                Utilities.fromHtml(ads.sourceHtml!!).toString(),
                "text/html", "UTF-8"
            )
        }
        else if (!TextUtils.isEmpty(ads.sourceImage) && ads.type == 3) {
            findViewById<ImageView>(R.id.activity_ads_aurora_iv).visibility = View.VISIBLE
            findViewById<LollipopFixedWebView>(R.id.activity_ads_aurora_wv).visibility = View.GONE
            findViewById<ImageView>(R.id.activity_ads_aurora_iv).adjustViewBounds = true
            downloadfile(ads.sourceImage,findViewById(R.id.activity_ads_aurora_iv))
            // A tap opens linkOpen in an outside app when it is set, which also closes the
            // activity.
            findViewById<ImageView>(R.id.activity_ads_aurora_iv).setOnClickListener {
                val mLinkOpen = ads.linkOpen
                if(ads.linkOpen != null ) openLink(mLinkOpen!!)
                else if(mLinkOpen != null)  Log.d("error link",mLinkOpen)
            }
        }
    }

}
