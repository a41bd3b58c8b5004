/*
 * Builds a privacy consent dialog in code: a text and two buttons stacked vertically. Each button
 * records its answer through BaseAgent.setPolicyResult and closes the dialog, and show() raises
 * BaseAgent.gdprDialogShow.
 */
package com.pelvodex.cardgame.plugin;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * GDPR 授权弹框：同意或拒绝后记录结果并关闭
 */
public class WebDialog extends Dialog {

    public WebDialog(Activity activity) {
        super(activity);
        // Not cancelable, so neither back nor a touch outside closes it; only the two buttons end
        // it, each one recording an answer.
        setCancelable(false);
        setTitle("Privacy");
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(activity);
        text.setText("We and our partners use your device data to measure and improve the game and to show ads. "
                + "Do you agree to this use of your data?");
        layout.addView(text);
        layout.addView(button(activity, "Agree", true));
        layout.addView(button(activity, "Disagree", false));
        setContentView(layout);
    }

    private Button button(Activity activity, String label, final boolean agree) {
        Button button = new Button(activity);
        button.setText(label);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The answer is recorded before dismiss, so it is stored whenever the dialog
                // closes.
                BaseAgent.setPolicyResult(agree);
                dismiss();
            }
        });
        return button;
    }

    @Override
    public void show() {
        super.show();
        // Set after super.show() returns; dismiss does not reset it.
        BaseAgent.gdprDialogShow = true;
    }
}
