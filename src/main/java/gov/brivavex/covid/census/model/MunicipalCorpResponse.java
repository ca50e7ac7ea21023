package gov.brivavex.covid.census.model;

/**
 * Reply of the municipal corporation lookup; no members are read by the app.
 */
public class MunicipalCorpResponse {
}
