/*
 * A banner entry built by Gson: pic1 and filePath, picture addresses that HomeAdView100 chooses
 * between, and a title.
 */
package com.sl.sellmachine.ui.adview;

public class AdvertInfo {
    private String pic1;
    private String filePath;
    private String title;

    public String getPic1() {
        return pic1;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getTitle() {
        return title;
    }
}
