/*
 * Talks to a Redfish service over HTTP or HTTPS with Basic authentication, fetching JSON resources
 * relative to a base URL and sending POST and PATCH requests for password change and forced
 * manager restart. Every request goes through openConnection and one of getHttpGet, setHttpPost or
 * setHttpPatch, which record any exception text in errMesg. Callers such as login and getResult
 * then parse the body and store the messages the service reports in errMesgRedfish, and
 * getErrorMessage turns either into readable text through ERR_DESC_MAP. getResource walks nested
 * keys of a fetched object and follows the last link it reaches; getSystemServices and
 * getAllSelEntries chain it to reach the first system and its log entries, page by page. Error
 * state, the cached account path and the Authorization header are instance fields shared by all
 * calls, so each request overwrites the error state of the one before.
 */
package com.evvelio.base.net;

import com.evvelio.base.Debug;
import com.evvelio.base.Def;
import com.evvelio.base.Message;
import com.evvelio.base.Tracer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance is bound to one base URL and one user name, and its password changes only through
 * changePassword.
 */
public class RedFish {
    // Key attribute for json response
    private static final String KEY_ODATA_ID = "@odata.id";
    private static final String KEY_TARGET = "target";
    /**
     * Collections list their items under Members, and a service that splits a collection into
     * pages puts the next page's path under the nextLink key.
     */
    private static final String KEY_MEMBERS = "Members";
    private static final String KEY_MEMBERS_NEXT_URI = "Members@odata.nextLink";
    private static final String KEY_ERROR = "error";
    private static final String KEY_MSG_EXT_INFO = "@Message.ExtendedInfo";
    private static final String KEY_MSG = "Message";
    private static final String KEY_USERNAME = "UserName";
    private static final String KEY_PASSWORD = "Password";
    // Key attribute for json request
    private static final String KEY_TYPE_RESET = "ResetType";
    private static final String KEY_OEM = "Oem";
    private static final String KEY_EVVELIO_MANAGER = "EvvelioManager";
    private static final String KEY_BMCFW_BUILD_TIME = "BMCFirmwareBuildTime";
    // Key value
    private static final String VALUE_TYPE_RESTART_FORCE = "ForceRestart";

    /**
     * Describes a resource to fetch: uri is a path appended to the client's base URL, and
     * memberList is the key path that getResource walks inside the fetched JSON before following
     * the link it reaches.
     */
    public static class ResourceLocator {

        public String uri;
        public ArrayList<String> memberList = new ArrayList<String>();

        ResourceLocator() {
        }

        ResourceLocator(String uri, String... members) {
            this.uri = uri;
            this.memberList.addAll(Arrays.asList(members));
        }
    }

    /**
     * These raw texts become keys of ERR_DESC_MAP and are matched as substrings of socket
     * exception messages or of the Message values in service error bodies.
     */
    private static final String ERROR_SOCKET_CONNECT_TIME_OUT = "connect timed out";
    private static final String ERROR_SOCKET_CONNECT_REFUSED = "Connection refused";
    private static final String ERROR_REDFISH_NO_VALID_SESSION = "There is no valid session established with the implementation.";
    private static final String ERROR_REDFISH_UN_AUTH = "While accessing the resource at /redfish/v1/Systems, the service received an "
            + "authorization error failed.";
    private static final String ERROR_REDFISH_INVALID_AUTH = "Unauthorized";
    private static final String ERROR_REDFISH_CHG_PWD_BEFORE_USE = "Please change root's password before used";
    private static final String ERROR_REDFISH_CHG_PWD_REQUIRE = "The password provided for this account must be changed before access is granted.";
    /**
     * Unlike the keys above, these two are compared by findError for exact equality with stored
     * messages that have already passed through getErrorMessageHumanReadable; they survive that
     * pass unchanged because neither contains a map key.
     */
    private static final String ERROR_PATTERN_AUTH_INVALID = "An authentication error has occurred.";
    private static final String ERROR_PATTERN_CHG_PWD_FIRST_TIME = "You must change your password before logging on the first time.";

    // Error description
    private static final String ERROR_DESC_IS_BMC_IP_VALID = Message.RedFish_Error_Desc_Is_BMC_Ip_Valid;
    private static final String ERROR_DESC_IS_BMC_TURN_ON = Message.RedFish_Error_Desc_Is_BMC_Power_On;
    private static final String ERROR_NO_CONNECTION = Message.RedFish_Error_No_Connection;
    public static final String ERROR_AUTH_INVALID = Message.RedFish_Error_Auth_Invalid;
    public static final String ERROR_CHG_PWD_FIRST_TIME = Message.RedFish_Error_Change_Passord_First;

    /**
     * Maps raw text to a readable description. Lookup is by substring, and HashMap iteration order
     * is unspecified, so if one message contains two keys, which description wins is not fixed.
     */
    private static final HashMap<String, String> ERR_DESC_MAP = new HashMap<String, String>();

    static {
        // A timeout gets both hints on separate lines joined by Def.OS_LINEFEED, while a refusal
        // gets only the address hint.
        ERR_DESC_MAP.put(ERROR_SOCKET_CONNECT_TIME_OUT, ERROR_DESC_IS_BMC_IP_VALID + Def.OS_LINEFEED + ERROR_DESC_IS_BMC_TURN_ON);
        ERR_DESC_MAP.put(ERROR_SOCKET_CONNECT_REFUSED, ERROR_DESC_IS_BMC_IP_VALID);
        ERR_DESC_MAP.put(ERROR_REDFISH_NO_VALID_SESSION, ERROR_NO_CONNECTION);
        ERR_DESC_MAP.put(ERROR_REDFISH_UN_AUTH, ERROR_AUTH_INVALID);

        ERR_DESC_MAP.put(ERROR_REDFISH_CHG_PWD_BEFORE_USE, ERROR_CHG_PWD_FIRST_TIME);
        ERR_DESC_MAP.put(ERROR_REDFISH_CHG_PWD_REQUIRE, ERROR_CHG_PWD_FIRST_TIME);
        ERR_DESC_MAP.put(ERROR_REDFISH_INVALID_AUTH, ERROR_AUTH_INVALID);
    }

    // Variable
    private String authReqHeader = null;
    private String username = null;
    private String password = null;
    /**
     * Base URL that every resource path is appended to by plain concatenation; all paths here
     * start with a slash, so a trailing slash would give a double slash in each request.
     */
    private String url = null;
    /**
     * Account resource path for username. changePassword fills it by scanning, or
     * getErrorMessageHumanReadable fills it when an error message names the account that must
     * change its password.
     */
    private String accoutUri = null;
    /**
     * Transport or parse error text from the latest request, reset to null when a request starts;
     * getErrorMessage prefers it over errMesgRedfish.
     */
    private String errMesg;
    /**
     * Readable messages from the latest error body seen by login or getResult, or null when that
     * body had no error key.
     */
    private String[] errMesgRedfish;
    /**
     * Stays null for http URLs or when TLS setup fails, and then connections use the JVM defaults.
     */
    private SSLSocketFactory sslSocketFactory; // this client's own https connections, not the process default
    private HostnameVerifier hostnameVerifier;

    // (final) Resource URI
    private static final String URI_SYSTEM = "/redfish/v1/Systems";
    private static final String URI_ACCOUNT = "/redfish/v1/AccountService/Accounts/";
    private static final String URI_MANAGER_BMC = "/redfish/v1/Managers/BMC";
    private static final String URI_ACTION_RESET = "/redfish/v1/Managers/BMC/Actions/Manager.Reset";

    /**
     * Builds the Basic header at once and, for a URL starting with https, prepares the per-client
     * TLS settings. No request is sent until a method such as login is called, and a null url
     * throws here.
     */
    public RedFish(String username, String password, String url) {
        this.username = username;
        this.password = password;
        this.url = url;

        updateAuthHeader(username, password);
        if (url.startsWith("https")) bypassCert();
    }

    /**
     * Encodes the UTF-8 bytes of user:password in Base64, so root with abc gives Basic
     * cm9vdDphYmM=. changePassword calls this again so later requests carry the new password.
     */
    protected void updateAuthHeader(String username, String password) {
        byte[] encode = String.format("%s:%s", username, password).getBytes(StandardCharsets.UTF_8);
        byte[] encodedAuth = Base64.getEncoder().encode(encode);
        authReqHeader = new StringBuilder("Basic ").append(new String(encodedAuth)).toString();
    }

    /**
     * Returns the response body as one string whatever the status, or null only when an exception
     * occurs, with its message in errMesg. Lines are appended without separators, which does not
     * change how JSON parses.
     */
    protected String getHttpGet(String url) {
        errMesg = null;
        String result = null;
        HttpURLConnection conn = null;
        try {
            Tracer.D(new StringBuilder("[Get HTTP Request] URL: ").append(url).toString());
            conn = openConnection(url);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Authorization", authReqHeader);
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestMethod("GET");
            // Only the connect phase is bounded; no timeout is set for reading the response.
            conn.setConnectTimeout(2 * 1000); // 2 sec
            conn.connect();
            int resCode = conn.getResponseCode();
            Tracer.D(new StringBuilder("[Get HTTP Get Request] Response code: ").append(resCode).toString());
            // Response 200 will return the data in conn.getInputStream()
            // else will return the data in conn.getErrorStream();
            InputStream is = ((resCode == HttpURLConnection.HTTP_OK) ? conn.getInputStream() : conn.getErrorStream());

            // Non-200 bodies come from the error stream so the caller can parse the service's
            // error JSON. If the connection has no error stream, building the reader throws, so
            // the result is null and the exception text is in errMesg.
            InputStreamReader isReader = new InputStreamReader(is, "UTF-8");
            BufferedReader bufReader = new BufferedReader(isReader);
            String line = null;
            StringBuilder sb = new StringBuilder();
            while ((line = bufReader.readLine()) != null) {
                sb.append(line);
            }
            bufReader.close();
            result = sb.toString();
        } catch (Exception e) {
            errMesg = e.getMessage();
            Tracer.D(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
                conn = null;
            }
        }
        return result;
    }

    /**
     * Sends payload as a JSON body and reports success only for 200, 202 or 204; the response body
     * is not read.
     */
    protected boolean setHttpPost(String url, String payload) {
        errMesg = null;
        // Starts at 405 so that any exception before a response arrives makes the method return
        // false.
        int resCode = HttpURLConnection.HTTP_BAD_METHOD;
        HttpURLConnection conn = null;
        try {
            conn = openConnection(url);
            Tracer.D(new StringBuilder("[Set HTTP Post] URL: ").append(url).toString());
            Tracer.D(new StringBuilder("[Set HTTP Post] Payload: ").append(payload).toString());
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Authorization", authReqHeader);
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(2 * 1000); // 2 sec
            conn.connect();
            // The body has to be written before getResponseCode, which completes the request and
            // waits for the reply.
            OutputStream outputStream = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
            writer.write(payload);
            writer.close();
            outputStream.close();
            resCode = conn.getResponseCode();
            Tracer.D(new StringBuilder("[Set HTTP Post Method] Res Code: ").append(resCode).toString());
        } catch (Exception e) {
            errMesg = e.getMessage();
            Tracer.D(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
                conn = null;
            }
        }

        return (resCode == HttpURLConnection.HTTP_OK || resCode == HttpURLConnection.HTTP_ACCEPTED
                || resCode == HttpURLConnection.HTTP_NO_CONTENT) ? true : false;
    }

    /**
     * Follows the same steps as setHttpPost but with PATCH, which allowMethods adds to the
     * accepted method list first. Unlike POST, a 202 reply counts as failure here.
     */
    protected boolean setHttpPatch(String url, String payload) {
        errMesg = null;
        int resCode = HttpURLConnection.HTTP_BAD_METHOD;
        HttpURLConnection conn = null;
        try {
            conn = openConnection(url);
            allowMethods("PATCH");
            Tracer.D(new StringBuilder("[Set HTTP Patch] URL: ").append(url).toString());
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Authorization", authReqHeader);
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestMethod("PATCH");
            conn.setConnectTimeout(2 * 1000); // 2 sec
            conn.connect();
            OutputStream outputStream = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
            writer.write(payload);
            writer.close();

            outputStream.close();
            resCode = conn.getResponseCode();
            Tracer.D(new StringBuilder("[Set HTTP Post Method] Res Code: ").append(resCode).toString());
        } catch (Exception e) {
            errMesg = e.getMessage();
            Tracer.D(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
                conn = null;
            }
        }

        return (resCode == HttpURLConnection.HTTP_OK || resCode == HttpURLConnection.HTTP_NO_CONTENT) ? true : false;
    }

    private void allowMethods(String... methods) {
        try {
            Field methodsField = HttpURLConnection.class.getDeclaredField("methods");
            Field unsafeField = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            unsafeField.setAccessible(true);

            // Field.modifiers is hidden since Java 12: replace the static final method list through Unsafe
            sun.misc.Unsafe unsafe = (sun.misc.Unsafe) unsafeField.get(null);
            Object base = unsafe.staticFieldBase(methodsField);
            long offset = unsafe.staticFieldOffset(methodsField);

            String[] oldMethods = (String[]) unsafe.getObject(base, offset);
            Set<String> methodsSet = new LinkedHashSet<>(Arrays.asList(oldMethods));
            methodsSet.addAll(Arrays.asList(methods));
            String[] newMethods = methodsSet.toArray(new String[0]);

            unsafe.putObject(base, offset, newMethods);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns the description of the first map key found inside errorMesg, or errorMesg itself
     * when no key matches. When the message contains the password-change-required text, it also
     * stores the account path named in it in accoutUri, so changePassword can skip the account
     * scan.
     */
    private String getErrorMessageHumanReadable(String errorMesg) {
        String errorMesgHumanReadable = errorMesg;

        for (String original : ERR_DESC_MAP.keySet()) {
            if (errorMesg.contains(original)) {
                errorMesgHumanReadable = ERR_DESC_MAP.get(original);
                if (errorMesg.contains(ERROR_REDFISH_CHG_PWD_REQUIRE)) {
                    accoutUri = getAccountUri(errorMesg);
                }
                break;
            }
        }

        return errorMesgHumanReadable;
    }

    /**
     * Returns one readable message when errMesg is set; otherwise it returns the service messages
     * from the latest checked error body, or null when neither is set.
     */
    public String[] getErrorMessage() {
        if (errMesg != null)
            return new String[]{getErrorMessageHumanReadable(errMesg)};
        return errMesgRedfish;
    }

    private void bypassCert() {
        TrustManager[] tma = new javax.net.ssl.TrustManager[]{new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return null;
            }
        }};
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, tma, new SecureRandom());
            sslSocketFactory = sc.getSocketFactory();

            hostnameVerifier = new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return true;
                }
            };
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every request opens its connection here. HTTPS connections get this client's socket factory
     * and hostname verifier once they are set up, and all other connections keep the JVM defaults.
     */
    private HttpURLConnection openConnection(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) (new URL(url)).openConnection();
        if (conn instanceof HttpsURLConnection && sslSocketFactory != null) {
            ((HttpsURLConnection) conn).setSSLSocketFactory(sslSocketFactory);
            ((HttpsURLConnection) conn).setHostnameVerifier(hostnameVerifier);
        }
        return conn;
    }

    /**
     * Checks the credentials by reading the Systems collection and returns true only when the body
     * parses as JSON and has no error key. A transport failure leaves its text in errMesg, and a
     * body that is not JSON is stored whole in errMesg. Service messages go to errMesgRedfish,
     * where isAuthError and isNeedChgPwd read them.
     */
    public boolean login() {
        String json_str = getHttpGet(url + URI_SYSTEM);
        if (json_str == null) {
            Tracer.D(new StringBuilder("[RedFish Login Failed] Failed to get http request: ").append(errMesg).toString());
            return false;
        } else {
            boolean result = false;
            try {
                errMesgRedfish = getRedFishErrorMessage(new JSONObject(json_str));
                result = (errMesgRedfish == null);
            } catch (Exception e) {
                if (e instanceof org.json.JSONException) {
                    errMesg = json_str;
                } else {
                    errMesg = e.getMessage();
                }
                Tracer.D(e);
            }

            return result;
        }
    }

    /**
     * Meaningful only after login or getResult, since it reads the messages they stored.
     */
    public boolean isAuthError() {
        return findError(ERROR_PATTERN_AUTH_INVALID);
    }

    public boolean isNeedChgPwd() {
        return findError(ERROR_PATTERN_CHG_PWD_FIRST_TIME);
    }

    /**
     * Does an exact, case-sensitive match against each stored message; returns false when no error
     * body was recorded.
     */
    private boolean findError(String desc) {
        if (this.errMesgRedfish == null) return false;
        boolean result = false;
        for (String mesg : this.errMesgRedfish) {
            if (mesg.equals(desc)) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Returns null when the body has no error key; otherwise it returns one readable message per
     * ExtendedInfo entry, so two entries give a two-element array. If the error object lacks that
     * array, the exception is logged and null comes back, just as for no error.
     */
    private String[] getRedFishErrorMessage(JSONObject rsp) {
        String[] messages = null;
        try {
            // check if error
            if (!rsp.has(KEY_ERROR)) {
                Tracer.D("[Get RedFish Error Message] No error");
                return null;
            }

            JSONObject error = rsp.getJSONObject(KEY_ERROR);
            JSONArray jExtArr = error.getJSONArray(KEY_MSG_EXT_INFO);
            messages = new String[jExtArr.length()];
            for (int i = 0; i < jExtArr.length(); i++) {
                String desc = jExtArr.getJSONObject(i).getString(KEY_MSG);
                messages[i] = getErrorMessageHumanReadable(desc);
            }
        } catch (Exception e) {
            Tracer.D(e);
        }

        return messages;
    }

    //===[ private method ]================================================
    final int account_max = 15;

    /**
     * Returns the first account path, from index 2 up to account_max, that appears inside message,
     * or null if none does; index 1 is never checked.
     */
    private String getAccountUri(String message) {
        String accountUri = null;
        for (int i = 2; i <= account_max; ++i) {
            String uri = String.format("%s%d", URI_ACCOUNT, i);
            if (message != null && message.contains(uri)) {
                accountUri = uri;
                break;
            }
        }
        return accountUri;
    }

    /**
     * Scans account resources 2 to account_max in order, one GET each, and returns the path whose
     * UserName equals username. A transport failure returns null at once, and the first service
     * error body ends the scan, so later accounts are not checked; entries without UserName are
     * skipped.
     */
    private String getAccountUri() {
        // get RedFish url
        String accountUri = null;
        for (int i = 2; i <= account_max; ++i) {
            String uri = String.format("%s%d", URI_ACCOUNT, i);
            String json_str = getHttpGet(url + uri);
            if (json_str == null) {
                Tracer.D("[Get Account URI Failed] Failed to get http request: " + errMesg);
                return null;
            } else {
                try {
                    errMesg = null;

                    JSONObject rsp = new JSONObject(json_str);
                    String[] err_mesgs = getRedFishErrorMessage(rsp);
                    if (err_mesgs != null) {
                        for (String mesg : err_mesgs) {
                            Tracer.D(new StringBuilder("[Get Account URI Failed] Index: ").append(i).append(" ").append(mesg).toString());
                        }
                        break;
                    } else if (!rsp.has(KEY_USERNAME)) {
                        Tracer.D(new StringBuilder("[Get Account URI Failed] Failed to get key 'UserName' at index: ").append(i).toString());
                    } else {
                        String bmcUsrName = rsp.getString(KEY_USERNAME);
                        if (username.equals(bmcUsrName)) {
                            Tracer.D(new StringBuilder("[Get Account URI] Find URI: ").append(uri).toString());
                            accountUri = uri;
                            break;
                        }
                    }
                } catch (Exception e) {
                    errMesg = e.getMessage();
                    Tracer.D(e);
                }
            }
        }

        return accountUri;
    }

    /**
     * Reuses the cached account path or scans for it, then PATCHes an object holding only Password
     * to it. On success the stored password and Authorization header switch to new_pwd for all
     * later calls; on failure they keep the old value.
     */
    public boolean changePassword(String new_pwd) {
        if (accoutUri == null) accoutUri = getAccountUri();
        if (accoutUri == null) return false;

        JSONObject obj = new JSONObject();
        try {
            errMesg = null;
            obj.put(KEY_PASSWORD, new_pwd);
        } catch (Exception e) {
            errMesg = e.getMessage();
            Tracer.D(e);
            return false;
        }

        String data = obj.toString();

        boolean result = setHttpPatch(url + accoutUri, data);

        Tracer.D(new StringBuilder("[Change Password] ").append((result) ? "Success" : "Failed").append(" to change password!").toString());

        // Login with new password
        if (result == true) {
            password = new_pwd;
            updateAuthHeader(username, password);
        }

        return result;
    }

    /**
     * Fetches uri relative to the base URL and returns it as JSON, or null on transport failure,
     * an unparsable body or a service error body. Each parsed body resets errMesgRedfish, to null
     * when it has no error.
     */
    public JSONObject getResult(String uri) {
        String json_str = getHttpGet(url + uri);
        if (json_str == null) {
            Tracer.D(new StringBuilder("[Get Redfish Result Failed] Failed to json string. ").append(errMesg).toString());
            return null;
        } else {
            JSONObject json = null;
            try {
                json = new JSONObject(json_str);
                errMesgRedfish = getRedFishErrorMessage(json);
                if (errMesgRedfish != null) {
                    for (String mesg : errMesgRedfish) {
                        Tracer.D(new StringBuilder("[Get Redfish Result Failed] Failed to json result. ").append(mesg).toString());
                    }
                    // A body with an error key is not handed back as data, so callers get null and
                    // read the reason from getErrorMessage.
                    json = null;
                }
            } catch (Exception e) {
                errMesg = e.getMessage();
                Tracer.D(e);
            }

            return json;
        }
    }

    /**
     * POSTs ResetType set to ForceRestart to the manager reset action; returns true for 200, 202
     * or 204.
     */
    public boolean reset() {
        JSONObject obj = new JSONObject();
        try {
            errMesg = null;
            obj.put(KEY_TYPE_RESET, VALUE_TYPE_RESTART_FORCE);
        } catch (Exception e) {
            errMesg = e.getMessage();
            Tracer.D(e);
            return false;
        }
        String data = obj.toString();
        boolean result = setHttpPost(url + URI_ACTION_RESET, data);
        return result;
    }

    private JSONObject getBmcInfo() {
        return getResult(URI_MANAGER_BMC);
    }

    /**
     * Reads the build time nested under Oem in the manager resource. Returns null when the fetch
     * fails or any of the three keys is missing, and a missing key leaves its message in errMesg.
     */
    public String getBmcBuildTime() {
        JSONObject info = getBmcInfo();
        if (info == null) return null;
        String time = null;
        try {
            time = info.getJSONObject(KEY_OEM).getJSONObject(KEY_EVVELIO_MANAGER).getString(KEY_BMCFW_BUILD_TIME);
        } catch (Exception e) {
            errMesg = e.getMessage();
            Tracer.D(e);
        }
        return time;
    }

    public JSONObject getSystemServices() {
        ResourceLocator locator = new ResourceLocator("/redfish/v1/Systems", "Members");
        return getResource(locator);
    }

    private static final String[] selMemberNames = {"LogServices", "Members", "Entries"};

    public ArrayList<JSONObject> getAllSelEntries() {
        JSONObject jsonObject = getSystemServices();
        for (String member : selMemberNames) {
            if (jsonObject != null) {
                jsonObject = getResource(jsonObject, member);
            }
        }

        ArrayList<JSONObject> selObjects = null;
        try {
            if (jsonObject != null) {
                selObjects = new ArrayList<JSONObject>();
            }

            while (jsonObject != null) {
                JSONArray selArray = jsonObject.getJSONArray(KEY_MEMBERS);
                for (int i = 0; i < selArray.length(); i++) {
                    selObjects.add(selArray.getJSONObject(i));
                }
                selArray = null;
                // getResult appends the next-page link to the base URL, so it has to be a path.
                // The loop ends after the last page or a failed fetch.
                if (jsonObject.has(KEY_MEMBERS_NEXT_URI)) {
                    String nextUri = jsonObject.getString(KEY_MEMBERS_NEXT_URI);
                    jsonObject = getResult(nextUri);
                } else {
                    jsonObject = null;
                }
            }
        } catch (JSONException e) {
            selObjects = null;
            e.printStackTrace();
        }

        return selObjects;
    }

    /**
     * Fetches locator.uri, walks memberList inside it and follows the link it reaches; with an
     * empty memberList the fetched object is returned as is. A null locator gives null.
     */
    public JSONObject getResource(ResourceLocator locator) {
        JSONObject jsonObject = null;
        if (locator != null) {
            jsonObject = getResult(locator.uri);
            jsonObject = getResource(jsonObject, locator.memberList);
        }

        return jsonObject;
    }

    public JSONObject getResource(JSONObject jsonObject, String... members) {
        return getResource(jsonObject, Arrays.asList(members));
    }

    public JSONObject getResource(JSONObject jsonObject, List<String> members) {
        ListIterator<String> lit = members.listIterator();

        String key = null;
        while (lit.hasNext() && jsonObject != null) {
            key = lit.next();
            try {
                Object object = jsonObject.get(key);
                if (object instanceof JSONObject) {
                    jsonObject = (JSONObject) object;
                } else if (object instanceof JSONArray) {
                    // Only the first element is followed; an empty array throws JSONException and
                    // the walk ends with null.
                    jsonObject = (JSONObject) ((JSONArray) object).get(0);
                } else {
                    Debug.showDebugInfo("Unrecognized element");
                    jsonObject = null;
                }
            } catch (JSONException e) {
                // Clearing key stops the link-following step below from running.
                key = null;
                jsonObject = null;
                e.printStackTrace();
                break;
            }
        }

        // key holds the last member consumed. It is null when no members were given or the walk
        // failed, and then jsonObject comes back without a fetch.
        if (key != null && jsonObject != null) {
            try {
                if (key.startsWith("#")) {
                    jsonObject = getResult(jsonObject.getString(KEY_TARGET));
                } else {
                    jsonObject = getResult(jsonObject.getString(KEY_ODATA_ID));
                }
            } catch (JSONException e) {
                jsonObject = null;
                e.printStackTrace();
            }
        }

        return jsonObject;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getURL() {
        return url;
    }
}
