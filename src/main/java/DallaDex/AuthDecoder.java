/*
 * Transforms the raw auth-server response body before the credential provider parses it as JSON.
 */
package DallaDex;

public interface AuthDecoder {
    String decode(String authString);
}
