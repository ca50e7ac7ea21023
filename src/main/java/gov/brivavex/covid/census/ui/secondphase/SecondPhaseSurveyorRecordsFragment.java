/*
 * Shows the surveyor's second-phase records from the server in a searchable list, and opens an
 * edit form for the record the user taps. onCreateView builds the list and shows a progress dialog
 * that cannot be cancelled. onViewCreated starts a background task that enqueues the Retrofit
 * call. The callback hides the dialog, stores the records, builds the adapter and puts the record
 * count in the title. Each edit of the search box filters the stored records and hands the matches
 * to the adapter, so typing before the response arrives changes nothing on screen.
 */
package gov.brivavex.covid.census.ui.secondphase;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gov.brivavex.covid.census.R;
import gov.brivavex.covid.census.model.AllNewPhaseRecordResponse;
import gov.brivavex.covid.census.network.ApiService;
import gov.brivavex.covid.census.network.RetrofitClientInstance;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SecondPhaseSurveyorRecordsFragment extends Fragment implements TextWatcher {

    private static final String TAG = SecondPhaseSurveyorRecordsFragment.class.getSimpleName();
    /**
     * Full record list from the last successful response. filter always reads from this list,
     * never from the adapter's filtered copy, so deleting characters widens the results again.
     */
    private List<AllNewPhaseRecordResponse.AllNewPhaseRecordData> allNewPhaseRecordData = new ArrayList<>();
    RecyclerView recyclerView;
    AppCompatEditText searchEditText;

    View view;
    /**
     * Null until the first successful response, which is why filter checks it before use.
     */
    SecondPhaseSurveyorRecordsAdapter secondPhaseSurveyorRecordsAdapter;
    /**
     * Shown in onCreateView, hidden by either Retrofit callback, and dismissed in onDestroyView.
     */
    ProgressDialog progressDialog;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_second_phase_surveyor_records, container, false);
        searchEditText = view.findViewById(R.id.search_edit_text);

        this.recyclerView = view.findViewById(R.id.surveyor_records_recycler);
        // Row changes do not alter the RecyclerView's own size, so it can skip re-measuring
        // itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        //Initialize the ProgressDialog
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getResources().getString(R.string.loading));
        // Not cancelable, so the dialog stays up until a callback hides it or the view is
        // destroyed.
        progressDialog.setCancelable(false);

        // Loading  data
        progressDialog.show();

        // The fragment is its own TextWatcher, and only afterTextChanged does any work.
        searchEditText.addTextChangedListener(this);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This title only holds until a successful load replaces it with the record count.
        requireActivity().setTitle(getResources().getString(R.string.menu_11));

        // The task only enqueues the request. Retrofit runs it on its own thread and delivers the
        // callbacks on the main thread.
        new GetAllNewPhaseRecordFromServer().execute();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each edit filters again on the whole current text, not just the changed characters.
        filter(s.toString());
    }

    /**
     * Builds a new list of matches. A record matches when its head name or house key contains the
     * text, ignoring case, or when its mobile starts with the text. For example, "ab" matches the
     * name "Rabia" and the key "AB-12", and "98" matches the mobile "98765" but not "19876".
     */
    private void filter(String text) {
        List<AllNewPhaseRecordResponse.AllNewPhaseRecordData> filteredList = new ArrayList<>();

        for (AllNewPhaseRecordResponse.AllNewPhaseRecordData newPhaseRecord : allNewPhaseRecordData) {
            // The mobile check is a prefix test: only the typed text is lowercased, and the mobile
            // is compared as stored.
            if (newPhaseRecord.getFamilyHeadName().toLowerCase().contains(text.toLowerCase()) ||
                    newPhaseRecord.getFamilyHeadMobile().startsWith(text.toLowerCase()) ||
                    newPhaseRecord.getUniqueHouseKey().toLowerCase().contains(text.toLowerCase())) {
                filteredList.add(newPhaseRecord);
            }
        }
        // the adapter only exists once the records have been loaded
        if (secondPhaseSurveyorRecordsAdapter != null) {
            // The adapter switches to the filtered list; the full list in allNewPhaseRecordData is
            // left untouched.
            secondPhaseSurveyorRecordsAdapter.filteredList(filteredList);
        }
    }

    /**
     * Called from the AsyncTask's doInBackground, so it runs off the main thread. It reads the
     * saved token and sends the authenticated request asynchronously.
     */
    public void getAllNewPhaseRecordFromServer() {

        // Initialize API client
        ApiService apiService = RetrofitClientInstance.getRetrofitInstance().create(ApiService.class);

        String token = getToken();
        if (token.isEmpty()) {
            // Posted to the main thread because this method runs on the task's worker thread,
            // where a Toast cannot be shown directly.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The fragment may have left by the time this runs.
                    if (isAdded()) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.corp_fetch_error), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        // The header value is "Token " followed by the saved value; for example, a token "x1"
        // gives "Token x1".
        Call<AllNewPhaseRecordResponse> call = apiService.getAllNewPhaseRecord("Token " + token);

        call.enqueue(new Callback<AllNewPhaseRecordResponse>() {
            @Override
            public void onResponse(Call<AllNewPhaseRecordResponse> call, Response<AllNewPhaseRecordResponse> response) {

                // The dialog is hidden before the isAdded check, so it does not stay on screen
                // after the fragment has left.
                progressDialog.hide();
                // Once the fragment is detached, getResources and requireActivity would throw, so
                // the callback stops here.
                if (!isAdded()) {
                    return;
                }

                if (response.isSuccessful()) {
                    // Counts as success only when the HTTP status is successful and the body's
                    // status equals "Success" exactly. Any other status, or an empty body, shows
                    // the same message as a network failure.
                    if (response.body() != null && response.body().getStatus().equals("Success")) {

                        // Set the Record Data
                        allNewPhaseRecordData = response.body().getData();
                        // load the record data in the RecyclerView
                        loadDataInRecyclerView(allNewPhaseRecordData);
                        // change the actionbar title with total record from server
                        try{
                            // For 42 records the title becomes the total_record_count string
                            // followed by ": 42". The try block catches the exception
                            // requireActivity throws when there is no activity.
                            requireActivity().setTitle(getResources().getString(R.string.total_record_count) + ": " + allNewPhaseRecordData.size());
                        }catch (Exception e){
                            Log.e(TAG, e.getLocalizedMessage());
                        }

                    } else {
                        showToast(getResources().getString(R.string.check_internet));
                    }
                } else {
                    showToast(getResources().getString(R.string.check_internet));
                }
            }

            @Override
            public void onFailure(Call<AllNewPhaseRecordResponse> call, Throwable t) {
                // Reached on a network error or when the request or the response cannot be
                // processed.
                progressDialog.hide();
                if (!isAdded()) {
                    return;
                }
                showToast(getResources().getString(R.string.check_internet));
            }
        });
    }

    /**
     * Pops every back stack entry, counted once before the loop, then shows the given list through
     * a fresh adapter. The adapter keeps a reference to the same list object rather than a copy.
     */
    public void loadDataInRecyclerView(List<AllNewPhaseRecordResponse.AllNewPhaseRecordData> newPhaseRecords) {

        int backStackEntryCount = requireActivity().getSupportFragmentManager().getBackStackEntryCount();

        if (backStackEntryCount > 0) {
            for (int i = 0; i < backStackEntryCount; i++) {
                requireActivity().getSupportFragmentManager().popBackStackImmediate();
            }
        }

        // Each load replaces any earlier adapter; filter then works with the newest one.
        secondPhaseSurveyorRecordsAdapter = new SecondPhaseSurveyorRecordsAdapter(newPhaseRecords, getContext());
        recyclerView.setAdapter(secondPhaseSurveyorRecordsAdapter);
    }

    /**
     * Reads "token" from the private "sharedPrefs" store, and returns an empty string when none is
     * saved.
     */
    private String getToken() {
        SharedPreferences prefs = getActivity().getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
        return prefs.getString("token", "");
    }

    public void showToast(String s) {
        // requireContext throws when the fragment is detached, so the callbacks check isAdded
        // before calling this.
        Toast.makeText(requireContext(), s, Toast.LENGTH_SHORT).show();
    }

    /**
     * Binds records to rows. The list it shows can be swapped by filteredList, so positions refer
     * to the currently shown list.
     */
    private class SecondPhaseSurveyorRecordsAdapter extends RecyclerView.Adapter<SecondPhaseSurveyorRecordsAdapter.ViewHolder> {

        private List<AllNewPhaseRecordResponse.AllNewPhaseRecordData> allNewPhaseRecordDataList;
        private Context context;

        public SecondPhaseSurveyorRecordsAdapter(List<AllNewPhaseRecordResponse.AllNewPhaseRecordData> allNewPhaseRecordDataList, Context context) {
            this.allNewPhaseRecordDataList = allNewPhaseRecordDataList;
            this.context = context;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.second_phase_records_recycler_list_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            if (allNewPhaseRecordDataList != null) {
                AllNewPhaseRecordResponse.AllNewPhaseRecordData data = allNewPhaseRecordDataList.get(position);

                holder.recordIdTV.setText("Record ID: " + data.getId());
                holder.headNameTV.setText("Family Head Name: " + data.getFamilyHeadName());
                holder.headPhoneTV.setText("Family Head Mobile: " + data.getFamilyHeadMobile());
                holder.houseKeyTV.setText("House Key: " + data.getUniqueHouseKey());
                // The update count is shown as it comes from the server.
                holder.updateCount.setText("Update Count: "+data.getUpdateCount());

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The update count is parsed as an integer, and 3 or more blocks editing:
                        // "3" shows the toast, "2" opens the form. A non-numeric value makes
                        // Integer.valueOf throw NumberFormatException.
                        if(Integer.valueOf(data.getUpdateCount())>=3){
                            // check for max update
                                showToast(getResources().getString(R.string.maximum_updates_reached));
                            return;
                        }

                        Fragment fragment = new SecondPhaseSurveyorRecordFormTwoFragment();

                        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();

                        Bundle args = new Bundle();
                        // The form receives the record's server id under the "record_id" key.
                        args.putInt("record_id", data.getId());
                        fragment.setArguments(args);

                        // The form is added to the back stack, so Back returns here. This
                        // fragment's view is then created again, which fetches the records anew.
                        fragmentManager.beginTransaction()
                                .replace(R.id.content_frame, fragment, TAG)
                                .addToBackStack(TAG)
                                .commit();
                    }
                });

            }

        }

        @Override
        public int getItemCount() {
            // Counts whichever list is currently shown, filtered or full.
            return allNewPhaseRecordDataList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView recordIdTV, headNameTV, headPhoneTV, houseKeyTV,updateCount;

            public ViewHolder(View itemView) {
                super(itemView);
                recordIdTV = itemView.findViewById(R.id.tv_record_id);
                headNameTV = itemView.findViewById(R.id.tv_family_head_name);
                headPhoneTV = itemView.findViewById(R.id.tv_family_head_phone);
                houseKeyTV = itemView.findViewById(R.id.tv_house_key);
                updateCount = itemView.findViewById(R.id.tv_update_status);
            }
        }

        /**
         * Swaps in the given list and redraws every row.
         */
        public void filteredList(List<AllNewPhaseRecordResponse.AllNewPhaseRecordData> allNewPhaseRecordDataList) {
            this.allNewPhaseRecordDataList = allNewPhaseRecordDataList;
            notifyDataSetChanged();
        }
    }

    /**
     * Raw-typed task whose only work is enqueuing the request. The response is handled by the
     * Retrofit callbacks, not by this task.
     */
    public class GetAllNewPhaseRecordFromServer extends AsyncTask {

        public GetAllNewPhaseRecordFromServer() {
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            getAllNewPhaseRecordFromServer();
            return null;
        }
    }

    @Override
    public void onDestroyView() {
        // Closes the dialog before the view is torn down, so its window does not outlive the
        // fragment's view.
        progressDialog.hide();
        progressDialog.cancel();
        progressDialog.dismiss();
        super.onDestroyView();
    }
}
