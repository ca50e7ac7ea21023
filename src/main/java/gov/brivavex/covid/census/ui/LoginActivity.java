/*
 * Signs a surveyor in against a remote service, or sends them into offline data entry. onCreate
 * builds the views and asks for fine location permission, and every button except the privacy link
 * needs that permission. Login checks field lengths, shows a progress dialog and runs an AsyncTask
 * whose background step builds a JSON body and enqueues a Retrofit call with this activity as its
 * callback. onResponse then stores the token and ids in the shared preferences file and replaces
 * the task with the phase chooser. The offline buttons set the OperationMode singleton's phase to
 * "first" or "second" before opening OfflineActivity, and pressing back clears the whole
 * preferences file.
 */
package gov.brivavex.covid.census.ui;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import gov.brivavex.covid.census.R;
import gov.brivavex.covid.census.Utils.OperationMode;
import gov.brivavex.covid.census.Utils.PrettyJsonGenerator;
import gov.brivavex.covid.census.model.LoginResponse;
import gov.brivavex.covid.census.network.ApiService;
import gov.brivavex.covid.census.network.RetrofitClientInstance;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener, Callback<LoginResponse> {

    /**
     * Filled by onResponse from the login body and written out by saveToken; they keep their
     * defaults (0 and null) when the body carries no user.
     */
    int supervisorId, surveyorId;
    String token;
    ProgressDialog pd;
    /**
     * Read after onResponse has parsed the body; it stays false whenever the body has no login
     * value.
     */
    boolean isValidUser = false;

    AppCompatEditText editTextPassword, editTextSupervisor, editTextSurveyor;
    AppCompatTextView loginButton, offlineButton, offline2Button;
    private AppCompatTextView privacyPolicy;
    private static final String TAG = LoginActivity.class.getSimpleName();

    PrettyJsonGenerator jsonGenerator;

    OperationMode operationMode;

    /**
     * The file name and keys are public so OfflineActivity and PartialRecordFragment read and
     * write the same preferences this screen fills.
     */
    public static final String SHARED_PREFS = "sharedPrefs";
    public static final String TOKEN = "token";
    public static final String SURID = "surveyorId";
    public static final String SUPID = "supervisorId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initViews();
        initStatusBar();
    }

    private void initViews() {
        loginButton = findViewById(R.id.tv_login);
        editTextSurveyor = findViewById(R.id.et_surveyor_mobile);
        editTextSupervisor = findViewById(R.id.et_supervisor_mobile);
        editTextPassword = findViewById(R.id.et_login_password);
        offlineButton = findViewById(R.id.tv_offline_mode);
        privacyPolicy = findViewById(R.id.tv_privacy_policy);
        offline2Button = findViewById(R.id.tv_offline_mode_2);
        // Not cancelable so the user cannot close it while a request runs; onResponse, onFailure
        // and onDestroy close it.
        pd = new ProgressDialog(this);
        pd.setMessage(getResources().getString(R.string.loading));
        pd.setCancelable(false);

        loginButton.setOnClickListener(this);
        offlineButton.setOnClickListener(this);
        offline2Button.setOnClickListener(this);
        privacyPolicy.setOnClickListener(this);

        jsonGenerator = new PrettyJsonGenerator();
        operationMode = OperationMode.getInstance();

        // Asked once at startup with request code 1; the answer is read on each later click
        // through checkLocationPermission rather than through a result callback here.
        requestPermission();

    }

    private void initStatusBar() {
        // The status bar colour needs API 21, and the light-status-bar flag needs API 23 so the
        // icons turn dark against the white bar.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.color_ffffff));
        }
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login:
                // The else belongs to the inner if, so without permission no validation toast
                // appears; checkLocationPermission shows its own toast and asks again. With
                // permission, the minimums are 6 password characters and 10 for each mobile: a
                // 9-digit supervisor number fails and shows login_validation.
                if (checkLocationPermission())
                    if(Objects.requireNonNull(editTextPassword.getText()).length() >= 6 && Objects.requireNonNull(editTextSupervisor.getText()).length() >= 10 && Objects.requireNonNull(editTextSurveyor.getText()).length() >= 10) {
                        pd.show();
                        validateUser();
                    } else {
                        Log.v(TAG, "All fields are required");
                        showToast();
                    }
                break;

            case R.id.tv_offline_mode:
                if (checkLocationPermission()) {
                    checkLocationPermission();
                    // The phase is kept on the singleton, and NewRecordFragment later picks its
                    // title from it.
                    operationMode.setPhase("first");
                    Intent intent = new Intent(this, OfflineActivity.class);
                    startActivity(intent);
                }
                break;

            case R.id.tv_offline_mode_2:
                if (checkLocationPermission()) {
                    checkLocationPermission();
                    operationMode.setPhase("second");
                    Intent intent = new Intent(this, OfflineActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.tv_privacy_policy:
                // Opens the policy page in whichever app handles ACTION_VIEW for that address.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://portal.example/api/auth/privacy_policy"));
                startActivity(intent);
                break;

        }
    }

    private void showToast() {
        Toast.makeText(this, getResources().getString(R.string.login_validation), Toast.LENGTH_LONG).show();
    }

    private void validateUser() {
        // Reset before each attempt so a success from an earlier attempt cannot carry over when
        // the new body has no login value.
        isValidUser = false;
        new JSONAsyncTask().execute();
    }


    /**
     * Retrofit runs this callback on the main thread, so views and toasts can be used directly.
     * Login "Denied" shows a failure toast and returns; "Success" sets isValidUser; any other
     * string leaves it false and ends in the same failure toast. A successful response with a null
     * body only hides the dialog.
     */
    @Override
    public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
        if (response.isSuccessful()) {
            pd.hide();
            if (response.body() != null) {
                if (response.body().getLogin() != null) {
                    if (response.body().getLogin().equals("Denied")) {
                        Toast.makeText(this, getResources().getString(R.string.login_failure), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    isValidUser = response.body().getLogin().equals("Success");
                    token = response.body().getToken();
                    if (response.body().getUser() != null) {
                        supervisorId = response.body().getUser().getSupervisorId();
                        surveyorId = response.body().getUser().getId();
                    }
                }

                if (isValidUser) {
                    // The dialog is closed before leaving. The two flags start a fresh task, so
                    // back from the chooser does not return here.
                    pd.cancel();
                    pd.dismiss();
                    saveToken(token, supervisorId, surveyorId);
                    Intent intent = new Intent(this, SelectPhaseActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(this, getResources().getString(R.string.login_failure), Toast.LENGTH_LONG).show();
                }
            }
        } else {
            pd.hide();
            // A non-2xx reply logs its code and message and shows the same failure toast as a
            // denied login.
            Log.e(TAG, "validateUser - code: " + response.code() + " - msg: " + response.message());
            Toast.makeText(this, getResources().getString(R.string.login_failure), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onFailure(Call<LoginResponse> call, Throwable t) {
        pd.hide();
        Toast.makeText(this, getResources().getString(R.string.login_request_failure), Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs on the AsyncTask's worker thread and reads the three text fields there.
     */
    private void parseJSON() {
        final String supervisorMobile = Objects.requireNonNull(editTextSupervisor.getText()).toString();
        final String surveyorMobile = Objects.requireNonNull(editTextSurveyor.getText()).toString();
        // The password is lowercased and then its first letter is uppercased: "sECRET1" becomes
        // "secret1" and then "Secret1". substring(0, 1) needs at least one character, which the
        // 6-character check in onClick ensures.
        String password = Objects.requireNonNull(editTextPassword.getText()).toString().toLowerCase();
        password = password.substring(0, 1).toUpperCase() + password.substring(1);

        // The generator is one field reused for every attempt, and each attempt adds these same
        // three keys to it.
        jsonGenerator.addToMap("supervisor_phone", supervisorMobile);
        jsonGenerator.addToMap("phone", surveyorMobile);
        jsonGenerator.addToMap("password", password);

        ApiService api = RetrofitClientInstance.getRetrofitInstance().create(ApiService.class);
        Call<LoginResponse> call = api.validateUserLogin(jsonGenerator.getPrettyJsonString());
        // enqueue returns at once, so the worker thread ends before the reply, and onResponse or
        // onFailure on this activity gets the result.
        call.enqueue(this);

    }

    @Override
    protected void onDestroy() {
        // Closes the dialog so it does not outlive the activity's window.
        pd.hide();
        pd.dismiss();
        pd.cancel();
        super.onDestroy();
    }

    /**
     * apply writes in the background; PartialRecordFragment later reads the token from the TOKEN
     * key.
     */
    public void saveToken(String token, int supervisorId, int surveyorId) {
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(TOKEN, token);
        editor.putInt(SUPID, supervisorId);
        editor.putInt(SURID, surveyorId);
        editor.apply();
    }

    /**
     * Writes only the supervisor id and leaves the token and surveyor id as they are.
     */
    public void saveSupervisorId(int supervisorId) {
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(SUPID, supervisorId);
        editor.apply();
    }

    public void getToken() {
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        String token = sharedPreferences.getString(TOKEN, "");
        int supervisorId = sharedPreferences.getInt(SUPID, -1);
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
    }

    /**
     * When permission is missing, this toasts, asks again after 1000 ms on the main thread's
     * Handler, and returns false at once, so the click that called it does nothing further.
     */
    private boolean checkLocationPermission() {
        int permissionState = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionState != PackageManager.PERMISSION_GRANTED) {
            // If we don't have permissions yet, we request them.
            Toast.makeText(this, getResources().getString(R.string.location_permission_request), Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestPermission();
                }
            }, 1000);

            return false;
        } else {
            return true;
        }
    }

    /**
     * Moves parseJSON off the main thread; the pre and post steps do nothing, since the reply
     * arrives through the Retrofit callback.
     */
    private class JSONAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... voids) {
            parseJSON();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    @Override
    public void onBackPressed() {
        // Clears the stored login before leaving, so no token or ids remain for later screens.
        deleteToken();
        super.onBackPressed();
    }

    /**
     * clear removes every key in the file, including OfflineActivity's offline flag, and commit
     * writes synchronously before the activity finishes.
     */
    public void deleteToken(){
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();
    }
}
