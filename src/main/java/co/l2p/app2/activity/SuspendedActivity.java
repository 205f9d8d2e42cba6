/*
 * Shows a fixed layout for a suspended account and has no behaviour of its own.
 */
package co.l2p.app2.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import co.l2p.app2.R;

public class SuspendedActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suspended);
    }
}
