// Stand-in for the OneTrust consent SDK's response (not served here).
package com.onetrust.otpublishers.headless.Public.Response;

public class OTResponse {

    private final int responseCode;
    private final String responseMessage, responseData;

    public OTResponse(int responseCode, String responseMessage, String responseData) {
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
        this.responseData = responseData;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public String getResponseData() {
        return responseData;
    }

    @Override
    public String toString() {
        return responseCode + " " + responseMessage;
    }
}
