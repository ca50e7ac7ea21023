/*
 * Fetches a list of records from the server for the area given in the fragment's arguments and
 * shows them in a filterable list. onCreateView shows a blocking progress dialog, and
 * onViewCreated starts GetUrbanRecords, which enqueues the Retrofit call whose callback stores the
 * records and builds the inner adapter. Each edit of the search box rebuilds a filtered subset and
 * hands it to that adapter. Tapping a row either opens SecondPhaseAddRecord with the shared
 * bundle, or, in synchronize mode, submits the held second-phase record linked to the tapped
 * record and then shows the synchronize screen.
 */
package gov.brivavex.covid.census.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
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
import gov.brivavex.covid.census.Utils.NewPhaseAddRecordSingleton;
import gov.brivavex.covid.census.Utils.OperationMode;
import gov.brivavex.covid.census.adapters.SurveyorRecordsListViewAdapter;
import gov.brivavex.covid.census.db.DBManager;
import gov.brivavex.covid.census.model.ListRecordResponse;
import gov.brivavex.covid.census.model.NewPhaseAddRecord;
import gov.brivavex.covid.census.model.UpdatePartialRecordResponse;
import gov.brivavex.covid.census.model.UrbanRecordsRequestBody;
import gov.brivavex.covid.census.network.ApiService;
import gov.brivavex.covid.census.network.RetrofitClientInstance;
import gov.brivavex.covid.census.ui.secondphase.SecondPhaseAddRecord;
import gov.brivavex.covid.census.ui.secondphase.SecondPhaseSynchronizeFragment;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registers itself as the search box's TextWatcher, so only afterTextChanged does work, and every
 * edit re-runs filter against the last loaded records.
 */
public class UrbanRecordsListFragment extends Fragment implements TextWatcher {

    RecyclerView recyclerView;
    ProgressDialog progressDialog;
    /**
     * Holds the fragment arguments: it supplies the district, corporation and ward for the
     * request, and it is also the bundle that row taps add extras to and forward to
     * SecondPhaseAddRecord; it stays null when no arguments were given.
     */
    public Bundle bundle;
    /**
     * The full, unfiltered result of the last successful load; it starts empty, so filtering
     * before a load finds nothing, and it is replaced rather than merged on each success.
     */
    private List<ListRecordResponse.ListRecordResponseData> listRecordResponseData = new ArrayList<>();
    SurveyorRecordsListViewAdapter surveyorRecordsListViewAdapter;
    private Context context;
    View root;
    Spinner regionTypeSpinner;
    ListView list;
    AppCompatEditText searchEditText;
    DBManager dbManager;
    /**
     * Created only in loadDataToRecyclerView, so it is null until the first successful response.
     */
    SecondPhaseUrbanRecordsAdapter secondPhaseUrbanRecordsAdapter;
    /**
     * The title, the region_type handed on and recordsCall are what SemiUrbanRecordsListFragment
     * changes.
     */
    int title = R.string.option_2;
    /**
     * Forwarded as the "region_type" extra when a row opens SecondPhaseAddRecord.
     */
    String regionType = "urban";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        root = inflater.inflate(R.layout.fragment_urban_records_list, container, false);
        searchEditText = root.findViewById(R.id.search_edit_text);
        recyclerView = root.findViewById(R.id.urban_records_recycler);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        if (getArguments() != null) {
            bundle = getArguments();
        }
        // The dialog is shown before any request starts and cannot be cancelled by the user; the
        // load and submit callbacks hide it, and onDestroyView dismisses it.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);
        progressDialog.show();
        searchEditText.addTextChangedListener(this);
        // Kept for the click handlers, dialogs and submit callbacks, which run after onCreateView
        // returns.
        context = getContext();
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        requireActivity().setTitle(getResources().getString(title));
        // The task only enqueues the request off the main thread; Retrofit on Android delivers the
        // callbacks on the main thread, where the list is built.
        new GetUrbanRecords().execute();

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        filter(s.toString());
    }

    /**
     * Every record is tested again on each call. Name and house key match by case-insensitive
     * substring, but the mobile number matches only by prefix, so "98" finds "9812..." and misses
     * "1298...". Empty text matches every record, because contains("") and startsWith("") are both
     * true.
     */
    private void filter(String text) {
        List<ListRecordResponse.ListRecordResponseData> filteredList = new ArrayList<>();

        for (ListRecordResponse.ListRecordResponseData record : listRecordResponseData) {
            if (record.getFamilyHeadName().toLowerCase().contains(text.toLowerCase())
                    || record.getFamilyHeadMobile().startsWith(text.toLowerCase())
                    || record.getUniqueHouseKey().toLowerCase().contains(text.toLowerCase())) {
                filteredList.add(record);
            }
        }
        // The adapter only exists once records have been loaded
        if (secondPhaseUrbanRecordsAdapter != null) {
            secondPhaseUrbanRecordsAdapter.filteredList(filteredList);
        }
    }

    /**
     * Binds one record per row and reacts to taps; its list reference is swapped wholesale by
     * filteredList instead of being edited in place.
     */
    private class SecondPhaseUrbanRecordsAdapter extends RecyclerView.Adapter<SecondPhaseUrbanRecordsAdapter.ViewHolder> {

        private List<ListRecordResponse.ListRecordResponseData> listRecordResponseDataList = null;
        private Context adapterContext;

        public SecondPhaseUrbanRecordsAdapter(List<ListRecordResponse.ListRecordResponseData> listRecordResponseDataList, Context context) {
            this.listRecordResponseDataList = listRecordResponseDataList;
            this.adapterContext = context;
        }

        @NonNull
        @Override
        public SecondPhaseUrbanRecordsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.second_phase_records_recycler_list_item, parent, false);
            return new SecondPhaseUrbanRecordsAdapter.ViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return listRecordResponseDataList.size();
        }

        /**
         * Takes the given list without copying it and redraws all rows, since no finer change
         * notification is computed.
         */
        public void filteredList(List<ListRecordResponse.ListRecordResponseData> filteredList) {
            this.listRecordResponseDataList = filteredList;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(@NonNull SecondPhaseUrbanRecordsAdapter.ViewHolder holder, int position) {
            if (listRecordResponseDataList != null) {
                final ListRecordResponse.ListRecordResponseData data = listRecordResponseDataList.get(position);
                holder.recordIdTV.setText("Record ID: " + data.getId());
                holder.headNameTV.setText("Family Head Name: " + data.getFamilyHeadName());
                holder.headPhoneTV.setText("Family Head Mobile: " + data.getFamilyHeadMobile());
                holder.houseKeyTV.setText("House Key: " + data.getUniqueHouseKey());
                holder.phase2Status.setText("Phase 2 Status: " + data.getPhase2Completed());

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The global operation mode chooses the action: synchronize mode confirms
                        // and then uploads the held record against this row, and otherwise the
                        // entry screen opens for this record.
                        if (OperationMode.getInstance().isSynchronize()) {
                            new AlertDialog.Builder(context)
                                    .setMessage(context.getResources().getString(R.string.map_record_dialog_msg))
                                    .setCancelable(false)
                                    .setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The id and house key are read from the row's record
                                            // captured at bind time, so they identify the tapped
                                            // row even after the list is later filtered.
                                            int recordId = data.getId();
                                            String uniqueHouseKey = data.getUniqueHouseKey();
                                            new SubmitNewPhaseRecordToServer(recordId, uniqueHouseKey).execute();
                                        }
                                    })
                                    .setNegativeButton(context.getResources().getString(R.string.cancel), null)
                                    .show();
                        } else {
                            // These writes go into the fragment's shared bundle, so each tap
                            // overwrites the previous record_id, and the district and ward keys
                            // already in it travel to the next activity as well.
                            bundle.putInt("record_id", data.getId());
                            bundle.putString("region_type", regionType);
                            Intent intent = new Intent(context, SecondPhaseAddRecord.class);
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                        }
                    }
                });
            }

        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView recordIdTV, headNameTV, headPhoneTV, houseKeyTV, phase2Status;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                recordIdTV = itemView.findViewById(R.id.tv_record_id);
                headNameTV = itemView.findViewById(R.id.tv_family_head_name);
                headPhoneTV = itemView.findViewById(R.id.tv_family_head_phone);
                houseKeyTV = itemView.findViewById(R.id.tv_house_key);
                phase2Status = itemView.findViewById(R.id.tv_update_status);
            }
        }
    }

    /**
     * Runs submitNewPhaseRecordToServer off the main thread. That method must therefore post its
     * progress dialog change with runOnUiThread.
     */
    public class SubmitNewPhaseRecordToServer extends AsyncTask {

        int recordId;
        String houseKey;

        public SubmitNewPhaseRecordToServer(int recordId, String houseKey) {
            this.recordId = recordId;
            this.houseKey = houseKey;
        }

        @Override
        protected Object doInBackground(Object[] objects) {

            submitNewPhaseRecordToServer(recordId, houseKey);
            return null;
        }
    }

    public class GetUrbanRecords extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            getUrbanRecords();
            return null;
        }
    }


    /**
     * Reads the saved token, builds the list request through recordsCall, and handles the reply
     * asynchronously. An empty token only raises a toast. Execution continues, so the request is
     * still sent with just the "Token " prefix.
     */
    public void getUrbanRecords() {

        ApiService service = RetrofitClientInstance.getRetrofitInstance().create(ApiService.class);

        String token = getToken();
        if (token.isEmpty()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.corp_fetch_error), Toast.LENGTH_SHORT).show();
                }
            });
        }

        // The Authorization value takes the form "Token <value>", so a saved token "abc" is sent
        // as "Token abc".
        token = "Token " + token;

        Call<ListRecordResponse> call = recordsCall(service, token);
        call.enqueue(new Callback<ListRecordResponse>() {
            @Override
            public void onResponse(Call<ListRecordResponse> call, Response<ListRecordResponse> response) {
                // The dialog is hidden before the isAdded check so that it closes even if the user
                // has left. The check comes first because getResources and requireContext need an
                // attached fragment.
                if (response.isSuccessful()) {
                    progressDialog.hide();
                    if (!isAdded()) {
                        return;
                    }
                    if (response.body() != null) {
                        // Only the status text "Success" counts as success. A missing body, any
                        // other status, an HTTP error or a network failure all show the same
                        // check-internet message.
                        if (response.body().getStatus().equals("Success")) {
                            // Storing the new list first lets later filter calls search the fresh
                            // records; the adapter then shows all of them unfiltered.
                            listRecordResponseData = response.body().getData();
                            loadDataToRecyclerView(listRecordResponseData);

                        } else {
                            showToast(getResources().getString(R.string.check_internet));
                        }
                    } else {
                        showToast(getResources().getString(R.string.check_internet));
                    }
                } else {
                    progressDialog.hide();
                    if (!isAdded()) {
                        return;
                    }
                    showToast(getResources().getString(R.string.check_internet));

                }
            }

            @Override
            public void onFailure(Call<ListRecordResponse> call, Throwable t) {
                progressDialog.hide();
                if (!isAdded()) {
                    return;
                }
                showToast(getResources().getString(R.string.check_internet));

            }
        });

    }

    /**
     * Package-private so that a subclass can swap which endpoint is called while reusing the
     * request body and the response handling.
     */
    Call<ListRecordResponse> recordsCall(ApiService service, String token) {
        return service.getUrbanRecords(token, prepareUrbanRecordsRequestBody());
    }

    /**
     * Returns the empty string when no token was saved, which is the case getUrbanRecords tests
     * for.
     */
    private String getToken() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
        return sharedPreferences.getString("token", "");
    }

    /**
     * Without a bundle the body goes out with no district, corporation or ward set. Missing keys
     * in an existing bundle make getString return null for that field.
     */
    UrbanRecordsRequestBody prepareUrbanRecordsRequestBody() {

        UrbanRecordsRequestBody urbanRecordsRequestBody = new UrbanRecordsRequestBody();
        if (bundle != null) {
            urbanRecordsRequestBody.setDistrict(bundle.getString("district"));
            urbanRecordsRequestBody.setMunicipalCorporation(bundle.getString("corp_corp"));
            urbanRecordsRequestBody.setWard(bundle.getString("corp_ward"));
        }
        return urbanRecordsRequestBody;
    }


    /**
     * requireContext throws IllegalStateException when the fragment is detached, so callers check
     * isAdded or run only while attached.
     */
    public void showToast(final String msg) {
        Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Hide, dismiss and cancel all run on the same dialog so that it is closed before the view
     * goes.
     */
    @Override
    public void onDestroyView() {
        progressDialog.hide();
        progressDialog.dismiss();
        progressDialog.cancel();
        super.onDestroyView();
    }

    /**
     * A new adapter is built on every load and shares the same list object as
     * listRecordResponseData rather than a copy.
     */
    public void loadDataToRecyclerView(List<ListRecordResponse.ListRecordResponseData> records) {
        secondPhaseUrbanRecordsAdapter = new SecondPhaseUrbanRecordsAdapter(records, getContext());
        recyclerView.setAdapter(secondPhaseUrbanRecordsAdapter);
    }


    /**
     * Returns at once when no second-phase record is held in the singleton. Otherwise it stamps
     * that same shared object with the supervisor id, the tapped record's id and house key, and
     * posts it. On success it deletes the offline copy and resets navigation to the synchronize
     * screen.
     */
    public void submitNewPhaseRecordToServer(int recordId, String houseKey) {

        if (NewPhaseAddRecordSingleton.getInstance().getNewPhaseAddRecord() == null) {
            return;
        }
        // This method runs on the SubmitNewPhaseRecordToServer worker thread, so the dialog must
        // be shown through the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.show();
            }
        });
        ApiService newPhaseRecordService = RetrofitClientInstance.getRetrofitInstance().create(ApiService.class);
        String token = getToken();
        token = "Token " + token;
        NewPhaseAddRecord newPhaseAddRecord = NewPhaseAddRecordSingleton.getInstance().getNewPhaseAddRecord();
        newPhaseAddRecord.setSupervisorId(getSupervisorId());
        newPhaseAddRecord.setOldRecordId(recordId);
        newPhaseAddRecord.setUniqueHouseKey(houseKey);
        Call<UpdatePartialRecordResponse> call = newPhaseRecordService.addNewPhaseAddRecord(token, newPhaseAddRecord);

        call.enqueue(new Callback<UpdatePartialRecordResponse>() {
            @Override
            public void onResponse(Call<UpdatePartialRecordResponse> call, Response<UpdatePartialRecordResponse> response) {

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.hide();

                    }
                });

                if (response.isSuccessful()) {
                    if (response.body().getStatus() != null) {
                        if (response.body().getStatus().equals("Success")) {
                            showToast("Updated succesfully");
                            dbManager = new DBManager(requireContext());

                            // The offline row to delete is keyed by "primary_key" from the
                            // fragment's arguments; Bundle.getInt yields 0 when that key is
                            // absent.
                            dbManager.deleteSecondPhaseOfflineRecord(bundle.getInt("primary_key"));
                            SecondPhaseSynchronizeFragment secondPhaseSynchronizeFragment = new SecondPhaseSynchronizeFragment();
                            // Popping with a null name and POP_BACK_STACK_INCLUSIVE clears every
                            // back-stack entry, so the synchronize fragment replaces the content
                            // frame with nothing left to return to.
                            requireActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, secondPhaseSynchronizeFragment).commit();
                        } else {
                            showToast(context.getResources().getString(R.string.check_internet));

                        }
                    } else {
                        showToast(context.getResources().getString(R.string.check_internet));
                    }
                } else {
                    // Non-2xx replies, a null status and any status other than "Success" all end
                    // with the same check-internet toast, and the held record is left in place.
                    showToast(context.getResources().getString(R.string.check_internet));
                }

            }

            @Override
            public void onFailure(Call<UpdatePartialRecordResponse> call, Throwable t) {

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.hide();

                    }
                });
                showToast(context
                        .getResources().getString(R.string.check_internet));
            }
        });

    }


    /**
     * Reads the id from the same "sharedPrefs" store as the token and returns -1 when none was
     * saved, and that value is then sent as the supervisor id.
     */
    public int getSupervisorId() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("supervisorId", -1);
    }

}
