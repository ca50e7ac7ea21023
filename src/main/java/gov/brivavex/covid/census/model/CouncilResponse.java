package gov.brivavex.covid.census.model;

/**
 * Reply of the municipal council lookup; no members are read by the app.
 */
public class CouncilResponse {
}
