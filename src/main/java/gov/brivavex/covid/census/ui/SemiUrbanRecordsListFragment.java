package gov.brivavex.covid.census.ui;

import gov.brivavex.covid.census.R;
import gov.brivavex.covid.census.model.ListRecordResponse;
import gov.brivavex.covid.census.model.SemiUrbanRecordsRequestBody;
import gov.brivavex.covid.census.network.ApiService;

import retrofit2.Call;

/**
 * Lists the semi-urban (municipal council) records for the district and council given in the
 * arguments as "district" and "urban_no_key". Listing, search and taps work as in
 * UrbanRecordsListFragment; a tap outside synchronize mode opens SecondPhaseAddRecord with
 * region_type "semi-urban".
 */
public class SemiUrbanRecordsListFragment extends UrbanRecordsListFragment {

    public SemiUrbanRecordsListFragment() {
        title = R.string.option_1;
        regionType = "semi-urban";
    }

    @Override
    Call<ListRecordResponse> recordsCall(ApiService service, String token) {
        SemiUrbanRecordsRequestBody semiUrbanRecordsRequestBody = new SemiUrbanRecordsRequestBody();
        if (bundle != null) {
            semiUrbanRecordsRequestBody.setDistrict(bundle.getString("district"));
            semiUrbanRecordsRequestBody.setMunicipalCouncil(bundle.getString("urban_no_key"));
        }
        return service.getSemiUrbanRecords(token, semiUrbanRecordsRequestBody);
    }
}
