/*
 * Shows a retry screen: tapping the refresh area relaunches MainActivity in a fresh task that
 * replaces this screen.
 */
package dac.corp.ecodreams;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import dac.corp.ecodreams.Utilities.Functions;

public class NoConnectionActivity extends AppCompatActivity {

    private ConstraintLayout cl_refresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_connection);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        cl_refresh = findViewById(R.id.cl_refresh);

        cl_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent intent = new Intent(NoConnectionActivity.this, MainActivity.class);
                // NEW_TASK together with CLEAR_TASK removes every activity in the task, this one
                // included, so Back cannot return here; the intent has no advantages extra, so
                // MainActivity takes its splash path.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        Functions.setDecorView(this);
    }

}
