package gov.brivavex.covid.census.model;

/**
 * Reply of the sub-center lookup; no members are read by the app.
 */
public class SubCenterResponse {
}
