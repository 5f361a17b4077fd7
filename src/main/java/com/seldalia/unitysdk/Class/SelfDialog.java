/*
 * A two-button dialog whose title, message, labels and listeners are stored in fields by the
 * setters and applied to the views only in onCreate. Text and labels therefore have to be set
 * before the dialog is first shown; setting them later leaves the views as they were. Listeners
 * are different: they are read when a button is clicked, so a change to a listener applies from
 * the next click on. The message view gets link movement, so links in a spanned message can be
 * clicked.
 */
package com.seldalia.unitysdk.Class;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.seldalia.unitysdk.R;

/**
 * Dialog with a title, a message and two buttons. A button labelled "gone" is hidden, and a button
 * with no listener only dismisses the dialog.
 */
public class SelfDialog extends Dialog {
    public static String GONE = "gone";

    public String titleStr;
    public CharSequence messageStr;
    public String yesStr;
    public String noStr;
    /**
     * Read only in onCreate, so it has to be set before the first show.
     */
    public boolean flipButton = false;
    public onYesOnclickListener yesOnclickListener;
    public onNoOnclickListener noOnclickListener;

    public interface onYesOnclickListener {
        void onYesClick();
    }

    public interface onNoOnclickListener {
        void onNoClick();
    }

    public SelfDialog(Context context) {
        super(context);
    }

    public void setTitle(String title) {
        titleStr = title;
    }

    public void setMessage(CharSequence message) {
        messageStr = message;
    }

    public void setYesOnclickListener(String str, onYesOnclickListener listener) {
        yesStr = str;
        yesOnclickListener = listener;
    }

    public void setNoOnclickListener(String str, onNoOnclickListener listener) {
        noStr = str;
        noOnclickListener = listener;
    }

    /**
     * true swaps the places of the two buttons.
     */
    public void setFlipButton(boolean flip) {
        flipButton = flip;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or Android throws AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.self_dialog);
        // Touches outside the window don't close the dialog; only the buttons or code do.
        setCanceledOnTouchOutside(false);

        ((TextView) findViewById(R.id.title)).setText(titleStr);
        TextView message = findViewById(R.id.message);
        message.setText(messageStr);
        message.setMovementMethod(LinkMovementMethod.getInstance());

        Button yes = findViewById(R.id.yes);
        Button no = findViewById(R.id.no);
        // A null label leaves the layout's own text on the button.
        initButton(yes, yesStr);
        initButton(no, noStr);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at click time, so a listener set after the dialog is shown
                // still takes effect.
                if (yesOnclickListener != null) {
                    yesOnclickListener.onYesClick();
                } else {
                    dismiss();
                }
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noOnclickListener != null) {
                    noOnclickListener.onNoClick();
                } else {
                    dismiss();
                }
            }
        });

        // yes is removed, then put back at no's index, so it lands just before no: a row [no, yes]
        // becomes [yes, no].
        if (flipButton) {
            ViewGroup buttons = (ViewGroup) yes.getParent();
            buttons.removeView(yes);
            buttons.addView(yes, buttons.indexOfChild(no));
        }
    }

    /**
     * "gone" hides the button, null leaves the layout text, and any other string becomes the
     * label.
     */
    private void initButton(Button button, String label) {
        if (GONE.equals(label)) {
            button.setVisibility(View.GONE);
        } else if (label != null) {
            button.setText(label);
        }
    }
}
