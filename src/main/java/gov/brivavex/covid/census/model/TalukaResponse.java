package gov.brivavex.covid.census.model;

/**
 * Reply of the taluka lookup; no members are read by the app.
 */
public class TalukaResponse {
}
