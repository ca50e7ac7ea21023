package gov.brivavex.covid.census.model;

/**
 * Reply of the district lookup; no members are read by the app.
 */
public class DistrictResponse {
}
