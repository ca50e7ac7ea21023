/*
 * Declares the server's HTTP endpoints as a Retrofit interface, and Retrofit builds the
 * implementation at run time. Each method returns a Call that sends nothing until the caller
 * executes or enqueues it. Most calls carry an Authorization header passed in by the caller, and
 * the converter of the Retrofit instance that creates this interface turns request objects into
 * the body. Paths are relative, so they resolve against that instance's base URL.
 */
package gov.brivavex.covid.census.network;

import gov.brivavex.covid.census.model.AddRecord;
import gov.brivavex.covid.census.model.AddRecordResponse;
import gov.brivavex.covid.census.model.AllNewPhaseRecordResponse;
import gov.brivavex.covid.census.model.BulkUpdate;
import gov.brivavex.covid.census.model.CouncilResponse;
import gov.brivavex.covid.census.model.DashboardResponse;
import gov.brivavex.covid.census.model.DetailRecordRequestBody;
import gov.brivavex.covid.census.model.DetailRecordResponse;
import gov.brivavex.covid.census.model.DistrictResponse;
import gov.brivavex.covid.census.model.ListRecordResponse;
import gov.brivavex.covid.census.model.LocationData;
import gov.brivavex.covid.census.model.LoginResponse;
import gov.brivavex.covid.census.model.MunicipalCorpResponse;
import gov.brivavex.covid.census.model.NewDetailRecord;
import gov.brivavex.covid.census.model.NewPhaseAddRecord;
import gov.brivavex.covid.census.model.NewPhaseUpdateRecord;
import gov.brivavex.covid.census.model.PHCResponse;
import gov.brivavex.covid.census.model.PartialRecordResponse;
import gov.brivavex.covid.census.model.RecentCountResponse;
import gov.brivavex.covid.census.model.RuralRecordsRequestBody;
import gov.brivavex.covid.census.model.SemiUrbanRecordsRequestBody;
import gov.brivavex.covid.census.model.SubCenterResponse;
import gov.brivavex.covid.census.model.SurveyorRecordsResponse;
import gov.brivavex.covid.census.model.TalukaResponse;
import gov.brivavex.covid.census.model.UpdatePartialRecord;
import gov.brivavex.covid.census.model.UpdatePartialRecordResponse;
import gov.brivavex.covid.census.model.UpdateRegionRecord;
import gov.brivavex.covid.census.model.UrbanRecordsRequestBody;
import gov.brivavex.covid.census.model.VillageResponse;
import gov.brivavex.covid.census.model.WardResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Each Call instance can be executed only once; to repeat a request, call the method again or
 * clone the Call.
 */
public interface ApiService {

    /**
     * Login takes its body as a ready-made String rather than a model object, so the caller builds
     * the JSON text; the Content-Type header here declares that text as JSON.
     */
    @Headers("Content-Type: application/json")
    @POST("api/auth/NewUserLoginAPI")
    Call<LoginResponse> validateUserLogin(@Body String jsonObject);

    /**
     * The token string goes into the Authorization header exactly as passed, so any scheme prefix
     * the server expects must already be part of it; the same holds for every method that takes
     * jwtToken.
     */
    @GET("api/auth/GetPartialRecords")
    Call<PartialRecordResponse> getPartialRecord(@Header("Authorization") String jwtToken);

    @Headers("Content-Type: application/json")
    @POST("api/auth/UpdatePartialRecords")
    Call<UpdatePartialRecordResponse> updatePartialRecords(@Header("Authorization") String jwtToken, @Body UpdatePartialRecord recordRequest);

    @Headers("Content-Type: application/json")
    @POST("api/auth/AddRecord")
    Call<AddRecordResponse> addRecord(@Header("Authorization") String jwtToken, @Body AddRecord addRecord);

    @GET("api/auth/GetAllSurveyorRecords")
    Call<SurveyorRecordsResponse> getAllSurveyorRecords(@Header("Authorization") String jwtToken);

    @GET("api/auth/GetAllNewPhaseRecords")
    Call<AllNewPhaseRecordResponse> getAllNewPhaseRecord(@Header("Authorization") String jwtToken);

    /**
     * Both detail lookups send the same DetailRecordRequestBody type but decode the reply into
     * different types: DetailRecordResponse here and NewDetailRecord below.
     */
    @POST("api/auth/GetDetailRecord")
    Call<DetailRecordResponse> getDetailRecord(@Header("Authorization") String jwtToken, @Body DetailRecordRequestBody detailRecordRequestBody);

    @POST("api/auth/GetNewDetailRecord")
    Call<NewDetailRecord> getNewDetailRecord(@Header("Authorization") String jwtToken, @Body DetailRecordRequestBody detailRecordRequestBody);

    /**
     * Several update and add endpoints, from here through addNewPhaseAddRecord, share
     * UpdatePartialRecordResponse as their reply type.
     */
    @POST("api/auth/UpdateRegionRecords")
    Call<UpdatePartialRecordResponse> updateRegionRecord(@Header("Authorization") String jwtToken, @Body UpdateRegionRecord updateRegionRecord);

    @POST("api/auth/NewPhaseUpdateRecord")
    Call<UpdatePartialRecordResponse> newPhaseUpdateRecord(@Header("Authorization") String jwtToken, @Body NewPhaseUpdateRecord newPhaseUpdateRecord);

    @POST("api/auth/UpdateAllRegionRecords")
    Call<UpdatePartialRecordResponse> bulkUpdate(@Header("Authorization") String jwtToken, @Body BulkUpdate bulkUpdate);

    @POST("api/auth/NewPhaseAddRecord")
    Call<UpdatePartialRecordResponse> addNewPhaseAddRecord(@Header("Authorization") String jwtToken, @Body NewPhaseAddRecord newPhaseAddRecord);

    /**
     * Sends no Authorization header, unlike the record endpoints.
     */
    @GET("api/auth/GetLocationData")
    Call<LocationData> getLocationData();

    @GET("api/auth/GetUserAllRecords")
    Call<DashboardResponse> getUserAllRecords(@Header("Authorization") String jwtToken);

    @POST("api/auth/GetRuralRecords")
    Call<ListRecordResponse> getRuralRecords(@Header("Authorization") String jwtToken, @Body RuralRecordsRequestBody ruralRecordsRequestBody);

    @POST("api/auth/GetSemiUrbanRecords")
    Call<ListRecordResponse> getSemiUrbanRecords(@Header("Authorization") String jwtToken, @Body SemiUrbanRecordsRequestBody semiUrbanRecordsRequestBody);

    @POST("api/auth/GetUrbanRecords")
    Call<ListRecordResponse> getUrbanRecords(@Header("Authorization") String jwtToken, @Body UrbanRecordsRequestBody urbanRecordsRequestBody);

    @GET("api/auth/GetRecentCount")
    Call<RecentCountResponse> getRecentCount(@Header("Authorization") String jwtToken);

    /**
     * The area lookups from here on send a caller-built JSON String and take no token.
     */
    @Headers("Content-Type: application/json")
    @POST("api/auth/Getward")
    Call<WardResponse> getWard(@Body String jsonObject);

    @Headers("Content-Type: application/json")
    @POST("api/auth/Gettaluka")
    Call<TalukaResponse> getAllTaluka(@Body String jsonObject);

    /**
     * A POST with no body parameter, so Retrofit sends it with an empty body.
     */
    @POST("api/auth/GetAllDist")
    Call<DistrictResponse> getAllDist();

    @Headers("Content-Type: application/json")
    @POST("api/auth/Getmcrop")
    Call<MunicipalCorpResponse> getAllMunicipalCorps(@Body String jsonObject);

    @Headers("Content-Type: application/json")
    @POST("api/auth/Getcouncil")
    Call<CouncilResponse> getAllMunicipalCouncil(@Body String jsonObject);

    @Headers("Content-Type: application/json")
    @POST("api/auth/Getphc")
    Call<PHCResponse> getAllPHCs(@Body String jsonObject);

    @Headers("Content-Type: application/json")
    @POST("api/auth/Getsc")
    Call<SubCenterResponse> getAllSubCenters(@Body String jsonObject);

    @Headers("Content-Type: application/json")
    @POST("api/auth/GetVillage")
    Call<VillageResponse> getAllVillages(@Body String jsonObject);

    /**
     * Calls the same Gettaluka path as getAllTaluka but without the explicit Content-Type header,
     * so the body's content type comes only from the converter.
     */
    @POST("api/auth/Gettaluka")
    Call<TalukaResponse> getTaluka(@Body String jsonObject);

}
