package gov.brivavex.covid.census.model;

/**
 * Reply of the PHC lookup; no members are read by the app.
 */
public class PHCResponse {
}
