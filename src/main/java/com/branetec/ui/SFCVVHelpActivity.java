/*
 * Shows a static CVV help screen with a header bar; its Done button simply finishes the activity,
 * returning to whichever screen opened it.
 */
package com.branetec.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.branetec.R;

/**
 * Activity to show the CVV code help view.
 * 
 */
public class SFCVVHelpActivity extends SFBaseActivity {
    //* ----------- private members ---------------------------------------------------------------
    private Button m_bnDone;
    /**
     * Finishes without setting a result, so the caller receives only the default cancelled result.
     */
    private View.OnClickListener m_doneHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideActionBar();
        setContentView(R.layout.sf_activity_cvv_help);
        
        m_bnDone = (Button) findViewById(R.id.done_header_bar_done);
        TextView title = (TextView) findViewById(R.id.done_header_bar_title);
        title.setText(R.string.sf_cvv_code_help_header_bar_title);
        m_bnDone.setOnClickListener(m_doneHandler);
    }
}
