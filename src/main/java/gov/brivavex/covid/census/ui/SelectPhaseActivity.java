/*
 * Landing screen after login where the user picks which census phase to work in. onCreate sets up
 * the toolbar, puts the shared OperationMode singleton into online mode and confirms the login
 * with a toast. Each phase button stores its phase string on that singleton before starting the
 * matching main activity, and Back asks for confirmation before returning to the login screen.
 */
package gov.brivavex.covid.census.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import gov.brivavex.covid.census.R;
import gov.brivavex.covid.census.Utils.OperationMode;

public class SelectPhaseActivity extends AppCompatActivity implements View.OnClickListener {

    private AppCompatButton firstPhaseBtn, secondPhaseBtn;

    Toolbar toolbar;
    private OperationMode operationMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_phase);

        toolbar = findViewById(R.id.phase_toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), android.R.color.white));
        toolbar.setTitleTextAppearance(this, R.style.ToolbarTheme);
        toolbar.setTitle(getResources().getString(R.string.app_name));
        setSupportActionBar(toolbar);

        firstPhaseBtn = findViewById(R.id.btn_first_phase);
        secondPhaseBtn = findViewById(R.id.btn_second_phase);

        firstPhaseBtn.setOnClickListener(this);
        secondPhaseBtn.setOnClickListener(this);

        operationMode = OperationMode.getInstance();
        // The mode is reset to "online" each time this screen is created, so either phase starts
        // from the online mode.
        operationMode.setMode("online");

        showToast(getResources().getString(R.string.login_success));

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.btn_first_phase:
                // The phase is stored before the launch so the started activity and the screens
                // under it can read it from the singleton.
                operationMode.setPhase("first");
                Intent firstPhaseIntent = new Intent(SelectPhaseActivity.this, MainActivity.class);

                // CLEAR_TASK with NEW_TASK makes the phase screen the root of a fresh task, and
                // finish drops this screen, so Back from the phase screen does not return here.
                firstPhaseIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(firstPhaseIntent);
                finish();
                break;
            case R.id.btn_second_phase:
                // Same sequence as the first phase, but records "second" and opens
                // SecondPhaseMainActivity.
                operationMode.setPhase("second");
                Intent secondPhaseIntent = new Intent(SelectPhaseActivity.this, SecondPhaseMainActivity.class);

                secondPhaseIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(secondPhaseIntent);
                finish();
                break;
        }

    }

    private void showToast(String msg) {
        Toast.makeText(SelectPhaseActivity.this, msg, Toast.LENGTH_SHORT).show();

    }

    @Override
    public void onBackPressed() {


        // Back does not close the screen directly; the dialog is not cancelable, OK starts
        // LoginActivity and finishes this one, and Cancel only dismisses the dialog.
        new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.exit_confirm_msg))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        Intent loginIntent = new Intent(SelectPhaseActivity.this, LoginActivity.class);
                        startActivity(loginIntent);
                        finish();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), null).show();
    }


}
