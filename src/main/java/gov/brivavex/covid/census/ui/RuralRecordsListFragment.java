/*
 * Shows a searchable list of rural household records fetched from the server for the area carried
 * in the fragment arguments, and lets the user either open a record for second-phase editing or,
 * in synchronize mode, link a locally stored second-phase record to it. onCreateView builds the
 * views and shows a blocking progress dialog, then onViewCreated starts GetRuralRecords, whose
 * worker thread enqueues a Retrofit call; its callback keeps the full result in
 * listRecordResponseData and installs a fresh adapter. Typing in the search box builds a filtered
 * copy of that stored list for the adapter, leaving the full list intact. Tapping a row checks
 * OperationMode: it either starts SecondPhaseAddRecord with the shared bundle as extras, or posts
 * the record held by NewPhaseAddRecordSingleton, deletes its offline copy and replaces the whole
 * back stack with SecondPhaseSynchronizeFragment.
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
import gov.brivavex.covid.census.db.DBManager;
import gov.brivavex.covid.census.model.ListRecordResponse;
import gov.brivavex.covid.census.model.NewPhaseAddRecord;
import gov.brivavex.covid.census.model.RuralRecordsRequestBody;
import gov.brivavex.covid.census.model.UpdatePartialRecordResponse;
import gov.brivavex.covid.census.network.ApiService;
import gov.brivavex.covid.census.network.RetrofitClientInstance;
import gov.brivavex.covid.census.ui.secondphase.SecondPhaseAddRecord;
import gov.brivavex.covid.census.ui.secondphase.SecondPhaseSynchronizeFragment;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RuralRecordsListFragment extends Fragment implements TextWatcher {


    View root;
    RecyclerView recyclerView;
    SecondPhaseRuralRecordsAdapter secondPhaseRuralRecordsAdapter;
    ProgressDialog progressDialog;
    Context context;
    AppCompatEditText searchEditText;
    /**
     * Full result set from the last successful load; it starts empty so filter has a list to walk,
     * and it is replaced as a whole on each load while the adapter may show only a subset of it.
     */
    private List<ListRecordResponse.ListRecordResponseData> listRecordResponseData = new ArrayList<>();

    /**
     * Fragment arguments holding the area filters and primary_key; it stays null when no arguments
     * were given, and the row click handler writes record_id and region_type into this same
     * instance.
     */
    public Bundle bundle;
    DBManager dbManager;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        root = inflater.inflate(R.layout.fragment_urban_records_list, container, false);

        searchEditText = root.findViewById(R.id.search_edit_text);
        recyclerView = root.findViewById(R.id.urban_records_recycler);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Keeping the arguments lets prepareRuralRecordsRequestBody and the submit callback read
        // them later; without arguments the request body goes out with no area fields.
        if (getArguments() != null) {
            bundle = getArguments();
        }
        // The dialog is shown before the load starts and is hidden only in the network callback;
        // it is not cancelable, so the list cannot be used until the call succeeds or fails.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);
        progressDialog.show();
        searchEditText.addTextChangedListener(this);

        // Captured here for the row dialogs, getSupervisorId and the error toasts in the submit
        // callback, which run after this method returns.
        context = getContext();
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        requireActivity().setTitle(getResources().getString(R.string.option_3));

        // doInBackground only enqueues the Retrofit call, so the result arrives later in the
        // callback rather than when this task finishes.
        new GetRuralRecords().execute();


    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Runs after every edit, deletions included; clearing the box passes "", which every
        // contains and startsWith test matches, so the full list comes back.
        filter(editable.toString());
    }

    private void filter(String keywords) {
        // Nothing to filter until the records have been loaded
        if (secondPhaseRuralRecordsAdapter == null)
            return;
        List<ListRecordResponse.ListRecordResponseData> filteredList = new ArrayList<>();
        for (ListRecordResponse.ListRecordResponseData record : listRecordResponseData) {
            // Name and house key match case-insensitively anywhere in the value, the mobile number
            // only as a prefix: keyword "98" matches mobile "9812345678" but not "1298345678", and
            // keyword "ram" matches name "Sita Ram".
            if (record.getFamilyHeadName().toLowerCase().contains(keywords.toLowerCase()) ||
                    record.getFamilyHeadMobile().startsWith(keywords.toLowerCase())
                    || record.getUniqueHouseKey().toLowerCase().contains(keywords.toLowerCase())) {
                filteredList.add(record);
            }
        }
        // Only the adapter's list is swapped; listRecordResponseData still holds every record, so
        // a later, broader search can bring rows back.
        secondPhaseRuralRecordsAdapter.filteredList(filteredList);
    }

    public void getRuralRecordsFromServer() {


        // This method runs on the AsyncTask worker thread, which is why the empty-token toast is
        // posted to the UI thread; the call below is made either way, with just "Token " as the
        // header when no token is stored.
        ApiService service = RetrofitClientInstance.getRetrofitInstance().create(ApiService.class);
        String token = getToken();
        if (token.isEmpty())
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), getResources().getString(R.string.corp_fetch_error), Toast.LENGTH_SHORT).show();
                }
            });
        Call<ListRecordResponse> listRecordResponseCall = service.getRuralRecords("Token " + token, prepareRuralRecordsRequestBody());
        listRecordResponseCall.enqueue(new Callback<ListRecordResponse>() {
            @Override
            public void onResponse(Call<ListRecordResponse> call, Response<ListRecordResponse> response) {

                // The dialog is hidden before the isAdded check so it goes away even if the
                // fragment was detached meanwhile; once detached, getResources would throw, so the
                // callback stops there.
                progressDialog.hide();
                if (!isAdded()) return;

                if (response.isSuccessful()) {

                    // Success needs both an HTTP 2xx response and a body status of exactly
                    // "Success"; a null body or any other status gives the connectivity toast.
                    if (response.body() != null && response.body().getStatus().equals("Success")) {
                        listRecordResponseData = response.body().getData();
                        loadDataToRecyclerView(listRecordResponseData);

                    } else showToast(getResources().getString(R.string.check_internet));
                } else {
                    showToast(getResources().getString(R.string.check_internet));
                }


            }

            @Override
            public void onFailure(Call<ListRecordResponse> call, Throwable t) {
                progressDialog.hide();
                if (!isAdded()) return;
                showToast(getResources().getString(R.string.check_internet));
            }
        });

    }

    public void loadDataToRecyclerView(List<ListRecordResponse.ListRecordResponseData> data) {
        // A new adapter is built on each load around the given list; text already typed in the
        // search box is not applied to it until the next edit.
        secondPhaseRuralRecordsAdapter = new SecondPhaseRuralRecordsAdapter(data, getContext());
        recyclerView.setAdapter(secondPhaseRuralRecordsAdapter);

    }

    private class SecondPhaseRuralRecordsAdapter extends RecyclerView.Adapter<SecondPhaseRuralRecordsAdapter.ViewHolder> {

        private List<ListRecordResponse.ListRecordResponseData> listRecordResponseDataList;
        private Context adapterContext;

        public SecondPhaseRuralRecordsAdapter(List<ListRecordResponse.ListRecordResponseData> data, Context ctx) {
            this.listRecordResponseDataList = data;
            this.adapterContext = ctx;
        }


        @NonNull
        @Override
        public SecondPhaseRuralRecordsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.second_phase_records_recycler_list_item, parent, false);
            return new SecondPhaseRuralRecordsAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SecondPhaseRuralRecordsAdapter.ViewHolder holder, int position) {

            // position indexes the adapter's current list, which may be a filtered subset, so the
            // record used is the one the row shows.
            ListRecordResponse.ListRecordResponseData data = listRecordResponseDataList.get(position);
            holder.recordIdTV.setText("Record ID: " + data.getId());
            holder.headNameTV.setText("Family Head Name: " + data.getFamilyHeadName());
            holder.headPhoneTV.setText("Family Head Mobile: " + data.getFamilyHeadMobile());
            holder.houseKeyTV.setText("House Key: " + data.getUniqueHouseKey());
            holder.phase2Status.setText("Phase 2 Status: " + data.getPhase2Completed());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // In synchronize mode the user confirms, then the pending local record is
                    // uploaded linked to this server record's id and house key; otherwise the
                    // record opens in the editing activity.
                    if (OperationMode.getInstance().isSynchronize()) {

                        new AlertDialog.Builder(context)
                                .setMessage(context.getResources().getString(R.string.map_record_dialog_msg))
                                .setCancelable(false)
                                .setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {



                                       int recordId = data.getId();
                                       String houseKey =data.getUniqueHouseKey();


                                        // The task runs submitNewPhaseRecordToServer on a worker
                                        // thread, which is why that method posts its dialog
                                        // updates with runOnUiThread.
                                        new SubmitNewPhaseRecordToServer(recordId,houseKey).execute();
                                    }
                                })
                                .setNegativeButton(context.getResources().getString(R.string.cancel), null).show();
                    } else {
                        // The shared bundle is changed in place, so record_id and region_type stay
                        // set for later taps and travel as extras together with the area filters.
                        bundle.putInt("record_id", data.getId());
                        bundle.putString("region_type", "rural");
                        Intent intent = new Intent(context, SecondPhaseAddRecord.class);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            return listRecordResponseDataList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {


            TextView recordIdTV;
            TextView headNameTV;
            TextView headPhoneTV;
            TextView houseKeyTV;
            TextView phase2Status;


            public ViewHolder(@NonNull View itemView) {
                super(itemView);

                recordIdTV = itemView.findViewById(R.id.tv_record_id);
                headNameTV = itemView.findViewById(R.id.tv_family_head_name);
                headPhoneTV = itemView.findViewById(R.id.tv_family_head_phone);
                houseKeyTV = itemView.findViewById(R.id.tv_house_key);
                phase2Status = itemView.findViewById(R.id.tv_update_status);


            }
        }

        /**
         * Replaces the list reference the rows are bound from and redraws every row.
         */
        public void filteredList(List<ListRecordResponse.ListRecordResponseData> filteredList) {
            listRecordResponseDataList = filteredList;
            notifyDataSetChanged();
        }
    }


    public void submitNewPhaseRecordToServer(int recordID, String houseKey) {

        // With no pending record in the singleton there is nothing to send, and the method returns
        // without a dialog or toast.
        if (NewPhaseAddRecordSingleton.getInstance().getNewPhaseAddRecord() == null)
            return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.show();
            }
        });

        ApiService service = RetrofitClientInstance.getRetrofitInstance().create(ApiService.class);
        String token = "Token " + getToken();

        NewPhaseAddRecord newPhaseAddRecord = NewPhaseAddRecordSingleton.getInstance().getNewPhaseAddRecord();


        // The singleton's record is changed in place: supervisor id from shared preferences (-1
        // when never stored) plus the server record id and house key that link it to the clicked
        // row.
        newPhaseAddRecord.setSupervisorId(getSupervisorId());
        newPhaseAddRecord.setOldRecordId(recordID);
        newPhaseAddRecord.setUniqueHouseKey(houseKey);


        Call<UpdatePartialRecordResponse> call = service.addNewPhaseAddRecord(token, newPhaseAddRecord);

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

                    if (response.body().getStatus() != null && response.body().getStatus().equals("Success")) {

                        showToast("Updated succesfully");

                        // The offline copy named by primary_key in the arguments bundle is deleted
                        // only after the server reports success, so a failed upload leaves it for
                        // another try.
                        dbManager = new DBManager(requireContext());

                        dbManager.deleteSecondPhaseOfflineRecord(bundle.getInt("primary_key"));

                        SecondPhaseSynchronizeFragment secondPhaseSynchronizeFragment = new SecondPhaseSynchronizeFragment();

                        // Popping with a null name and POP_BACK_STACK_INCLUSIVE empties the whole
                        // back stack before content_frame gets a fresh synchronize screen, so Back
                        // does not lead back to this list.
                        requireActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, secondPhaseSynchronizeFragment).commit();


                    } else showToast(context.getResources().getString(R.string.check_internet));


                } else showToast(context.getResources().getString(R.string.check_internet));
            }

            @Override
            public void onFailure(Call<UpdatePartialRecordResponse> call, Throwable t) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.hide();

                    }
                });
                showToast(context.getResources().getString(R.string.check_internet));

            }
        });


    }

    /**
     * Overrides only doInBackground and returns null; all UI updates happen in the Retrofit
     * callback instead.
     */
    public class GetRuralRecords extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            getRuralRecordsFromServer();
            return null;
        }
    }

    /**
     * Carries the clicked row's record id and house key from the dialog's click handler to the
     * worker thread.
     */
    public class SubmitNewPhaseRecordToServer extends AsyncTask {

      int recordId;
      String houseKey;

        public SubmitNewPhaseRecordToServer(int record_id,String houseKey ){

            this.recordId=record_id;
            this.houseKey=houseKey;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            submitNewPhaseRecordToServer(recordId,houseKey);
            return null;
        }
    }

    /**
     * Returns -1 when no supervisor id has been stored under "supervisorId".
     */
    public int getSupervisorId() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("supervisorId", -1);
    }

    public void showToast(String msg) {
        Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns an empty string when no token is stored, which getRuralRecordsFromServer tests for.
     */
    private String getToken() {

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE);
        return sharedPreferences.getString("token", "");
    }

    /**
     * Copies district, taluka, PHC, sub-center and village from the arguments; a key absent from
     * the bundle leaves that field null, and a null bundle gives an empty request body.
     */
    public RuralRecordsRequestBody prepareRuralRecordsRequestBody() {

        RuralRecordsRequestBody ruralRecordsRequestBody = new RuralRecordsRequestBody();

        if (bundle != null) {
            ruralRecordsRequestBody.setDistrict(bundle.getString("district"));
            ruralRecordsRequestBody.setTaluka(bundle.getString("rural_taluka"));
            ruralRecordsRequestBody.setPhc(bundle.getString("rural_PHC"));
            ruralRecordsRequestBody.setSc(bundle.getString("rural_sub_center"));
            ruralRecordsRequestBody.setVillage(bundle.getString("rural_village"));
        }
        return ruralRecordsRequestBody;
    }


}
