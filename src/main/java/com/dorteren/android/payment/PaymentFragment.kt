/*
 * Runs one in-app payment inside a fragment, from checking the request to reporting a single
 * result. init validates paramsIAP and chooses a state; navigateTo loads configs first when none
 * are cached, then loads packages or waits for billing. createTransaction asks the server for a
 * transaction and then pays with coin or launches a store purchase through BillingClientWrapper. A
 * store purchase is saved locally and sent to chargeToGame, which clears the saved entry on
 * success. paramsIAP is filled in step by step across these calls, and the paymentNotified flag
 * lets only the first success or failure reach the game.
 */
package com.dorteren.android.payment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.Purchase
import com.dorteren.android.AccountManager
import com.dorteren.android.DorteRen
import com.dorteren.android.GGameActivity
import com.dorteren.android.ParamsIAP
import com.dorteren.android.R
import com.dorteren.android.Request
import com.dorteren.android.base.BaseFragment
import com.dorteren.android.billing.BillingClientWrapper
import com.dorteren.android.common.DateTimeHelper
import com.dorteren.android.common.DeviceInfo
import com.dorteren.android.common.HashUtils
import com.dorteren.android.config.AppConfig
import com.dorteren.android.models.Configs
import com.dorteren.android.models.IAPGameResult
import com.dorteren.android.models.Package
import com.dorteren.android.models.Transaction
import com.dorteren.android.callback.AccountEventListener
import com.dorteren.android.utils.NetworkUtils
import com.dorteren.android.utils.Utilities
import com.google.gson.Gson
import kotlin.random.Random
import org.json.JSONArray
import org.json.JSONObject

/**
 * Implements PaymentFailListener itself; onAttach sets listener to this, so every
 * listener?.onPaymentFail call runs this class's onPaymentFail and its single-report guard.
 */
class PaymentFragment : BaseFragment<PaymentApi>(), PaymentFailListener {
    /**
     * Request data shared by every step: package selection and createTransaction write packageId,
     * packageStoreID, valueVND and transactionID into it, and it is serialized into tracking
     * events and saved purchase records.
     */
    var paramsIAP: ParamsIAP? = null
    private var billingClient: BillingClientWrapper? = null
    var request: Request? = null
    private var packages: List<Package>? = null
    var adapter: PackageAdapter? = null
    /**
     * Set by loadPackages when its cached-list lookup has already started the transaction, so the
     * server reply does not start a second one.
     */
    private var startBilling = false
    /**
     * Set once at the start of createTransaction and never cleared, so each fragment instance
     * requests at most one transaction.
     */
    private var createTrans = false
    var transactionIAP: Transaction? = null
    /**
     * Becomes true only once the store purchase is launched; until then billing failures are only
     * stored in messageErrorIAP and are not reported.
     */
    var readyPurchase = false
    /**
     * Shared by onPaymentSuccess and onPaymentFail; whichever runs first sets it and every later
     * report is dropped.
     */
    private var paymentNotified = false
    private var gameCallback: AccountEventListener? = null
    private var listener: PaymentFailListener? = null
    private var initialized = false
    /**
     * State values are 0 init, -1 complete, 1 config, 2 packages and 3 payment; navigateTo accepts
     * a new state only from init or complete.
     */
    val STATE_INIT = 0
    val STATE_COMPLETE = -1
    private val stateConfig = 1
    private val statePackages = stateConfig + 1
    private val statePayment = statePackages + 1
    var currentState = STATE_INIT
    private var pendingState = STATE_INIT
    /**
     * Last message from the billing listener; while it is non-empty, createTransaction reports it
     * as a failure instead of launching the store purchase.
     */
    var messageErrorIAP = ""
    override fun getLayoutId(): Int {
        return R.layout.aurora_fragment_payment
    }

    /**
     * Runs the entry checks and starts loading; the initialized flag makes later calls, including
     * those after onAttach restored IsInit, return at once.
     */
    override fun init() {
        if (initialized) {
            return
        }
        initialized = true

        val jsonString: String = Gson().toJson(paramsIAP)
        val params = JSONObject(jsonString)
        if (context != null) {
            Utilities.trackEventCount(
                context, getString(R.string.dorteren_event_click_payment), params
            )
        }
        view!!.findViewById<ImageView>(R.id.fragment_payment_iv_back)
            .setOnClickListener { view: View? ->
                activity?.finish()
            }
        DorteRen.showLog("DorteRen Log:", Gson().toJson(paramsIAP))
        // accessToken and serverId are required for every payment type.
        if (paramsIAP == null || Utilities.isStringNullOrEmpty(paramsIAP!!.accessToken) || Utilities.isStringNullOrEmpty(
                paramsIAP!!.serverId
            )
        ) {
            onPaymentFail("Lỗi xảy ra")
            return
        }
        // Type 1 lets the user pick a package from a list, so only the other types must already
        // carry both orderId and packageId.
        if (AccountManager.instance?.typePayment != 1) {
            if (!Utilities.isStringNullOrEmpty(paramsIAP!!.orderId)) {
                if (Utilities.isStringNullOrEmpty(paramsIAP!!.packageId)) {
                    onPaymentFail("Lỗi xảy ra")
                    return
                }
            } else {
                onPaymentFail("Lỗi xảy ra")
                return
            }
        }
        packages = AccountManager.instance?.listPackage
        // Type 3 goes to the payment state, which has no load step and waits for billing
        // callbacks; other types load packages. Without cached configs, loadConfig runs first and
        // applies this pending state when it succeeds.
        navigateTo(if (AccountManager.instance?.typePayment == 3) statePayment else statePackages)

        // Handles a tap in the type 1 list by copying the chosen package into paramsIAP before the
        // transaction is created.
        val listener = object : PackageAdapter.OnPackageClickListener {
            override fun onClickItem(data: Package, position: Int) {
                paramsIAP?.packageId = data.packageID
                paramsIAP?.packageStoreID = data.productIDStore
                paramsIAP?.valueVND = data.valueVND
                // When a callback is registered, its returned ID is only checked for emptiness.
                // Otherwise orderId joins the current millis and a random number from 0 to 9999,
                // so millis 1234 and random 56 give "123456".
                val leisterOrderID = AccountManager.instance?.createOrderIDCallback
                if (leisterOrderID != null) {
                    val orderID = leisterOrderID.onCreateOrderID()
                    if (Utilities.isStringNullOrEmpty(orderID)) {
                        onPaymentFail("Thanh toán thất bại.Tạo mã không thành công!")
                        return
                    }
                } else {
                    paramsIAP?.orderId = "" + System.currentTimeMillis() + Random(System.currentTimeMillis()).nextInt(
                        10000
                    )
                }
                // Because of the createTrans guard, only the first tap creates a transaction.
                createTransaction()
            }
        }

        // The adapter is created here but attached to the RecyclerView only in showPackageList.
        if (activity != null) {
            adapter = PackageAdapter(activity!!, false, listener)
            view!!.findViewById<RecyclerView>(R.id.fragment_payment_rc_packages).layoutManager =
                LinearLayoutManager(
                    context
                )
        }
        // With no cached configs, billing starts later from loadConfig's success branch, because
        // the wrapper needs the public key from configs.
        if (AccountManager.instance?.configs != null) {
            startBillingConnection()
        }

        // The tracker is called only when the counter is odd before the increment, so with counts
        // 1, 2, 3 it runs on 1 and 3.
        if (AppConfig.numberRequestTracker % 2 == 1) {
            DorteRen.trackerIAP(context!!)
        }
        AppConfig.numberRequestTracker++

        showPackageList()
    }

    /**
     * Sends purchase proof to the server. A null purchase is the coin path, which sends fixed
     * strings in place of store order, signature and receipt; isPayCoin is "1" from payWithCoin
     * and "" after a store purchase. The hash keys token, transactionID, orderId, store order ID,
     * store product ID and timestamp with the app secret.
     */
    private fun chargeToGame(
        purchase: Purchase?, iap: ParamsIAP?, isPayCoin: String
    ) {
        DorteRen.showLog(
            "DorteRen Log:", "getChargeToGame"
        )
        val orderID: String
        val signature: String
        val receipt: String
        if (purchase == null) {
            orderID = "orderIDIAP"
            signature = "signatureIAP"
            receipt = "dataReceipt"
        } else {
            orderID = purchase.orderId
            signature = purchase.signature
            receipt = purchase.originalJson
        }
        DorteRen.showLog(
            "DorteRen Log:", "getChargeToGame"
        )
        // Returns without reporting anything when configs are missing.
        val configs = AccountManager.instance?.configs ?: return
        val deviceID = DeviceInfo.getDeviceID(DorteRen.applicationContext!!)
        val timeStamp = DateTimeHelper.getCurrentTimeString()
        presenter.getChargeToGame(
            iap!!.accessToken!!,
            iap.transactionID,
            iap.packageId!!,
            orderID,
            iap.packageStoreID!!,
            signature,
            receipt,
            iap.orderId!!,
            iap.serverId!!,
            iap.roleID!!,
            iap.roleName!!,
            "android",
            deviceID,
            iap.otherData!!,
            isPayCoin,
            configs.urlIAPChargeToGame,
            timeStamp,
            HashUtils.getHashCodeGetChargeToGame(
                iap.accessToken!!,
                iap.transactionID,
                iap.orderId!!,
                orderID,
                iap.packageStoreID,
                timeStamp,
                DorteRen.appSecretKey
            )
        ) { iapGameResult: IAPGameResult?, throwable: Exception? ->
            if (iapGameResult != null) {
                // Clears the locally saved record for this transaction before reporting success,
                // so a receipt stays stored only until the server accepts it.
                removeInfoIAP(iap.transactionID)
                onPaymentSuccess(iapGameResult)
            } else {
                onPaymentFail(throwable?.message)
            }
        }
    }

    /**
     * Fetches configs signed with a hash of timestamp, app key and secret. On success it caches
     * and saves them, runs the pending state, then connects billing; on failure it reports through
     * listener, which is this fragment.
     */
    private fun loadConfig() {
        if (context == null) {
            return
        }
        showLoading()
        val timeStamp = DateTimeHelper.getCurrentTimeString()
        presenter.getConfig(
            timeStamp, HashUtils.getHashCodeConfig(
                timeStamp, DorteRen.appKey, DorteRen.appSecretKey
            )
        ) { arrays: Configs?, throwable: Exception? ->
            currentState = STATE_INIT
            if (arrays != null) {
                // Set to complete only briefly, because applyPendingState immediately replaces
                // currentState with the pending state.
                currentState = STATE_COMPLETE
                AccountManager.instance!!.configs = arrays
                AccountManager.instance!!.savePreviousConfig(arrays)
                applyPendingState()
                startBillingConnection()
            } else {
                listener?.onPaymentFail(throwable?.message)
            }
        }
    }

    /**
     * Requests a server transaction for the chosen package, then continues with a coin payment or
     * a store purchase.
     */
    private fun createTransaction() {
        if (createTrans) {
            return
        }
        createTrans = true
        val configs = AccountManager.instance?.configs ?: return
        val timeStamp = DateTimeHelper.getCurrentTimeString()
        val deviceID = DeviceInfo.getDeviceID(DorteRen.applicationContext!!)
        // Signed over token, packageId, device ID, the literal "android" and timestamp, in that
        // order, keyed with the app secret.
        val hashCode = HashUtils.getHashString(
            paramsIAP!!.accessToken + paramsIAP!!.packageId + deviceID + "android" + timeStamp,
            DorteRen.appSecretKey
        )
        presenter.getCreateTrans(
            paramsIAP?.accessToken!!,
            paramsIAP!!.packageId,
            paramsIAP!!.serverId,
            deviceID,
            paramsIAP?.packageStoreID,
            configs.urlIAPCreateTransStore,
            timeStamp,
            hashCode
        ) { iapTran: Transaction?, throwable: Exception? ->
            view?.findViewById<ProgressBar>(R.id.aurora_fragment_payment_pg)?.visibility =
                View.GONE
            if (iapTran != null) {
                transactionIAP = iapTran
                paramsIAP?.transactionID = iapTran.transactionID
                // Uses _package as the package ID when the server left packageID empty.
                if (Utilities.isStringNullOrEmpty(iapTran.packageID) && !Utilities.isStringNullOrEmpty(iapTran._package)) {
                    iapTran.packageID = iapTran._package
                }
                // Because && binds tighter than ||, this fails when the package differs, or when
                // the type is not 3 and the store product differs; type 3 skips the store check
                // because its store ID comes from this reply.
                if (paramsIAP?.packageId != iapTran.packageID || AccountManager.instance?.typePayment != 3 && paramsIAP?.packageStoreID != iapTran.storeProductID) {
                    showToast(getString(R.string.dorteren_text_error_payment))
                    listener?.onPaymentFail(getString(R.string.dorteren_text_error_payment))
                    return@getCreateTrans
                }
                // From here on the store product ID is the one sent by the server.
                paramsIAP?.packageStoreID = iapTran.storeProductID
                // payWithCoin returns true after it has already called chargeToGame, so the store
                // path runs only when no coin prompt is present.
                if (!payWithCoin(iapTran)) {
                    if (paramsIAP?.packageStoreID == null || paramsIAP?.packageStoreID!!.isEmpty()) {
                        showToast(getString(R.string.dorteren_text_payment_error) + " product empty")
                        listener?.onPaymentFail(getString(R.string.dorteren_text_payment_error) + " product empty")
                    } else {
                        // Blocks the purchase when billing has not connected or has already sent
                        // an error message.
                        if (!billingClient!!.isReady() || !Utilities.isStringNullOrEmpty(messageErrorIAP)) {
                            onPaymentFail(messageErrorIAP)
                        } else {
                            // Set before launching, so billing failures from now on are reported
                            // through onPaymentFail.
                            readyPurchase = true
                            billingClient!!.callIAP(paramsIAP!!.packageStoreID)
                        }
                    }
                }
            } else {
                showToast(throwable?.message)
                listener?.onPaymentFail(throwable?.message)
            }
        }
    }

    /**
     * In type 2, first looks for the requested Android package in the cached list and starts the
     * transaction at once; it still refreshes the list from the server afterwards.
     */
    private fun loadPackages() {
        startBilling = false
        if (packages != null && AccountManager.instance?.typePayment == 2) {
            val pk = packages!!.find { `package` ->
                `package`.packageID == paramsIAP?.packageId && `package`.clientOS == "android"
            }
            if (pk != null) {
                paramsIAP?.packageStoreID = pk.productIDStore
                paramsIAP?.valueVND = pk.valueVND
                createTransaction()
                startBilling = true
            }
        }
        val configs = AccountManager.instance?.configs ?: return
        // Without a network it marks the state complete and only shows a toast; no failure is
        // reported.
        if (!NetworkUtils.isNetworkConnected(context!!)) {
            currentState = STATE_COMPLETE
            showToast(getString(R.string.dorteren_text_no_network))
            return
        }
        val timeStamp = DateTimeHelper.getCurrentTimeString()
        presenter.getListDefinePackage(
            paramsIAP?.accessToken!!,
            DeviceInfo.getDeviceID(DorteRen.applicationContext!!),
            configs.urlIAPDefinePackage,
            timeStamp,
            HashUtils.getHashCodeGetListDefinePackage(
                DeviceInfo.getDeviceID(
                    DorteRen.applicationContext!!
                ), timeStamp, DorteRen.appSecretKey
            )
        ) { arrayList: List<Package>?, throwable: Exception? ->
            if (arrayList != null) {
                // The fresh list is saved and shown, and in type 1 the flow then waits for a user
                // tap.
                AccountManager.instance!!.saveListPackage(arrayList)
                packages = arrayList
                showPackageList()
                if (AccountManager.instance?.typePayment == 1) {
                    return@getListDefinePackage
                }
                // Skipped when the cached lookup already started the transaction; otherwise the
                // package is matched in the fresh list, or a not-found failure is reported.
                if (!isStartBilling()) {
                    val packageItem = arrayList.find { `package` ->
                        `package`.packageID == paramsIAP?.packageId && `package`.clientOS == "android"
                    }
                    if (packageItem != null) {
                        paramsIAP?.packageStoreID = packageItem.productIDStore
                        paramsIAP?.valueVND = packageItem.valueVND
                        createTransaction()
                    } else {
                        listener?.onPaymentFail(getString(R.string.dorteren_text_payment_error_not_found_product))
                    }
                }
            } else {
                showToast(throwable?.message)
                listener?.onPaymentFail(throwable?.message)
            }
        }
    }

    /**
     * Builds a new billing wrapper with the public key from configs and starts its connection;
     * without a network it reports failure at once.
     */
    private fun startBillingConnection() {
        if (context == null) return
        val configs = AccountManager.instance?.configs ?: return
        if (NetworkUtils.isNetworkConnected(context!!)) {
            val listenerIAP: BillingClientWrapper.BillingListener = object : BillingClientWrapper.BillingListener {
                override fun onPaymentFailed(message: String) {
                    messageErrorIAP = message
                    // In typePayment 3, a billing failure before any transaction exists still
                    // creates one, so a coin payment can go ahead. The stored message then stops
                    // the store purchase in createTransaction.
                    if (isCreateTrans() || transactionIAP != null) {
                        // Once a transaction exists, a failure is reported only after the purchase
                        // was launched; earlier ones wait in messageErrorIAP for
                        // createTransaction.
                        if (readyPurchase) onPaymentFail(message)
                    } else if (AccountManager.instance?.typePayment == 3) {
                        createTransaction()
                    }
                }

                override fun onPaymentReady() {
                    // Types 1 and 2 create the transaction once a package is known.
                    if (AccountManager.instance?.typePayment == 3 && !isCreateTrans() && transactionIAP == null) {
                        createTransaction()
                    }
                    Log.d("dorteren", "ready")
                }

                // Appends paramsIAP plus TransactionID and Receipt to the stored infoIAP array
                // before charging, so the purchase record exists until removeInfoIAP deletes it.
                override fun onPaymentSuccess(purchase: Purchase) {
                    AccountManager.instance.saveInfoIAP(AccountManager.instance.infoIAP.put(JSONObject(Gson().toJson(paramsIAP))
                        .put("TransactionID", paramsIAP?.transactionID).put("Receipt", purchase.originalJson)))
                    chargeToGame(purchase, paramsIAP, "")
                }
            }
            billingClient = BillingClientWrapper(
                activity!!, configs.extraValue.getIAP_Android_PublicKey(), listenerIAP
            )
            billingClient!!.startConnectionIAP()
        } else {
            onPaymentFail(getString(R.string.dorteren_text_no_network))
        }
    }

    /**
     * When paramsIAP is empty, rebuilds it from the arguments written by newInstance; a Token
     * argument replaces the access token, and IsInit true makes init return without running.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (paramsIAP == null) {
            paramsIAP = arguments?.getSerializable("ParamIAP") as? ParamsIAP
            val token = arguments?.getString("Token")
            val isInit = arguments?.getBoolean("IsInit", false)
            if (token != null) paramsIAP?.accessToken = token
            if (isInit == true) {
                initialized = true
            }
        }
        try {
            this.listener = this
            // gameCallback is set only when the host is GGameActivity; if the cast throws, the
            // catch leaves it null and results go only to tracking.
            if (context is GGameActivity) {
                this.gameCallback = context as AccountEventListener
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Stores the requested state and runs it now if configs are cached, or after loadConfig
     * succeeds.
     */
    private fun navigateTo(state: Int) {
        // Requests made while another state is still loading are ignored
        if (currentState != STATE_INIT && currentState != STATE_COMPLETE) return
        pendingState = state
        if (AccountManager.instance?.configs != null) {
            applyPendingState()
        } else {
            loadConfig()
        }
    }

    /**
     * Runs the step for the pending state and then clears it; init and complete only hide the
     * loading view.
     */
    private fun applyPendingState() {
        currentState = pendingState
        when (currentState) {
            stateConfig -> loadConfig()
            statePackages -> loadPackages()
            statePayment -> {
                // no loading step for this state
            }
            else -> hideLoading()
        }
        pendingState = STATE_INIT
    }

    /**
     * Tracks revenue with valueVND and the serialized params, then passes the server result to the
     * game.
     */
    fun onPaymentSuccess(result: IAPGameResult) {
        if (paymentNotified) return
        paymentNotified = true
        val jsonString: String = Gson().toJson(paramsIAP)
        val params = JSONObject(jsonString)
        val valueVND = paramsIAP!!.valueVND
        if (context != null) Utilities.trackEventRevenue(context, "af_purchase", valueVND, params.toString())
        gameCallback?.onPaymentSuccess(result)
    }

    /**
     * Tracks the failure with the message under "error". Type 1 shows a toast instead of calling
     * the game, and nothing is shown once the activity is finishing.
     */
    override fun onPaymentFail(message: String?) {
        if (paymentNotified) return
        paymentNotified = true
        val jsonString: String = Gson().toJson(paramsIAP)
        val params = JSONObject(jsonString)
        params.put("error", message)
        if (context != null) Utilities.trackEventCount(
            context, getString(R.string.dorteren_event_payment_failed), params
        )
        if (activity != null && !activity!!.isFinishing) {
            if (AccountManager.instance?.typePayment != 1) {
                gameCallback?.onPaymentFail(message)
            } else {
                showToast("$message")
            }
        }
    }

    /**
     * A non-empty askUseCoin on the transaction selects the coin path.
     */
    private fun payWithCoin(transaction: Transaction): Boolean {
        val title = transaction.askUseCoin
        if (title == null || title.isEmpty()) return false
        chargeToGame(null, paramsIAP, "1")
        return true
    }

    /**
     * Acts only in type 1 with a loaded list; it attaches the adapter each time before replacing
     * its data.
     */
    private fun showPackageList() {
        if (AccountManager.instance?.typePayment != 1) return
        val packages = packages ?: return
        view!!.findViewById<RecyclerView>(R.id.fragment_payment_rc_packages).adapter =
            adapter
        adapter?.setData(packages)
    }

    /**
     * Writes the same keys that onAttach reads from the arguments bundle.
     */
    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        savedInstanceState.putSerializable("ParamIAP", paramsIAP)
        savedInstanceState.putString("Token", paramsIAP?.accessToken)
        savedInstanceState.putBoolean("IsInit", initialized)
        super.onSaveInstanceState(savedInstanceState)
    }

    @Suppress("deprecation")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    fun isCreateTrans(): Boolean {
        return createTrans
    }

    fun isStartBilling(): Boolean {
        return startBilling
    }

    override fun providePresenter(): PaymentApi {
        return PaymentApi()
    }

    companion object {
        /**
         * Puts the request's params and token into the arguments so that onAttach can rebuild
         * paramsIAP if the fragment is created again without these fields.
         */
        fun newInstance(_request: Request, accessToken: String): PaymentFragment {
            val fragment = PaymentFragment()
            fragment.request = _request
            fragment.paramsIAP = fragment.request?.paramsData as ParamsIAP
            val paramsIAP = fragment.request?.paramsData as ParamsIAP
            val arguments = Bundle()
            arguments.putSerializable("ParamIAP", paramsIAP)
            arguments.putString("Token", accessToken)
            fragment.arguments = arguments
            fragment.paramsIAP?.accessToken = accessToken
            return fragment
        }

        /**
         * Rebuilds the stored array without entries for this transaction and saves it only if one
         * was removed. JSONObject.getString throws on an entry with no TransactionID; the catch
         * then logs it and nothing is saved.
         */
        fun removeInfoIAP(transactionID: String) {
            try {
                val oldArray = AccountManager.instance!!.infoIAP
                val array = JSONArray()
                var isRemove = false
                for (i in 0 until oldArray.length()) {
                    val json = oldArray.getJSONObject(i)
                    val tranId = json.getString("TransactionID")
                    if (tranId == null || tranId == transactionID) {
                        isRemove = true
                    } else {
                        array.put(json)
                    }
                }
                if (isRemove) {
                    AccountManager.instance?.saveInfoIAP(array)
                }
            } catch (e: Exception) {
                DorteRen.showLog(
                    "save iAP", e.toString()
                )
            }
        }
    }
}
