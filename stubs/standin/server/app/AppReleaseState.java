// Stand-in for the app's own API server (not available): the app's published releases.
package standin.server.app;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The newest release of the Android app: its version, change log, the lowest version still
 * allowed to run (older ones must update) and the APK itself.
 */
public class AppReleaseState {

    private int versionCode;
    private String versionName;
    private String updateLog;
    private int minVersionCode;
    private String updateTime;
    private byte[] apk;

    /**
     * Publishes a release, replacing the one before. Installed versions below minVersionCode are
     * told the update is forced.
     */
    public synchronized void publish(int versionCode, String versionName, String updateLog,
                                     int minVersionCode, byte[] apk) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.updateLog = updateLog;
        this.minVersionCode = minVersionCode;
        this.apk = apk.clone();
        this.updateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    /**
     * {versionCode, versionName, updateLog, isForceUpdate, downloadUrl, updateTime} of the newest
     * release as seen from an installed version, or null when nothing is published.
     */
    synchronized Map<String, Object> latestFor(int installedVersionCode, String downloadBase) {
        if (apk == null) {
            return null;
        }
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("versionCode", versionCode);
        body.put("versionName", versionName);
        body.put("updateLog", updateLog);
        body.put("isForceUpdate", installedVersionCode < minVersionCode ? 1 : 0);
        body.put("downloadUrl", downloadBase + "?versionCode=" + versionCode);
        body.put("updateTime", updateTime);
        return body;
    }

    /**
     * The APK of the given version, or null when that version is not the published one.
     */
    synchronized byte[] apk(int versionCode) {
        return apk != null && versionCode == this.versionCode ? apk.clone() : null;
    }
}
