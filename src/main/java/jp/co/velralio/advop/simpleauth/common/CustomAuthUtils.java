package jp.co.velralio.advop.simpleauth.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Scans installed packages once at construction; all later queries read that snapshot, so apps
 * installed afterwards are not seen until a new instance is made.
 */
public class CustomAuthUtils {

    /** Key for check custom login logic is enable or disable */
    private static final String META_CUSTOM_LOGIC_KEY = "jp.co.velralio.isdk.sdkservice.auth.custom.login_logic";
    /** Key for check custom login UI is enable or disable */
    private static final String META_CUSTOM_UI_KEY = "jp.co.velralio.isdk.sdkservice.auth.custom.login_ui";
    /** Key for getting support types */
    private static final String META_SUPPORT_TYPE = "jp.co.velralio.ssdk.iccd.SUPPORT_TYPE";
    /** Name of PREF file */
    private static final String PREF_NAME_MAIN = "setting_main";
    /** Key for Reader */
    private static final String KEY_READER = "reader";
    /** package name */
    private static final String PACKAGE_NAME_ICCD = "jp.co.velralio.advop.iccd";

    /* Context */
    private Context context = null;
    /* InstalledApp info */
    private List<ApplicationInfo> appInfos = new ArrayList<ApplicationInfo>();

    /**
     * Running on emulator
     */
    public static final boolean ON_EMULATOR = false;

    /**
     * Constructor
     * 
     * @param context {@link Context}
     */
    public CustomAuthUtils(Context context) {
        // With a null context the list stays empty and every availability check returns false.
        if(context != null) {
            this.context = context;
            PackageManager pm = context.getPackageManager();
            List<ApplicationInfo> apps = pm.getInstalledApplications(PackageManager.GET_META_DATA);
            for (ApplicationInfo app : apps) {
                // Only apps with metadata are kept, which lets later loops read app.metaData
                // without a null check.
                if (app.metaData != null) {
                    appInfos.add(app);
                }
            }
        }
    }

    /**
     * Check other application which implemented custom authentication login ui
     * Return true with the first found application.
     * 
     * @return If found application, return true. If not, return false;
     */
    public boolean existOtherAuthCustomApp() {
        boolean result = false;
        if (context != null) {
            for (ApplicationInfo app : appInfos) {
                // Bundle.getBoolean returns false when the key is absent, so apps without the keys
                // never match.
                boolean customUi = app.metaData.getBoolean(META_CUSTOM_UI_KEY);
                boolean customLogic = app.metaData.getBoolean(META_CUSTOM_LOGIC_KEY);
                if (customUi || customLogic) {
                    // Our own package also declares the custom keys, so it is skipped; only
                    // another package counts.
                    if (!context.getPackageName().equals(app.packageName)) {
                        Log.d("SCA", "app package:" + app.packageName);
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Check Nfc Devices (the device and IC Card) are available.
     * 
     * @return boolean availability
     */
    public boolean isNfcAvailable() {
        boolean result = false;
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
        if (adapter != null) {
            if (adapter.isEnabled()) {
                /* NFC enable */
                ArrayList<String> supportTypes = getSupportTypes();
                // Any one of the listed NFC technologies is enough; the adapter must also exist
                // and be enabled.
                if (supportTypes.contains("NfcF") || supportTypes.contains("MifareClassic")
                        || supportTypes.contains("MifareUltralight") || supportTypes.contains("IsoDep")
                        || supportTypes.contains("NfcA") || supportTypes.contains("NfcB")
                        || supportTypes.contains("NfcV")) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Check USB card reader is available.
     * 
     * @return boolean availability
     */
    public boolean isUsbAvailable() {
        ArrayList<String> supportTypes = getSupportTypes();
        if (supportTypes.contains("KSR")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Check BLE device is available.
     * 
     * @return boolean availability
     */
    public boolean isBleAvailable() {
        ArrayList<String> supportTypes = getSupportTypes();
        if (supportTypes.contains("BLE")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Get all types supported by the iccd plugin
     * 
     * @return ArrayList<String> {@link ArrayList}
     */
    private ArrayList<String> getSupportTypes() {
        // Merges the comma separated SUPPORT_TYPE lists of every app, trimmed and without
        // duplicates, in first-seen order. For example "NfcF, KSR" and "KSR,BLE" give [NfcF, KSR,
        // BLE].
        ArrayList<String> resultArray = new ArrayList<String>();
        for (ApplicationInfo app : appInfos) {
            String types = app.metaData.getString(META_SUPPORT_TYPE);
            ArrayList<String> typeArray;
            if (types != null) {
                typeArray = new ArrayList<String>();
                StringTokenizer tokenizer = new StringTokenizer(types, ",");
                while (tokenizer.hasMoreTokens()) {
                    String type = tokenizer.nextToken().trim();
                    typeArray.add(type);
                }
                for (String type : typeArray) {
                    if (!resultArray.contains(type)) {
                        resultArray.add(type);
                    }
                }
            }
        }
        return resultArray;
    }

    /**
     * Get main reader.
     * 
     * @return mainReader {@link String}
     */
    @SuppressLint("InlinedApi")
    public String getMainReader() {
        String mainReader = null;
        if(context != null) {
            try {
                // Reads the preference file owned by the iccd package, so that package must be
                // installed; otherwise the exception is logged and null is returned.
                Context pckContext = context.createPackageContext(PACKAGE_NAME_ICCD, Context.CONTEXT_IGNORE_SECURITY);
                // MODE_MULTI_PROCESS makes the other process's current values readable instead of
                // a stale cached copy.
                SharedPreferences pref = pckContext.getSharedPreferences(PREF_NAME_MAIN, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
                if (pref != null) {
                    mainReader = pref.getString(KEY_READER, null);
                    // Returns directly, so the debug log below runs only on the failure path.
                    return mainReader;
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("SCA", getClass().getSimpleName() + "#" + e.getClass().getSimpleName() + ": " + e.getMessage());
            }
            Log.d("SCA", "mainReader: [" + mainReader + "]");
        }
        return mainReader;
    }

}
