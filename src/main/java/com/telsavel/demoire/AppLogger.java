/*
 * Process-wide collector of device details, memory figures, model timing values and UI event
 * counters, which toJson turns into one JSON record. getInstance creates the single instance on
 * first use. Its constructor installs a CrashHandler as the default uncaught-exception handler,
 * restores the counters from the "MyPreferences" store and records device info. logError reduces
 * an error report to its error code and queues an UploadTask on a single background thread, so
 * uploads run one at a time in submission order. The data fields are public and mutable, and
 * toJson reads whatever they hold at call time.
 */
package com.telsavel.demoire;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Debug;
import android.provider.Settings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

class AppLogger {
    public final Context context;
    /**
     * Volatile so that a thread reading it outside the lock sees a fully constructed instance once
     * it is non-null.
     */
    public static volatile AppLogger instance = null;
    public final ExecutorService executor;
    public final SimpleDateFormat dateFormat;

    /**
     * Memory figures in MiB, set by logMemoryUsage.
     */
    public float otherPssMib, totalPssMib, dalvikPssMb, nativePssMb;
    public long timeModel, timeInitModel;
    public int inputWidth, inputHeight;
    public float availableMb, totalMb, maxHeapMb, usedHeapMb;
    public boolean isLowMemory;
    public String deviceModel, deviceBrand, osVersion, androidId;
    public int gpu = 0;
    /**
     * Usage counters restored from SharedPreferences in the constructor; toJson writes them under
     * the numbered keys count_1 to count_11.
     */
    public int countApp, countImageViewChecked, countImageViewFree, countButtonGallery, countButtonCamera,
            countSwitchButton, countButtonBottom, countButtonSettings, countButtonPay, countBuyYes, countBuyNo;

    public AppLogger(Context context) {
        // Only the application context is kept, so the singleton does not hold on to an activity.
        this.context = context.getApplicationContext();
        executor = Executors.newSingleThreadExecutor();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);

        // The previous default handler is read before the new one is set. Reversing the order
        // would hand CrashHandler itself in as its second argument.
        Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        CrashHandler crashHandler = new CrashHandler(this, defaultUncaughtExceptionHandler);
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);

        // Each counter starts at 0 when its key has never been stored.
        countApp = sharedPreferences.getInt("count_app", 0);
        countImageViewChecked = sharedPreferences.getInt("count_imageView_isChecked", 0);
        countImageViewFree = sharedPreferences.getInt("count_imageView_free", 0);
        countButtonGallery = sharedPreferences.getInt("count_button_gallery", 0);
        countButtonCamera = sharedPreferences.getInt("count_button_camera", 0);
        countSwitchButton = sharedPreferences.getInt("count_switch_button", 0);
        countButtonBottom = sharedPreferences.getInt("count_button_bottom", 0);
        countButtonSettings = sharedPreferences.getInt("count_button_settings", 0);
        countButtonPay = sharedPreferences.getInt("count_button_pay", 0);
        countBuyYes = sharedPreferences.getInt("count_AlertDialog_buy_yes", 0);
        countBuyNo = sharedPreferences.getInt("count_AlertDialog_buy_no", 0);
        // Runs last, after context is assigned, because it reads ANDROID_ID through that context's
        // content resolver.
        logDeviceInfo();
    }

    /**
     * The first call builds the instance from the given context. Later calls ignore their argument
     * and return the same object.
     */
    public static synchronized AppLogger getInstance(Context context) {
        if (instance == null) {
            synchronized (AppLogger.class) {
                if (instance == null) {
                    instance = new AppLogger(context);
                }
            }
        }
        return instance;
    }

    public final void logMemoryUsage() {
        try {
            Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
            Debug.getMemoryInfo(memoryInfo);
            // Debug.MemoryInfo reports PSS in KiB, so multiplying by 1024 gives bytes and dividing
            // by 1024 * 1024 gives MiB. For example, 204800 KiB becomes 209715200 bytes, then
            // 200.0 MiB.
            long totalPss = memoryInfo.getTotalPss() * 1024L;
            long nativePss = memoryInfo.nativePss * 1024L;
            long dalvikPss = memoryInfo.dalvikPss * 1024L;
            long otherPss = memoryInfo.otherPss * 1024L;

            nativePssMb = nativePss / (1024f * 1024f);
            dalvikPssMb = dalvikPss / (1024f * 1024f);
            totalPssMib = totalPss / (1024f * 1024f);
            otherPssMib = otherPss / (1024f * 1024f);

            String memoryLog = String.format(
                    "Memory Usage:\n" +
                            "Process Memory: Total PSS=%.1f MiB, Native=%.1f MiB, App=%.1f MiB, Other=%.1f MiB",
                    totalPssMib, nativePssMb, dalvikPssMb, otherPssMib
            );
            log(memoryLog);
        } catch (Exception e) {
            logError("E027: Failed to log memory after AI", e);
        }
    }

    public final void logDeviceInfo() {
        try {
            // Missing build strings fall back to "Unknown". ANDROID_ID gets no default and may
            // stay null, which toJson writes as an empty string.
            deviceModel = Build.MODEL != null ? Build.MODEL : "Unknown";
            deviceBrand = Build.BRAND != null ? Build.BRAND : "Unknown";
            osVersion = Build.VERSION.RELEASE != null ? Build.VERSION.RELEASE : "Unknown";
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            log("Device Model: " + deviceModel);
            log("Device Brand: " + deviceBrand);
            log("OS Version: " + osVersion);
            log("Android ID:" + androidId);

        } catch (Exception e) {
            logError("E025: Failed to save device info", e);
        }
    }

    public void logError(String message, Throwable throwable) {
        // Only the first error code in the message is kept, so "E027: Failed to log memory after
        // AI" yields "E027" and the rest of the text is not passed on.
        Matcher matcher = ERROR_CODE_PATTERN.matcher(message);
        String tag = matcher.find() ? matcher.group() : null;
        // With no code in the message, tag is null and the formatted text becomes the string
        // "null".
        String msg = String.format("%s", tag);

        UploadTask uploadTask = new UploadTask(this, msg, 0);
        // Queued rather than run here, so logError returns at once.
        executor.execute(uploadTask);
    }

    public void log(String message) {}

    /**
     * Matches an E followed by three to five digits. find takes the first such run anywhere, and a
     * longer run is cut at five digits, so "E123456" yields "E12345".
     */
    public static final Pattern ERROR_CODE_PATTERN = Pattern.compile("E[0-9]{3,5}");

    public final String toJson() {
        try {
            JSONObject json = new JSONObject();
            // A new timestamp is taken on each call, in the default time zone.
            json.put("time", dateFormat.format(new Date()));
            json.put("version", 1);
            // Null strings become empty so that every key is always present.
            json.put("device_model", deviceModel != null ? deviceModel : "");
            json.put("device_brand", deviceBrand != null ? deviceBrand : "");
            json.put("os_version", osVersion != null ? osVersion : "");
            json.put("android_id", androidId != null ? androidId : "");
            json.put("gpu", gpu);

            json.put("other_pss_mib", otherPssMib);
            json.put("total_pss_mib", totalPssMib);
            json.put("dalvik_pss_mb", dalvikPssMb);
            json.put("native_pss_mb", nativePssMb);

            json.put("time_model", timeModel);
            json.put("time_init_model", timeInitModel);
            json.put("input_width", inputWidth);
            json.put("input_height", inputHeight);
            json.put("available_mb", availableMb);
            json.put("total_mb", totalMb);
            json.put("is_low_memory", isLowMemory);
            json.put("used_heap_mb", usedHeapMb);
            json.put("max_heap_mb", maxHeapMb);

            // Counters go under numbered keys rather than their field names: count_1 is the app
            // counter, and count_10 and count_11 are the image-view counters.
            json.put("count_1", countApp);
            json.put("count_2", countButtonGallery);
            json.put("count_3", countButtonCamera);

            json.put("count_4", countSwitchButton);
            json.put("count_5", countButtonBottom);
            json.put("count_6", countButtonSettings);
            json.put("count_7", countButtonPay);
            json.put("count_8", countBuyYes);
            json.put("count_9", countBuyNo);

            json.put("count_10", countImageViewChecked);
            json.put("count_11", countImageViewFree);

            return json.toString();
        } catch (Exception e) {
            logError("E071: Failed to serialize AppLogger to JSON", e);
            return "{}";
        }
    }

}
