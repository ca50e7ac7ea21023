/*
 * Loads the district location list from JSON and indexes it by district name. The constructor
 * parses once and keeps the result in locationData, which getDistrict then reads. A non-empty copy
 * under the app's data directory is preferred, and the bundled asset of the same name is used
 * otherwise. Read or parse failures are logged and leave locationData null, which
 * isLocationDataNull reports.
 */
package gov.brivavex.covid.census.Utils;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;

import gov.brivavex.covid.census.model.LocationData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class GetLocationData {
    LocationData locationData;

    public GetLocationData(Activity activity) {
        locationData = getLocationData(activity);
    }

    /**
     * Maps each district name to its entry, and a repeated name keeps the later entry. If
     * locationData is null, the loop throws NullPointerException.
     */
    public HashMap<String, LocationData.Datum> getDistrict(Activity activity) {
        HashMap<String, LocationData.Datum> districtsByName = new HashMap<>();

        for (LocationData.Datum district : locationData.getData()) {
            districtsByName.put(district.getDistrictName(), district);
        }

        return districtsByName;
    }

    public LocationData getLocationData(Activity activity) {
        // Cleared first, so a failed parse leaves null rather than an earlier result.
        locationData = null;
        Gson gson = new Gson();
        String jsonString = "";
        // A missing or zero-length stored file sends this to the asset. If the stored file reads
        // back as empty text, jsonString stays empty and the asset is not tried.
        if (isFilePresent(activity)) {
            String fileString = readFromFile(activity);
            if (!fileString.equals("")) {
                jsonString = fileString;
            }
        } else {
            String assetString = readFromAsset(activity, Constants.LOCATION_DATA_FILE_NAME);
            if (!assetString.equals("")) {
                jsonString = assetString;
            }
        }

        try {
            // Gson returns null for empty text, so an empty source gives null here without an
            // exception.
            locationData = gson.fromJson(jsonString, LocationData.class);
        } catch (Exception e) {
            Log.e("error parsing", e.toString());
        }
        return locationData;
    }

    private String readFromAsset(Activity activity, String fileName) {
        String string = "";
        try {
            InputStream inputStream = activity.getAssets().open(fileName);
            // The buffer is sized from available() and filled with a single read call.
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            string = new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return string;
    }


    public boolean isFilePresent(Activity activity) {
        // Besides checking, this creates the LocationData directory under the app data directory
        // when it is missing.
        File directoryStorage = new File(activity.getApplicationInfo().dataDir + "/LocationData/");

        if (!directoryStorage.exists()) {
            directoryStorage.mkdir();
        }

        String path = activity.getApplicationInfo().dataDir + "/LocationData/" + Constants.LOCATION_DATA_FILE_NAME;

        File file = new File(path);
        // File.length() returns 0 for a file that does not exist, so both a missing file and an
        // empty one return false here.
        if (file.length() <= 0) {
            return false;
        }
        return file.exists();
    }

    private String readFromFile(Activity activity) {
        String string = "";
        try {
            InputStream inputStream = new FileInputStream(activity.getApplicationInfo().dataDir + "/LocationData/" + Constants.LOCATION_DATA_FILE_NAME);
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            string = new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return string;
    }

    public boolean isFileEmpty() {
        return false;
    }

    /**
     * True when the constructor's load found no usable source or failed to parse.
     */
    public boolean isLocationDataNull() {
        return locationData == null;

    }

}
