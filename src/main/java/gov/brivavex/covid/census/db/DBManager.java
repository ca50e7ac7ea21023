/*
 * Manages the local SQLite database COVIDCENSUS, which holds two tables with identical columns,
 * records for first-phase entries and records_second for second-phase ones. The insert methods
 * copy an AddRecord's fields into ContentValues, store family members as Gson JSON bytes, and
 * report success from the row id that insert returns. The query methods hand back raw cursors that
 * the caller must close, while the delete methods close the database after running. An upgrade
 * drops both tables and recreates them, discarding every stored row.
 */
package gov.brivavex.covid.census.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.gson.Gson;

import gov.brivavex.covid.census.model.AddRecord;

import java.util.List;

public class DBManager extends SQLiteOpenHelper {
    public static final String dbName = "COVIDCENSUS";

    public DBManager(Context context) {
        // Schema version 2 with the default cursor factory; raising the number makes onUpgrade
        // wipe both tables on existing installs.
        super(context, dbName, null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // survey_datetime is declared DateTime, which SQLite gives NUMERIC affinity;
        // family_members holds the JSON bytes written by the insert methods.
        String sqlFirstPhase = "create table records (id integer primary key autoincrement," +
                " district text," +
                " region_type text," +
                " municipal_corporation text," +
                " ward text," +
                " municipal_council text," +
                " taluka text," +
                " phc text," +
                " sc text," +
                " village text," +
                " other_place text," +
                " family_head_name text," +
                " family_head_mobile text," +
                " unique_house_key text," +
                " survey_datetime DateTime," +
                "location_latitude text," +
                "location_longitude text," +
                " total_family_members Integer," +
                " family_members BLOB )";
        db.execSQL(sqlFirstPhase);

        // Same columns as records, so addRecord and addRecordSecond can share one field mapping.
        String sqlSecondPhase = "create table records_second (id integer primary key autoincrement," +
                " district text," +
                " region_type text," +
                " municipal_corporation text," +
                " ward text," +
                " municipal_council text," +
                " taluka text," +
                " phc text," +
                " sc text," +
                " village text," +
                " other_place text," +
                " family_head_name text," +
                " family_head_mobile text," +
                " unique_house_key text," +
                " survey_datetime DateTime," +
                "location_latitude text," +
                "location_longitude text," +
                " total_family_members Integer," +
                " family_members BLOB )";
        db.execSQL(sqlSecondPhase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs for any old version, so upgrading deletes all locally saved records, synced or not,
        // before recreating the tables.
        String sqlFirstPhase = "DROP TABLE IF EXISTS records";
        String sqlSecondPhase = "DROP TABLE IF EXISTS records_second";
        db.execSQL(sqlFirstPhase);
        db.execSQL(sqlSecondPhase);
        onCreate(db);
    }

    /**
     * Returns false only when SQLite reports the insert failed with row id -1.
     */
    public boolean addRecord(AddRecord record) {
        SQLiteDatabase db = getReadableDatabase();
        ContentValues values = new ContentValues();

        values.put("district", record.getDistrict());
        values.put("region_type", record.getRegionType());
        values.put("municipal_corporation", record.getMunicipalCorporation());
        values.put("ward", record.getWard());
        values.put("municipal_council", record.getMunicipalCouncil());
        values.put("taluka", record.getTaluka());
        values.put("phc", record.getPhc());
        values.put("sc", record.getSc());
        values.put("village", record.getVillage());
        values.put("other_place", record.getOtherPlace());
        values.put("family_head_name", record.getFamilyHeadName());
        values.put("family_head_mobile", record.getFamilyHeadMobile());
        values.put("unique_house_key", record.getUniqueHouseKey());
        values.put("survey_datetime", record.getSurveyDatetime());
        values.put("location_latitude", record.getLocationLatitude());
        values.put("location_longitude", record.getLocationLongitude());
        values.put("total_family_members", record.getTotalFamilyMembers());

        // Family members are stored as a JSON blob
        List<?> familyMembers = record.getFamilyMembers();
        // Gson turns the list into a JSON array; a null list becomes the text null.
        String json = new Gson().toJson(familyMembers);
        // Readers must turn these bytes back into a string before parsing the JSON.
        byte[] bytes = json.getBytes();

        values.put("family_members", bytes);

        // Yields the new autoincrement id, or -1 on failure.
        long row = db.insert("records", null, values);

        if(row == -1)
            return false;
        else
            return true;
    }

    /**
     * Mirrors addRecord field for field but inserts into records_second.
     */
    public boolean addRecordSecond(AddRecord record) {
        SQLiteDatabase db = getReadableDatabase();
        ContentValues values = new ContentValues();

        values.put("district", record.getDistrict());
        values.put("region_type", record.getRegionType());
        values.put("municipal_corporation", record.getMunicipalCorporation());
        values.put("ward", record.getWard());
        values.put("municipal_council", record.getMunicipalCouncil());
        values.put("taluka", record.getTaluka());
        values.put("phc", record.getPhc());
        values.put("sc", record.getSc());
        values.put("village", record.getVillage());
        values.put("other_place", record.getOtherPlace());
        values.put("family_head_name", record.getFamilyHeadName());
        values.put("family_head_mobile", record.getFamilyHeadMobile());
        values.put("unique_house_key", record.getUniqueHouseKey());
        values.put("survey_datetime", record.getSurveyDatetime());
        values.put("location_latitude", record.getLocationLatitude());
        values.put("location_longitude", record.getLocationLongitude());
        values.put("total_family_members", record.getTotalFamilyMembers());

        List<?> familyMembers = record.getFamilyMembers();
        String json = new Gson().toJson(familyMembers);
        byte[] bytes = json.getBytes();

        values.put("family_members", bytes);

        long row = db.insert("records_second", null, values);

        if(row == -1)
            return false;
        else
            return true;
    }

    /**
     * Returns every row of records; an empty table gives a cursor with zero rows, and the caller
     * must close the cursor.
     */
    public Cursor ViewData() {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery("select * from records", null);
    }

    /**
     * Same as ViewData but for records_second.
     */
    public Cursor secondPhaseViewData() {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery("select * from records_second", null);
    }

    /**
     * Since id is the primary key, the cursor holds at most one row; an unknown id gives an empty
     * cursor.
     */
    public Cursor getRecord(int id){
        SQLiteDatabase db = this.getWritableDatabase();
        return db.rawQuery("select * from records where id = "+id, null);
    }

    /**
     * Runs the same query on records as getRecord, through a readable handle.
     */
    public Cursor getData(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.rawQuery("select * from records where id = "+ id, null);
    }

    /**
     * Deleting an id that is not present removes nothing and raises no error.
     */
    public void deleteSingleRecord(int id) {
        Log.i("\n\n\n\n\n\nMessage", "Control received to delete the record...");
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM records WHERE id = " + id);
        // Closes the database, so any cursor still open from this helper must not be read
        // afterwards.
        db.close();
        Log.i("\n\n\n\n\n\nMessage", "Deleted Record " + String.valueOf(id));
    }

    /**
     * Same as deleteSingleRecord but for records_second.
     */
    public void deleteSecondPhaseOfflineRecord(int id) {
        Log.i("\n\n\n\n\n\nMessage", "Control received to delete the record...");
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM records_second WHERE id = " + id);
        db.close();
        Log.i("\n\n\n\n\n\nMessage", "Deleted Record " + String.valueOf(id));
    }
}
