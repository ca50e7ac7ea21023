/*
 * Fetches the user's record counts from the server and shows four of them. onViewCreated sets the
 * title, shows a progress dialog and starts an AsyncTask whose background step only enqueues a
 * Retrofit call with the saved token. The callback closes the dialog, stops if the fragment is no
 * longer added, and fills the views from the first DashboardData entry. onDestroyView also closes
 * the dialog in case the call has not returned.
 */
package gov.brivavex.covid.census.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import gov.brivavex.covid.census.R;
import gov.brivavex.covid.census.model.DashboardData;
import gov.brivavex.covid.census.model.DashboardResponse;
import gov.brivavex.covid.census.network.ApiService;
import gov.brivavex.covid.census.network.RetrofitClientInstance;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DashBoardFragment extends Fragment {
    private static final String TAG = DashBoardFragment.class.getSimpleName();

    private TextView totalRecords, totalCoMorbids, sariIlliStatus, covidMorbid;
    private TextView totalMale, totalFemale, young, old, mid;

    /**
     * Created in onViewCreated; the callbacks and onDestroyView use it, so it must exist before
     * either runs.
     */
    ProgressDialog pd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        totalRecords = view.findViewById(R.id.total_records);
        totalCoMorbids = view.findViewById(R.id.total_co_morbids);
        sariIlliStatus = view.findViewById(R.id.symptoms_1);
        covidMorbid = view.findViewById(R.id.symptoms_2);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        requireActivity().setTitle(requireActivity().getResources().getString(R.string.dashboard_title));

        pd= new ProgressDialog(getActivity());
        pd.setMessage(getResources().getString(R.string.loading));
        // Shown before the call starts and closed in either callback or in onDestroyView,
        // whichever comes first.
        pd.show();

        new DashboardAsyncTask().execute();
    }

    private class DashboardAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... voids) {
            getUserAllRecords();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    private void getUserAllRecords() {

        ApiService apiService = RetrofitClientInstance
                .getRetrofitInstance().create(ApiService.class);

        Call<DashboardResponse> call = apiService.getUserAllRecords
                (
                    "Token " + getToken());

        call.enqueue(new Callback<DashboardResponse>() {
            @Override
            public void onResponse(Call<DashboardResponse> call, final Response<DashboardResponse> response) {
                // The dialog is closed before the isAdded check so it does not stay up after the
                // fragment has left.
                pd.hide();
                pd.cancel();
                pd.dismiss();
                // A detached fragment cannot use getResources or requireContext, so the reply is
                // dropped.
                if (!isAdded()) return;
                if (response.isSuccessful()) {
                    if(response.body() != null && !response.body().getData().isEmpty()) {
                        // Only the first entry of the data collection is shown. An empty
                        // collection leaves the counts blank.
                        DashboardData data = response.body().getData().iterator().next();
                        populateDashboardData(data);
                    }
                }
                else {
                    // An HTTP error only logs its code and message; the views keep their layout
                    // text.
                    Log.e(TAG, "getUserAllRecords - code: " + response.code() + " - msg: " + response.message());
                }
            }

            @Override
            public void onFailure(Call<DashboardResponse> call, Throwable t) {
                pd.hide();
                pd.cancel();
                pd.dismiss();
                if (!isAdded()) return;
                Log.e(TAG, "Failed to fetch districts " + t.getMessage());
                // A network failure is logged and reported with a short toast; the counts stay
                // unfilled.
                Toast.makeText(requireContext(), getResources().getString(R.string.corp_fetch_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private String getToken() {
        SharedPreferences sharedPreferences = getActivity()
                .getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
        return sharedPreferences.getString("token", "");
    }

    /**
     * The same format string is used for all four values, each put into its own view, e.g.
     * getTotalPeople goes to totalCoMorbids.
     */
    private void populateDashboardData(DashboardData dashboardData) {

        totalRecords.setText(getResources().getString(R.string.dashboard_total_houses_number,
                dashboardData.getTotalHousesDone()));
        totalCoMorbids.setText(getResources().getString(R.string.dashboard_total_houses_number,
                dashboardData.getTotalPeople()));
        sariIlliStatus.setText(getResources().getString(R.string.dashboard_total_houses_number, dashboardData.getSariIlliStatus()));
        covidMorbid.setText(getResources().getString(R.string.dashboard_total_houses_number, dashboardData.getCovidMorbid()));

    }

    @Override
    public void onDestroyView() {
        // Closes the dialog when the view goes away before the call returns, since the callbacks
        // close it only when they run.
        pd.hide();
        pd.cancel();
        pd.dismiss();
        super.onDestroyView();
    }
}
