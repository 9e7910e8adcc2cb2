/*
 * Holds the fields that UpdateChecker parses from the update file. All values stay strings, and
 * AppUpdater parses versionCode as an int. extraInfo has a setter but no getter, so no code here
 * reads it.
 */
package com.renranor.asforum.update;

public class UpdateInfo {
    private String versionCode; 
    private String versionName;

     
    private String extraInfo;   
    private String downloadUrl;

    public String getDownloadUrl() {
        return downloadUrl;
    }
    
    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }
    

    public String getVersionName() {
        return versionName;
    }
    
    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
    

   
    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
    
    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

}
