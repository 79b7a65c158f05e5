/*
 * A plain code and message pair that Gson serializes to JSON for error callbacks.
 */
package QuabeTra;

public class Error {
    int code;
    String message;
}
