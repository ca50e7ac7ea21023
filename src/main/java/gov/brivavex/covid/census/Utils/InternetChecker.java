package gov.brivavex.covid.census.Utils;

/**
 * Held by the form-three screens; they construct it and call nothing on it.
 */
public class InternetChecker {
}
