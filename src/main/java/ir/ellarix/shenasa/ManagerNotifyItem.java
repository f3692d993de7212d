/*
 * Plain mutable holder for one server announcement: a version code and name, changelog text, a
 * download link and a system-message flag. Each setter only overwrites its field, so the item can
 * be filled in any order, and nothing is checked or validated. Fields not set keep Java's defaults
 * of 0, null and false.
 */
package ir.ellarix.shenasa;

/**
 * a new version or system message the Shenasa server announces
 */
public class ManagerNotifyItem {

    private int mVersionCode;
    private String mVersionName;
    private String mChangelogs;
    private String mDownloadLink;
    private boolean mSystemMessage;

    public int getVersionCode() {
        return mVersionCode;
    }

    public void setVersionCode(int versionCode) {
        mVersionCode = versionCode;
    }

    public String getVersionName() {
        return mVersionName;
    }

    public void setVersionName(String versionName) {
        mVersionName = versionName;
    }

    public String getChangelogs() {
        return mChangelogs;
    }

    public void setChangelogs(String changelogs) {
        mChangelogs = changelogs;
    }

    public String getDownloadLink() {
        return mDownloadLink;
    }

    public void setDownloadLink(String downloadLink) {
        mDownloadLink = downloadLink;
    }

    public boolean isSystemMessage() {
        return mSystemMessage;
    }

    public void setSystemMessage(boolean systemMessage) {
        mSystemMessage = systemMessage;
    }
}
