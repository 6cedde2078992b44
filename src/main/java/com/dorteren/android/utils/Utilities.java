/*
 * Static helpers shared by the app's screens. They cover dp and pixel conversion and a date picker
 * preset from a dd/MM/yyyy string. Form checks for empty text, email and phone numbers report
 * failures through EditText errors and toasts. Further helpers handle the soft keyboard, HTML and
 * colour lookups across API levels, and transparent system bars over a window background. Others
 * read the package signature hash and version code. Analytics events go to AppsFlyer and Firebase
 * Analytics. Each helper works from its arguments and the supplied context.
 */
package com.dorteren.android.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.dorteren.android.R;
import com.dorteren.android.common.DateTimeHelper;
import com.dorteren.android.common.DeviceInfo;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Utilities {
   /**
    * The last label needs two or more letters.
    */
   public static final String EMAIL_REGEX = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
   public static int counter;

   /**
    * densityDpi/160 is the scale against the 160 dpi baseline: at 480 dpi the factor is 3, so 300
    * px becomes 100 dp.
    */
   public static float convertPixelsToDp(float px, Context context) {
      Resources resources = context.getResources();
      DisplayMetrics metrics = resources.getDisplayMetrics();
      float dp = px / (metrics.densityDpi / 160.0F);
      return dp;
   }

   /**
    * Inverse of convertPixelsToDp: at 320 dpi the factor is 2, so 24 dp becomes 48 px.
    */
   public static float convertDpToPixel(float dp, Context context) {
      Resources resources = context.getResources();
      DisplayMetrics metrics = resources.getDisplayMetrics();
      float px = dp * (metrics.densityDpi / 160.0F);
      return px;
   }

   public static boolean isStringNullOrEmpty(String string) {
      if (string == null) {
         return true;
      } else {
         return string.isEmpty();
      }
   }

   public static void showDate(Context context, String termDate, Utilities.DateSelectedListener listener) {
      showDate(context, termDate, listener, 0);
   }

   /**
    * diff years are subtracted from the current year only when termDate does not parse; a valid
    * termDate preselects its own day, month and year. With diff 18 and an unparsable string, the
    * picker opens on today's day and month, 18 years back.
    */
   public static void showDate(Context context, String termDate, Utilities.DateSelectedListener listener, int diff) {
      Calendar calendar = Calendar.getInstance();
      // MONTH is 0-based.
      int year = calendar.get(Calendar.YEAR) - diff;
      int month = calendar.get(Calendar.MONTH);
      int day = calendar.get(Calendar.DAY_OF_MONTH);
      Date convertDate = invalidDate(termDate);
      if (convertDate != null) {
         calendar.setTime(convertDate);
         year = calendar.get(Calendar.YEAR);
         month = calendar.get(Calendar.MONTH);
         day = calendar.get(Calendar.DAY_OF_MONTH);
      }

      // The listener receives day, month, year in that order, with month still 0-based as the
      // picker reports it.
      DatePickerDialog datePickerDialog = new DatePickerDialog(context,
              (datePicker, selectedYear, selectedMonth, selectedDay) -> listener.getDateSelected(selectedDay, selectedMonth, selectedYear),
              year, month, day);
      datePickerDialog.show();
   }

   /**
    * Returns the parsed Date for a dd/MM/yyyy string, or null when parsing fails. Non-lenient
    * parsing rejects a day of 32 or a month of 13 instead of rolling them into the next month or
    * year.
    */
   public static Date invalidDate(String invalidDateStr) {
      SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
      dateFormat.setLenient(false);

      try {
         return dateFormat.parse(invalidDateStr);
      } catch (ParseException e) {
         return null;
      }
   }

   public static void setError(EditText editText, String errorMsg) {
      setError(editText, errorMsg, true);
   }

   /**
    * A null editText makes the whole call a no-op, toast included.
    */
   public static void setError(EditText editText, String errorMsg, boolean showToast) {
      if (editText != null) {
         editText.setError(errorMsg);
         if (showToast) {
            Context context = editText.getContext();
            Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
         }
      }

   }

   public static void forceShowKeyboard(Context context, EditText editText) {
      ((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, InputMethodManager.SHOW_FORCED);
      ((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
   }

   /**
    * The token comes from editText when given, otherwise from the activity's root view. A
    * non-activity context with no editText returns before hiding anything.
    */
   public static void forceHideKeyboard(Context context, EditText editText) {
      InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
      IBinder window;
      if (editText != null) {
         window = editText.getWindowToken();
      } else {
         if (!(context instanceof Activity)) {
            return;
         }

         window = ((Activity)context).getWindow().getDecorView().getRootView().getWindowToken();
      }

      imm.hideSoftInputFromWindow(window, 0);
   }

   public static boolean isEmailAddress(String email) {
      return Pattern.matches(EMAIL_REGEX, email);
   }

   /**
    * DecimalFormat groups by the last interval in the pattern, which is three. It rounds to a
    * whole number half-even, so 1234567.5 becomes 1,234,568, using the default locale's separator,
    * followed by a space and the currency.
    */
   public static String doubleToPrice(double value, String currency) {
      String desPrice = (new DecimalFormat("####,###,###")).format(value);
      return desPrice + ' ' + currency;
   }

   /**
    * Returns true when the number is invalid. The error is set on the field without its own toast,
    * so exactly one toast is shown.
    */
   public static boolean showCheckPhoneNumber(Context context, EditText editText, String phoneNumber, String errorMsg) {
      if (validatePhoneNumber(phoneNumber)) {
         return false;
      } else {
         setError(editText, errorMsg, false);
         Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
         return true;
      }
   }

   /**
    * A leading + is dropped, and the required length then depends on the prefix: 840 needs 12
    * digits, 84 needs 11, 0 needs 10 and anything else 9. For example, +84912345678 becomes
    * 84912345678, which has 11 digits and is valid.
    */
   public static boolean validatePhoneNumber(String phoneNumber) {
      if (phoneNumber.startsWith("+")) {
         phoneNumber = phoneNumber.substring(1);
      }

      if (!TextUtils.isDigitsOnly(phoneNumber)) {
         return false;
      } else if (phoneNumber.startsWith("840")) {
         return phoneNumber.length() == 12;
      } else if (phoneNumber.startsWith("84")) {
         return phoneNumber.length() == 11;
      } else {
         return phoneNumber.startsWith("0") ? phoneNumber.length() == 10 : phoneNumber.length() == 9;
      }
   }

   /**
    * Returns true when the field is empty, marking the field and showing a single toast the same
    * way showCheckPhoneNumber does.
    */
   public static boolean showCheckTextEmpty(Context context, EditText editText, String errorMsg) {
      if (TextUtils.isEmpty(editText.getText().toString())) {
         setError(editText, errorMsg, false);
         Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
         return true;
      } else {
         return false;
      }
   }

   /**
    * TextUtils.isEmpty treats null as empty, so a null string also shows the toast and returns
    * true.
    */
   public static boolean showStringEmpty(Context context, String string, String errorMsg) {
      if (TextUtils.isEmpty(string)) {
         Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
         return true;
      } else {
         return false;
      }
   }

   /**
    * Null input yields an empty Spanned instead of reaching Html.fromHtml.
    */
   public static Spanned fromHtml(String html) {
      if (html == null) {
         return new SpannableString("");
      }

      // FROM_HTML_MODE_LEGACY matches the older single-argument call.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
         return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
      }
      return Html.fromHtml(html);
   }

   /**
    * Context.getColor exists from API 23; older devices use the Resources call.
    */
   public static int getColor(Context context, int color) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
         return context.getColor(color);
      }
      return context.getResources().getColor(color);
   }

   /**
    * Makes the status and navigation bars transparent and sets the aurora_actionbar_background
    * drawable as the window background, so the drawable shows behind both bars.
    */
   @TargetApi(Build.VERSION_CODES.LOLLIPOP)
   public static void setStatusBarGradiant(Activity activity) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
         Window window = activity.getWindow();
         Drawable background = activity.getResources().getDrawable(R.drawable.aurora_actionbar_background);
         // The bar colours need FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS in order to apply. With both
         // bars transparent, the window background shows behind them.
         window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
         window.setStatusBarColor(activity.getResources().getColor(android.R.color.transparent));
         window.setNavigationBarColor(activity.getResources().getColor(android.R.color.transparent));
         window.setBackgroundDrawable(background);
      }

   }

   /**
    * Same as the one-argument form, but with the drawable resource the caller supplies.
    */
   @TargetApi(Build.VERSION_CODES.LOLLIPOP)
   public static void setStatusBarGradiant(Activity activity, int bgrDrawable) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
         Window window = activity.getWindow();
         Drawable background = activity.getResources().getDrawable(bgrDrawable);
         window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
         window.setStatusBarColor(activity.getResources().getColor(android.R.color.transparent));
         window.setNavigationBarColor(activity.getResources().getColor(android.R.color.transparent));
         window.setBackgroundDrawable(background);
      }

   }

   /**
    * The given colour becomes the whole window background, and both bars are set transparent so
    * the colour shows through them.
    */
   @TargetApi(Build.VERSION_CODES.LOLLIPOP)
   public static void setStatusBarColor(Activity activity, int statusBarColor) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
         Window window = activity.getWindow();
         ColorDrawable background = new ColorDrawable(statusBarColor);
         window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
         window.setStatusBarColor(activity.getResources().getColor(android.R.color.transparent));
         window.setNavigationBarColor(activity.getResources().getColor(android.R.color.transparent));
         window.setBackgroundDrawable(background);
      }

   }

   public static String getHashKey(Context context) {
      try {
         // Only the first signature is hashed, and "SHA" resolves to SHA-1. Returns "" when there
         // is no signature or the lookup fails.
         PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
         Signature[] signatures = info.signatures;
         String key = "";
         if (signatures.length > 0) {
            Signature signature = signatures[0];
            MessageDigest md = MessageDigest.getInstance("SHA");
            md.update(signature.toByteArray());
            // NO_WRAP keeps the Base64 digest on a single line with no trailing newline.
            key = Base64.encodeToString(md.digest(), Base64.NO_WRAP);
            Log.e("APP_KEY_HASH:", key);
         }

         return key;
      } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
      }

      return "";
   }

   /**
    * Returns 0 if the lookup throws. From Android P the full long version code is read; before
    * that, the int field is used.
    */
   public static long getVersionCode(Context context) {
      long code;
      try {
         PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            code = packageInfo.getLongVersionCode();
         } else {
            code = packageInfo.versionCode;
         }

         return code;
      } catch (Exception e) {
         code = 0L;
         return code;
      }
   }

   public static void trackEvent(Context context, String eventName, Map value) {
      AppsFlyerLib.getInstance().logEvent(context, eventName, value);
   }

   /**
    * Each count event sends quantity 1 to both services. data, or a new object when data is null,
    * gets deviceid and time added, so a caller's JSONObject is modified. AppsFlyer receives the
    * JSONObject itself under af_content, and Firebase receives its string form under content.
    */
   public static void trackEventCount(Context context, String eventName, JSONObject data) {
      Bundle params = new Bundle();
      params.putInt("quantity", 1);
      Map eventValues = new HashMap<>();
      eventValues.put("af_quantity", 1);

      // A JSONException skips only the content entries; both events are still logged with the
      // quantity.
      try {
         if (data != null) {
            data.put("deviceid", DeviceInfo.INSTANCE.getDeviceID(context));
            data.put("time", DateTimeHelper.INSTANCE.getCurrentTimeString());
         } else {
            data = new JSONObject();
            data.put("deviceid", DeviceInfo.INSTANCE.getDeviceID(context));
            data.put("time", DateTimeHelper.INSTANCE.getCurrentTimeString());
         }

         eventValues.put("af_content", data);
         params.putString("content", data.toString());
      } catch (JSONException e) {
      }

      trackEvent(context, eventName, eventValues);
      FirebaseAnalytics firebaseLogger = FirebaseAnalytics.getInstance(context);
      firebaseLogger.logEvent(eventName, params);
   }

   /**
    * AppsFlyer gets the revenue in VND under eventName. Firebase logs the value as purchase,
    * whatever eventName is. A null content is left out of both events.
    */
   public static void trackEventRevenue(Context context, String eventName, float value, String content) {
      Bundle params = new Bundle();
      params.putFloat("value", value);
      Map eventValues = new HashMap<>();
      eventValues.put("af_revenue", value);
      eventValues.put("af_currency", "VND");
      if (content != null) {
         eventValues.put("af_content", content);
         params.putString("content", content);
      }

      FirebaseAnalytics firebaseLogger = FirebaseAnalytics.getInstance(context);
      firebaseLogger.logEvent("purchase", params);
      trackEvent(context, eventName, eventValues);
   }

   /**
    * Receives the picked date day first, with the month 0-based.
    */
   public interface DateSelectedListener {
      void getDateSelected(int day, int month, int year);
   }
}
