package gov.brivavex.covid.census.model;

/**
 * Reply of the village lookup; no members are read by the app.
 */
public class VillageResponse {
}
