/*
 * Sends debug messages to the Android error log only in debug builds.
 */
package app.pdfconvert;

import android.util.Log;

public class DebugLog {

    public static void log(String tag, String data){
        if (BuildConfig.DEBUG)Log.e(tag,data);

    }
}
