/*
 * Supplies temporary STS credentials to the OSS SDK by POSTing to a configurable auth server and
 * parsing its JSON reply. The SDK's federation provider base class calls getFederationToken when
 * it needs a token, and an optional AuthDecoder set through setDecoder can rewrite the body before
 * parsing. A reply with status 1 yields a token built from its data object; any other status, and
 * any exception on the way, surfaces as a ClientException.
 */
package DallaDex;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.common.utils.IOUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class OSSApiAuthCredentialsProvider extends OSSFederationCredentialProvider{
    private String mAuthServerUrl;
    private AuthDecoder mDecoder = null;

    public OSSApiAuthCredentialsProvider(String authUrl) {
        super();
        mAuthServerUrl = authUrl;
    }

    public void setAuthServerUrl (String url) {
        mAuthServerUrl = url;
    }

    public void setDecoder(AuthDecoder decoder) {
        mDecoder = decoder;
    }

    /**
     * Expects JSON with an integer status and, when status is 1, a data object holding
     * access_key_id, access_key_secret, security_token and expiration in seconds.
     */
    @Override
    public OSSFederationToken getFederationToken() throws ClientException {
        try {
            URL stsUrl = new URL(mAuthServerUrl);
            HttpURLConnection conn = (HttpURLConnection) stsUrl.openConnection();
            // Ten-second connect timeout; no read timeout is set, so reading waits as long as the
            // connection's default allows.
            conn.setConnectTimeout(1000 * 10);
            conn.setRequestMethod("POST");

            InputStream input = conn.getInputStream();
            String response = IOUtils.readStreamAsString(input, "utf-8");
            // The response carries STS credentials, so only its size is logged
            OSSLog.logDebug("OSSApiAuth", "getFederationToken: authData length=" + response.length());

            // Decoding runs before JSON parsing, so a decoder must return plain JSON text.
            if (mDecoder != null) {
                response = mDecoder.decode(response);
            }
            JSONObject jsonObject = new JSONObject(response);
            int status = jsonObject.getInt("status");
            if (status == 1) {
                JSONObject data = jsonObject.getJSONObject("data");
                String ak = data.getString("access_key_id");
                String sk = data.getString("access_key_secret");
                String token = data.getString("security_token");
                // Expiration arrives in seconds and is scaled to milliseconds, e.g. 1000 becomes
                // 1000000, before being passed to Utils.getUTCTime.
                long expire = data.getLong("expiration") * 1000;
                return new OSSFederationToken(ak, sk, token, Utils.getUTCTime(expire));
            } else {
                throw new ClientException("OSSApiError: sts token info return error\n"+jsonObject.toString());
            }
        } catch (Exception e) {
            // Also catches the ClientException thrown for a bad status, so callers get a
            // ClientException wrapping whatever failed.
            throw new ClientException(e);
        }
    }
}
