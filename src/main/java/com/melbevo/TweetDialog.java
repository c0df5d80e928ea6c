/*
 * Shows a list filled by CheckboxListAdapter with OK and Cancel buttons; OK calls the listener's
 * SetLegend and closes, while Cancel only closes.
 */
package com.melbevo;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

public class TweetDialog extends Dialog {
    ListView lv;
    Context context;
    private LegendListener readyListener;

    /**
     * The caller implements this and is notified only when OK is pressed, never on Cancel.
     */
    public interface LegendListener {
        public void SetLegend();
    }

    public TweetDialog(Context context, LegendListener readyListener) {
        super(context);
        this.context = context;
        this.readyListener = readyListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.legendlist);
        // A failure while building the list or wiring the buttons shows its message in a toast
        // instead of propagating. The steps after the failing one are skipped, so a button can be
        // left with no listener.
        try {
            CheckboxListAdapter adapter = new CheckboxListAdapter(context, getLayoutInflater());

            lv = (ListView) findViewById(R.id.LegendListView);
            lv.setAdapter(adapter);

            Button buttonOK = (Button) findViewById(R.id.buttonOk);
            buttonOK.setOnClickListener(new OKListener());
            Button buttonCancel = (Button) findViewById(R.id.buttonCancel);
            buttonCancel.setOnClickListener(new CancelListener());
        } catch (Exception ex) {
            Toast.makeText(context, ex.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    private class OKListener implements android.view.View.OnClickListener {
        public void onClick(View v) {
            // The listener is called before dismiss, while the dialog is still showing.
            readyListener.SetLegend();
            TweetDialog.this.dismiss();
        }
    }

    private class CancelListener implements android.view.View.OnClickListener {
        public void onClick(View v) {
            TweetDialog.this.dismiss();
        }
    }
}
