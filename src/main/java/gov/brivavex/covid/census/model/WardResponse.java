package gov.brivavex.covid.census.model;

/**
 * Reply of the ward lookup; no members are read by the app.
 */
public class WardResponse {
}
