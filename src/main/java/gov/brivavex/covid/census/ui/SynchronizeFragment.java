/*
 * Lists the survey records stored through DBManager and uploads one to the server when the user
 * taps it. onCreateView reads every stored row into display maps for the ListView, plus a map from
 * record id to the decoded family member list. The click listener rebuilds an AddRecord from the
 * row, normalizes each member, then starts HomeKeyAsyncTask when the row has no house key or
 * SubmitToServeAsyncTask when it has one. The first route goes through getRecentCount to build a
 * key and then uploads; uploadDataToServer posts the record and, on success, deletes the local row
 * and reloads this screen. Supervisor id, surveyor id and token are read from the "sharedPrefs"
 * preferences, and the shared progressDialog is shown before the chain starts and hidden on each
 * branch that ends it.
 */
package gov.brivavex.covid.census.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import gov.brivavex.covid.census.R;
import gov.brivavex.covid.census.db.DBManager;
import gov.brivavex.covid.census.model.AddRecord;
import gov.brivavex.covid.census.model.AddRecordResponse;
import gov.brivavex.covid.census.model.FamilyMember;
import gov.brivavex.covid.census.model.RecentCountResponse;
import gov.brivavex.covid.census.network.ApiService;
import gov.brivavex.covid.census.network.RetrofitClientInstance;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SynchronizeFragment extends Fragment {
    private static final String TAG = SynchronizeFragment.class.getSimpleName();
    /**
     * Set only by getRecentCount, holding the last house key it built in the form
     * supervisor/surveyor/count.
     */
    String uniqueKey;
    ProgressDialog progressDialog;
    /**
     * Holds the ViewData rows only while onCreateView builds the list; it is closed right after
     * the loop.
     */
    Cursor cursor;
    /**
     * Created in onCreateView and replaced by a new instance in the upload success callback before
     * the row is deleted.
     */
    DBManager dbManager;
    ArrayList<String> arrayList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not cancelable, so the user cannot dismiss it while a request chain is still running.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);
        List<HashMap<String, String>> dbDataLst = new ArrayList<>();
        // Final so the click listener can read it; keys are the same id strings stored under
        // "one", which lets a tapped row find its member list.
        final HashMap<String, Object> recordFamilyMembersMap = new HashMap<>();
        dbManager = new DBManager(requireContext());
        cursor = dbManager.ViewData();
        // Each row becomes one list entry whose keys "one" to "five" are id, head name, district,
        // member total and house key.
        while (cursor.moveToNext()) {
            HashMap<String, String> dbDataMap = new HashMap<>();
            // Column 0 is taken as the record id and kept as text; the click handler parses it
            // back to an int for getData and deleteSingleRecord.
            dbDataMap.put("one", String.valueOf(cursor.getInt(0)));
            dbDataMap.put("two", getResources().getString(R.string.form_2_option_1) + ": " +
                    cursor.getString(cursor.getColumnIndex("family_head_name")));
            dbDataMap.put("three", getResources().getString(R.string.form_1_option_3_dropdown_1) + ": " +
                    cursor.getString(cursor.getColumnIndex("district")));
            dbDataMap.put("four", getResources().getString(R.string.form_2_option_7) + ": " +
                    cursor.getString(cursor.getColumnIndex("total_family_members")));
            // String.valueOf turns a null column into the text "null", which is why the click
            // handler also compares this value with "null".
            dbDataMap.put("five", String.valueOf(cursor.getString(cursor.getColumnIndex("unique_house_key"))));
            byte[] familyMembersBytes = cursor.getBlob(cursor.getColumnIndex("family_members"));
            // The blob holds the members as JSON text, decoded here with the platform default
            // charset before Gson reads it.
            String familyMembersJson = new String(familyMembersBytes);
            Gson gson = new Gson();
            Type collectionType = new TypeToken<ArrayList<FamilyMember>>(){}.getType();
            ArrayList<FamilyMember> familyMembers = gson.fromJson(familyMembersJson, collectionType);
            recordFamilyMembersMap.put(String.valueOf(cursor.getInt(0)), familyMembers);
            dbDataLst.add(dbDataMap);
        }
        cursor.close();
        // "five" is left out of the mapping, so the house key is never shown and only steers the
        // choice of task on click.
        String[] from = {"one","two", "three","four"};
        // Ids of views in listview_layout
        int[] to = { R.id.txt, R.id.cur, R.id.noFamilyMember, R.id.totalFamilyMember};
        View v = inflater.inflate(R.layout.fragment_synchronize, container, false);

        listView = v.findViewById(R.id.listView1);
        // A one-element array gives the anonymous listener a final reference through which it
        // reads the adapter.
        final SimpleAdapter[] adapter = {new SimpleAdapter(getActivity().getBaseContext(), dbDataLst, R.layout.listview_layout, from, to)};
        // Setting the adapter to the listView
        listView.setAdapter(adapter[0]);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, String> dbDataMap = (HashMap<String, String>) adapter[0].getItem(position);
                String recordId = dbDataMap.get("one");
                // Queries the row again by id because the display map holds only formatted text
                // for four columns.
                Cursor c = dbManager.getData(Integer.parseInt(recordId));
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    if (getSupervisorId() != -1) {
                        if (isInternetAvailable()) {
                            AddRecord addRecord = new AddRecord();
                            addRecord.setDistrict(c.getString(c.getColumnIndex("district")));
                            addRecord.setRegionType(c.getString(c.getColumnIndex("region_type")));
                            addRecord.setFamilyHeadName(c.getString(c.getColumnIndex("family_head_name")));
                            addRecord.setFamilyHeadMobile(c.getString(c.getColumnIndex("family_head_mobile")));
                            addRecord.setMunicipalCorporation(c.getString(c.getColumnIndex("municipal_corporation")));
                            addRecord.setWard(c.getString(c.getColumnIndex("ward")));
                            addRecord.setOtherPlace(c.getString(c.getColumnIndex("other_place")));
                            addRecord.setMunicipalCouncil(c.getString(c.getColumnIndex("municipal_council")));
                            addRecord.setTaluka(c.getString(c.getColumnIndex("taluka")));
                            addRecord.setPhc(c.getString(c.getColumnIndex("phc")));
                            addRecord.setSc(c.getString(c.getColumnIndex("sc")));
                            addRecord.setVillage(c.getString(c.getColumnIndex("village")));
                            addRecord.setUniqueHouseKey(c.getString(c.getColumnIndex("unique_house_key")));
                            // Coordinates are stored as text; Double.valueOf throws
                            // NumberFormatException if the column is not numeric.
                            addRecord.setLocationLatitude(Double.valueOf(c.getString(c.getColumnIndex("location_latitude"))));
                            addRecord.setLocationLongitude(Double.valueOf(c.getString(c.getColumnIndex("location_longitude"))));
                            addRecord.setSurveyDatetime(c.getString(c.getColumnIndex("survey_datetime")));
                            addRecord.setTotalFamilyMembers(c.getString(c.getColumnIndex("total_family_members")));

                            // These are the same objects held in the map, so the edits below stay
                            // in place for later taps on this screen.
                            ArrayList<FamilyMember> familyMembersList = (ArrayList<FamilyMember>) recordFamilyMembersMap.get(recordId);
                            for (FamilyMember familyMember : familyMembersList) {
                                // An action already set is kept; otherwise it comes from the
                                // report status.
                                if (familyMember.getSurveryerAction() == null){
                                    // A status of "False" gives "NA"; otherwise the text after the
                                    // first "@" becomes the action, so "True@Refer" gives "Refer"
                                    // and "a@b@c" gives "b@c" because of the split limit of 2,
                                    // while a status without "@" gives "NA".
                                    if (familyMember.getTemperatureSpo2ReportStatus().equals("False")) {
                                        familyMember.setSurveryerAction("NA");
                                    } else {
                                        String[] temperatureSpo2ReportStatus = familyMember.getTemperatureSpo2ReportStatus().split("@", 2);
                                        if (temperatureSpo2ReportStatus.length > 1) {
                                            familyMember.setSurveryerAction(temperatureSpo2ReportStatus[1]);
                                        } else {
                                            familyMember.setSurveryerAction("NA");
                                        }
                                    }
                                }
                                // A blank or unparseable discharge date is replaced by
                                // "2000-01-01", so the request always carries a value in
                                // yyyy-MM-dd form.
                                if (familyMember.getDischargeDate().trim().equals("")) {
                                    familyMember.setDischargeDate("2000-01-01");
                                } else {
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                    try {
                                        // parse only needs a date at the start of the text, so a
                                        // value such as "2021-05-03 extra" passes and is sent
                                        // unchanged.
                                        simpleDateFormat.parse(familyMember.getDischargeDate());
                                    } catch (ParseException e) {
                                        familyMember.setDischargeDate("2000-01-01");
                                    }
                                }
                            }
                            // Sets the same list that was just normalized, since both come from
                            // the same map entry.
                            addRecord.setFamilyMembers((List<FamilyMember>) recordFamilyMembersMap.get(recordId));
                            addRecord.setSupervisorId(getSupervisorId());
                            // For a total of 5 with 3 members listed the remainder is 2 and the
                            // record is marked incomplete "True"; only an exact 0 gives "False",
                            // so a negative remainder is also "True".
                            int totalFamilyMembersRemaining = Integer.valueOf(addRecord.getTotalFamilyMembers()) - addRecord.getFamilyMembers().size();
                            if (totalFamilyMembersRemaining == 0) {
                                addRecord.setRecordIncompleted("False");
                            } else {
                                addRecord.setRecordIncompleted("True");
                            }
                            addRecord.setTotalFamilyMembersRemaining(String.valueOf(totalFamilyMembersRemaining));
                            // Shown before either task starts; the callbacks at the end of the
                            // chain hide it.
                            progressDialog.show();
                            // Records without a house key first fetch the count to build one
                            if (getSupervisorId() != -1 && getSurveyorId() != -1
                                    && (dbDataMap.get("five").isEmpty() || dbDataMap.get("five").equals("null") || dbDataMap.get("five") == null)) {
                                new HomeKeyAsyncTask(addRecord, recordId).execute();
                            } else {
                                new SubmitToServeAsyncTask(addRecord, recordId).execute();
                            }
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.connect_to_internet), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.login_to_account), Toast.LENGTH_SHORT).show();
                    }
                }
                // Closed whether or not the row was found.
                c.close();
            }
        });

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Uses the same title string as the matching menu entry.
        requireActivity().setTitle(getResources().getString(R.string.menu_3));
    }

    /**
     * isConnectedOrConnecting also returns true while a connection is still being set up, so a
     * request may still fail in onFailure.
     */
    public boolean isInternetAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }


    /**
     * -1 is the default when no supervisor id is stored, and callers treat it as not logged in.
     */
    public int getSupervisorId() {
        return getActivity().getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE).getInt("supervisorId", -1);
    }

    /**
     * Fetches the server's record count and derives the next house key from it; called from
     * HomeKeyAsyncTask.doInBackground, which only enqueues the call.
     */
    public void getRecentCount(AddRecord addRecord, String recordId) {
        ApiService api = RetrofitClientInstance.getRetrofitInstance().create(ApiService.class);
        Call<RecentCountResponse> call = api.getRecentCount("Token " + getToken());
        call.enqueue(new Callback<RecentCountResponse>() {
            @Override
            public void onResponse(Call<RecentCountResponse> call, Response<RecentCountResponse> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // Only an exact "Success" status counts; any other status falls through to
                        // the failure handling below.
                        if (response.body().getStatus() != null && response.body().getStatus().equals("Success")) {
                            int totalCount = response.body().getTotalCount();
                            if (getSurveyorId() != -1 && getSupervisorId() != -1) {
                                // For supervisor 4, surveyor 17 and a count of 41 the key is
                                // "4/17/42".
                                uniqueKey = getSupervisorId() + "/" + getSurveyorId() + "/" + (totalCount + 1);
                                addRecord.setUniqueHouseKey(uniqueKey);
                                // The upload starts only here, and the return keeps the failure
                                // message below from running.
                                new SubmitToServeAsyncTask(addRecord, recordId).execute();
                                return;
                            }
                        }
                    }
                }
                // Every reply that does not lead to the upload ends here.
                Log.e(TAG, "getRecentCount - code: " + response.code() + " - msg: " + response.message());
                // hide rather than dismiss keeps the same dialog usable for the next tap on this
                // screen.
                progressDialog.hide();
                Toast.makeText(requireContext(), getResources().getString(R.string.upload_failure), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<RecentCountResponse> call, Throwable t) {
                progressDialog.hide();
                Log.e(TAG, "Failed to get recent count " + t.getMessage());
                Toast.makeText(requireContext(), getResources().getString(R.string.upload_failure), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Runs inside SubmitToServeAsyncTask.doInBackground, so it is off the main thread until the
     * Retrofit callbacks run.
     */
    public void uploadDataToServer(AddRecord addRecord, String recordId) {
        ApiService api = RetrofitClientInstance.getRetrofitInstance().create(ApiService.class);
        String token = getToken();
        // An empty token means none is stored; the dialog and Toast are posted with runOnUiThread
        // because this method runs on the background thread.
        if (token.isEmpty()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.hide();
                    Toast.makeText(getActivity(), getResources().getString(R.string.upload_failure), Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        // The token is sent with the prefix "Token ", the same as in getRecentCount.
        Call<AddRecordResponse> call = api.addRecord("Token " + token, addRecord);
        call.enqueue(new Callback<AddRecordResponse>() {
            @Override
            public void onResponse(Call<AddRecordResponse> call, Response<AddRecordResponse> response) {
                progressDialog.hide();
                if (response.isSuccessful()) {
                    if (response.body() != null && response.body().getStatus() != null && response.body().getStatus().equals("Success")) {
                        Log.d(TAG, response.body().getMessage());
                        Toast.makeText(getContext(), getResources().getString(R.string.upload_success), Toast.LENGTH_SHORT).show();
                        dbManager = new DBManager(requireContext());

                        // The local row is deleted only after the server reports "Success", so a
                        // failed upload leaves it for another try.
                        dbManager.deleteSingleRecord(Integer.parseInt(recordId));
                        Fragment newInstance = new SynchronizeFragment();
                        // Clears the whole back stack, then replaces content_frame with a new
                        // instance whose onCreateView rereads the database, so the uploaded row
                        // disappears from the list.
                        requireActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, newInstance).commit();
                        Log.i("IsRefresh", "Yes");

                    } else {
                        Toast.makeText(requireContext(), getResources().getString(R.string.upload_failure), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Log.e(TAG, "SaveData - code: " + response.code() + " - msg: " + response.message());
                    // The server message is appended right after the failure text with no
                    // separator.
                    Toast.makeText(requireContext(), getResources().getString(R.string.upload_failure) + response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<AddRecordResponse> call, Throwable t) {
                progressDialog.hide();
                Log.e(TAG, "Failed to upload date to server " + t.getMessage());
                Toast.makeText(requireContext(), getResources().getString(R.string.upload_failure) + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private String getToken() {
        // Returns "" when no token is stored, which uploadDataToServer checks before sending.
        return getActivity().getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE).getString("token", "");
    }

    public int getSurveyorId() {
        // -1 is the default when no surveyor id is stored; both it and the supervisor id must be
        // set before a house key is built.
        return getActivity().getSharedPreferences("sharedPrefs", Context.MODE_PRIVATE).getInt("surveyorId", -1);
    }

    @Override
    public void onDestroyView() {
        // The dialog is hidden and then released before the view goes away.
        progressDialog.hide();
        progressDialog.dismiss();
        progressDialog.cancel();
        super.onDestroyView();
    }

    /**
     * doInBackground only enqueues the count request and returns at once; the rest of the chain
     * runs in the Retrofit callbacks of getRecentCount.
     */
    private class HomeKeyAsyncTask extends AsyncTask<Void, Void, Void> {
        AddRecord addRecord;
        String recordId;
        public HomeKeyAsyncTask(AddRecord addRecord, String recordId) {
            this.addRecord = addRecord;
            this.recordId = recordId;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... aVoids) {
            getRecentCount(addRecord, recordId);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Wraps uploadDataToServer so its token check and call setup run off the main thread; the
     * outcome arrives in that method's callbacks, not in onPostExecute.
     */
    public class SubmitToServeAsyncTask extends AsyncTask<Void, Void, Void> {
        AddRecord addRecord;
        String recordId;
        public SubmitToServeAsyncTask(AddRecord addRecord, String recordId) {
            this.addRecord = addRecord;
            this.recordId = recordId;
        }
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... aVoids) {
            uploadDataToServer(addRecord, recordId);
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }
}
