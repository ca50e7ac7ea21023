/*
 * Lists families whose records are partial, fetched from the server, and opens a chosen family for
 * more entry. onCreateView shows a progress dialog that cannot be cancelled, and onViewCreated
 * starts an AsyncTask whose background step reads the saved token and enqueues a Retrofit request.
 * The callback hides the dialog and, if the fragment is still attached and the status is
 * "Success", builds the list rows and a lookup map keyed by family head id. Tapping a row opens
 * PartialRecordFragmentThree with that family's head id and remaining count as arguments, and
 * onDestroyView closes the dialog.
 */
package gov.brivavex.covid.census.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import gov.brivavex.covid.census.R;
import gov.brivavex.covid.census.db.DBManager;
import gov.brivavex.covid.census.model.PartialRecordFamilyDataReponse;
import gov.brivavex.covid.census.model.PartialRecordResponse;
import gov.brivavex.covid.census.network.ApiService;
import gov.brivavex.covid.census.network.RetrofitClientInstance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PartialRecordFragment extends Fragment {

    View root;
    DBManager dbManager;
    Cursor cursor;
    String uniqueKey;
    ListView list;
    ProgressDialog progressDialog;
    private static final String TAG = PartialRecordFragment.class.getSimpleName();
    /**
     * Holds the last list loadDataInList received from the server.
     */
    private List<PartialRecordFamilyDataReponse> partialRecordsFamilyResponse;
    ArrayList<String> arrayList;
    private ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_partial_record, container, false);
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);
        // Shown before the request starts; only the callbacks or onDestroyView close it.
        progressDialog.show();
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        requireActivity().setTitle(getResources().getString(R.string.menu_5));
        // Started after the view exists because loadDataInList looks the list up in root.
        new PartialRecordAsyncTask().execute();
    }

    /**
     * doInBackground only enqueues the call, so the task ends before the reply arrives; the result
     * comes through the Retrofit callback, not onPostExecute.
     */
    private class PartialRecordAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... voids) {
            getAllPartialRecords();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    private void getAllPartialRecords(){
        ApiService api = RetrofitClientInstance.getRetrofitInstance().create(ApiService.class);
        String token = getToken();

        // getToken returns "" when login never stored a token. The request is still sent in that
        // case. This runs on the task's worker thread, so the toast is shown on the main thread.
        if(token.isEmpty())
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), getResources().getString(R.string.corp_fetch_error), Toast.LENGTH_SHORT).show();
                }
            });

        // The value passed is "Token " followed by the saved token, or just "Token " when none is
        // stored.
        Call<PartialRecordResponse> call = api.getPartialRecord(
                "Token " + token
        );
        call.enqueue(new Callback<PartialRecordResponse>() {
            @Override
            public void onResponse(Call<PartialRecordResponse> call, Response<PartialRecordResponse> response) {
                // The dialog is hidden before the attachment check so it closes even when the user
                // has already left.
                progressDialog.hide();
                // The fragment may be detached by the time the reply arrives, and getResources or
                // requireContext would throw then.
                if (!isAdded()) return;
                if(response.isSuccessful()){
                    if(response.body() != null){
                            Log.d(TAG,response.body().getMessage());
                            // A status other than "Success", or a null body, leaves the list
                            // empty, with only the message logged.
                            if(response.body().getStatus().equals("Success")){
                                loadDataInList(response.body().getData());
                            }
                    }
                }
                else{
                    Log.e(TAG, "SaveData - code: " + response.code() + " - msg: " + response.message());
                    Toast.makeText(requireContext(), getResources().getString(R.string.corp_fetch_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<PartialRecordResponse> call, Throwable t) {
                progressDialog.hide();
                if (!isAdded()) return;
                Log.e(TAG, "Failed to fetch data from server " + t.getMessage());
                Toast.makeText(requireContext(), getResources().getString(R.string.corp_fetch_error), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Each family becomes one row map with the four keys below. Its head id as text also keys
     * partialRecordHM, so two families with the same head id show two rows but both open the later
     * family.
     */
    private void loadDataInList(List<PartialRecordFamilyDataReponse> response){
        partialRecordsFamilyResponse = response;
        List<HashMap<String, String>> familyMemberDetails = new ArrayList<>();
        final HashMap<String, PartialRecordFamilyDataReponse> partialRecordHM = new HashMap<>();
        HashMap<String, String> partialRecord;
        for(PartialRecordFamilyDataReponse familyData : response ){
            partialRecord = new HashMap<>();
            partialRecord.put("family_head_id", String.valueOf(familyData.getFamilyHeadId()));
            partialRecord.put("family_head_name", "Family Head Name: " + familyData.getFamilyHeadName());
            partialRecord.put("family_head_mobile","Family Head Mobile: " + familyData.getFamilyHeadMobile());
            partialRecord.put("remaining_members", "Remaining Members: " + String.valueOf(familyData.getRemainingMembers()));
            familyMemberDetails.add(partialRecord);
            partialRecordHM.put(String.valueOf(familyData.getFamilyHeadId()), familyData);
        }
        // Bound by position: from[0] goes to to[0], so family_head_id fills R.id.txt and
        // remaining_members fills R.id.totalFamilyMember.
        String[] from   = {"family_head_id", "family_head_name", "family_head_mobile","remaining_members"};
        int[] to        = {R.id.txt, R.id.cur, R.id.noFamilyMember, R.id.totalFamilyMember};

        // Checked again because this runs from the callback after the network delay.
        if(getActivity() == null || !isAdded())
            return;
        final SimpleAdapter adapter = new SimpleAdapter(requireActivity().getBaseContext(),familyMemberDetails,R.layout.listview_layout,from,to);
        list  = root.findViewById(R.id.list_view_partial_record);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter returns the same row map built above for that position, and its head
                // id text finds the full record.
                HashMap<String, String> map = (HashMap<String, String>)adapter.getItem(position);
                String familyHeadId = map.get("family_head_id");
                PartialRecordFamilyDataReponse partialRecord = partialRecordHM.get(familyHeadId);
                Fragment fragment = new PartialRecordFragmentThree();
                FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                Bundle bundle = new Bundle();
                bundle.putInt("family_head_id",partialRecord.getFamilyHeadId());
                // A partial family opens with 0 members counted as entered and the server's
                // remaining count.
                bundle.putInt("total_family_members_entered",0);
                bundle.putInt("total_family_members_remaining",partialRecord.getRemainingMembers());
                fragment.setArguments(bundle);
                // Tagged and put on the back stack so back returns here; the list view is then
                // built again and the data is fetched again.
                fragmentManager.beginTransaction()
                        .replace(R.id.content_frame, fragment, TAG)
                        .addToBackStack(TAG)
                        .commit();
            }
        });

    }

    /**
     * Returns "" when login never stored a token; getActivity must be non-null, even though this
     * is called from the worker thread.
     */
    private String getToken() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(LoginActivity.SHARED_PREFS, Context.MODE_PRIVATE);
        return sharedPreferences.getString(LoginActivity.TOKEN, "");
    }

    /**
     * Returns -1 when no surveyor id was saved.
     */
    public int getSurveyorId() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(LoginActivity.SHARED_PREFS, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(LoginActivity.SURID, -1);
    }

    @Override
    public void onDestroyView() {
        // Closes the dialog with the view so it does not outlive the fragment's window.
        progressDialog.hide();
        progressDialog.dismiss();
        progressDialog.cancel();
        super.onDestroyView();
    }
}
