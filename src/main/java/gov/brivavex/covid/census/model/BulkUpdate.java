package gov.brivavex.covid.census.model;

/**
 * The place fields of UpdateRegionRecord, sent for all of a surveyor's records of one kind; the
 * record id stays unset, and Gson leaves null fields out of the JSON.
 */
public class BulkUpdate extends UpdateRegionRecord {
}
