/*
 * Declares the driver app's HTTP endpoints for Retrofit, which builds the implementation at
 * runtime. Each method returns a Call<String> that does nothing until it is executed or enqueued,
 * and its body arrives as raw text, so callers parse it themselves. Every call except version() is
 * a form-encoded PUT that sends the X-AUTH-TOKEN header and its arguments as form fields.
 */
package com.mineza.tms.app.mobile.driver.api;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PUT;

/**
 * Paths start with a slash, so Retrofit resolves them from the host root and drops any path in the
 * base URL. Returning String needs a converter factory on the Retrofit instance that can produce
 * strings. tracker takes latitude and longitude as strings, so formatting them is up to the
 * caller.
 */
public interface ApiService {
    // 버전확인
    @GET("/download/android/version.txt")
    Call<String> version();

    // 공통 바코드 조회
    @FormUrlEncoded
    @PUT("/api/driver/getBarcodeInfo")
    Call<String> getBarcodeInfo(@Header("X-AUTH-TOKEN") String authToken,
                                @Field("barcode") String barcode);

    // Driver 위치 정보 전송
    @FormUrlEncoded
    @PUT("/api/driver/tracker")
    Call<String> tracker(@Header("X-AUTH-TOKEN") String authToken,
                         @Field("deviceId") String deviceId,
                         @Field("latitude") String latitude,
                         @Field("longitude") String longitude,
                         @Field("userAgent") String userAgent);

    // Driver 바코드 정보 전송
    @FormUrlEncoded
    @PUT("/api/driver/barcode")
    Call<String> barcode(@Header("X-AUTH-TOKEN") String authToken,
                         @Field("barcode") String barcode);

    // Driver 집화완료
    @FormUrlEncoded
    @PUT("/api/driver/dpTrunkLoad")
    Call<String> dpTrunkLoad(@Header("X-AUTH-TOKEN") String authToken,
                         @Field("barcode") String barcode);

    // FCM Token 전송
    @FormUrlEncoded
    @PUT("/api/driver/registerFcmToken")
    Call<String> registerFcmToken(@Header("X-AUTH-TOKEN") String authToken,
                                  @Field("token") String token);

    // 터미널입고 전송
    @FormUrlEncoded
    @PUT("/api/driver/terminalIn")
    Call<String> terminalIn(@Header("X-AUTH-TOKEN") String authToken,
                            @Field("barcode") String barcode,
                            @Field("terminalCode") String terminalCode);

    // 터미널 최종입고 전송
    @FormUrlEncoded
    @PUT("/api/driver/terminalFinalIn")
    Call<String> terminalFinalIn(@Header("X-AUTH-TOKEN") String authToken,
                            @Field("barcode") String barcode);

    // 기사 등록 및 변경
    @FormUrlEncoded
    @PUT("/api/driver/changeDriver")
    Call<String> changeDriver(@Header("X-AUTH-TOKEN") String authToken,
                                       @Field("barcode") String barcode);
}
