/*
 * Background thread that waits three seconds, fetches the game's Play Store page, reads the text
 * beside the "Current Version" label and sends it to Unity as "PL_GetOnlineBuild:" followed by
 * that version.
 */
package com.android.Utils;

import com.unity3d.player.UnityPlayer;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MyThread extends Thread {
    /**
     * Stays "0" when the page can't be fetched or has no matching label.
     */
    private String newVersion = "0";
    @Override
    public void run() {
            try {
                sleep(3000);
                // timeout(10000) abandons the request after ten seconds with an IOException.
                Document document=Jsoup.connect("https://play.google.com/store/apps/details?id="+"com.quareto.fabledgame"+"&hl=en")
                        .timeout(10000).get();
                if(document!=null){
                    Elements elements = document.getElementsContainingOwnText("Current Version");
                    for(Element ele:elements){
                        if(ele.siblingElements()!=null){
                            Elements sibElemets = ele.siblingElements();
                            for(Element sibElemet:sibElemets){
                                // Each sibling overwrites newVersion, so the last sibling of the
                                // last matching element wins.
                                newVersion=sibElemet.text();
                            }
                        }
                    }
                }
            } catch (InterruptedException | IOException e) {
                // Failures are only printed; the message below is sent either way.
                e.printStackTrace();
            }
            // Report the store version to Unity
            UnityPlayer.UnitySendMessage("SDKHelper",
                    "SDKCallback",
                    "PL_GetOnlineBuild:"+newVersion);
    }
}
