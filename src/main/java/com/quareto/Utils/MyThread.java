/*
 * Background thread that waits three seconds, downloads the app's Play Store page, reads the text
 * beside the "Current Version" label and sends it to Unity as a PL_GetOnlineBuild message.
 */
package com.quareto.Utils;

import com.unity3d.player.UnityPlayer;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MyThread extends Thread {
    private String newVersion = "0";
    @Override
    public void run() {
        try {
            Thread.sleep(3000);
            Document doc = Jsoup.connect("https://play.google.com/store/apps/details?id=com.quareto.fabledgame&hl=en")
                    .timeout(10000)
                    .get();
            if (doc != null) {
                Elements versionElement = doc.getElementsContainingOwnText("Current Version");
                for (Element childElement :versionElement) {
                    if (childElement.siblingElements() != null) {
                        Elements versionElements = childElement.siblingElements();
                        for (Element version :versionElements) {
                            // Each sibling overwrites newVersion, so the text of the last sibling
                            // of the last match is what gets sent.
                            newVersion =  version.text();
                        }
                    }
                }
            }
        }
        catch (InterruptedException | IOException e) {e.printStackTrace();}
        // Runs after a caught fetch failure as well, sending "0" when the page could not be loaded
        // or no label matched.
        UnityPlayer.UnitySendMessage("SDKHelper", "SDKCallback", "PL_GetOnlineBuild:" + newVersion);
    }
}
