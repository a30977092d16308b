/*
 * Declares the tracking server's endpoints for Retrofit, which ApiClient turns into a working
 * service. Every method posts URL-encoded form data to the same relative path, so the action field
 * alone tells the server which operation is meant. Replies come back either as Call objects that
 * callers execute or enqueue, or as RxJava Observable and Single streams through the adapter that
 * ApiClient registers. The int and boolean fields are primitives, so they are always sent, as
 * decimal text or as "true" or "false".
 */
package app.tracking.core.data.network;

import com.taltator.flitrack.vts.models.DashboardResponse;
import com.taltator.flitrack.vts.models.DriverBean;
import com.taltator.flitrack.vts.models.LoginDetail;
import com.taltator.flitrack.vts.models.TimeZoneBean;
import com.taltator.flitrack.vts.models.TooltipItem;
import com.taltator.flitrack.vts.models.TravelSummaryItem;

import java.util.ArrayList;

import io.reactivex.Observable;
import io.reactivex.Single;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The tracking server's API. Every call is a form post to "api" whose first field names the server
 * action; a null argument is left out of the form.
 */
public interface ApiService {

    /**
     * Returns an Observable whose post happens only when it is subscribed. The reply is parsed
     * straight into DashboardResponse, not into an ApiResponse wrapper.
     */
    @FormUrlEncoded
    @POST("api")
    Observable<DashboardResponse> getToConnectStatus(@Field("action") String action, @Field("serverName") String serverName);

    /**
     * fcmTokenReady, emulator and operation are always in the form, while any null string such as
     * a missing pushToken drops out. The reply rows are LoginDetail objects inside an ApiResponse,
     * so callers read status and data through its getters.
     */
    @FormUrlEncoded
    @POST("api")
    Observable<ApiResponse<ArrayList<LoginDetail>>> login(@Field("action") String action, @Field("userName") String userName,
                                                          @Field("password") String password, @Field("deviceId") String deviceId,
                                                          @Field("pushToken") String pushToken, @Field("appVersion") String appVersion,
                                                          @Field("packageName") String packageName, @Field("platform") String platform,
                                                          @Field("fcmTokenReady") boolean fcmTokenReady, @Field("emulator") boolean emulator,
                                                          @Field("mode") String mode, @Field("permissionId") String permissionId,
                                                          @Field("window") String window, @Field("operation") int operation,
                                                          @Field("extraInfo") String extraInfo, @Field("sdkVersion") String sdkVersion);

    /**
     * Returns a Call rather than a stream, so the caller chooses between execute and enqueue. One
     * Call object can run only once; clone it to send again.
     */
    @FormUrlEncoded
    @POST("api")
    Call<DashboardResponse> logout(@Field("action") String action, @Field("userId") String userId, @Field("appName") String appName,
                                   @Field("token") String token, @Field("mode") String mode, @Field("permissionId") String permissionId,
                                   @Field("window") String window, @Field("operation") int operation, @Field("deviceId") String deviceId);

    /**
     * Sends password, oldPassword and newPassword as three separate fields. Each one that is null
     * is left out of the form rather than sent empty.
     */
    @FormUrlEncoded
    @POST("api")
    Call<DashboardResponse> changePassword(@Field("action") String action, @Field("userName") String userName,
                                           @Field("password") String password, @Field("oldPassword") String oldPassword,
                                           @Field("newPassword") String newPassword, @Field("mode") String mode,
                                           @Field("permissionId") String permissionId, @Field("window") String window,
                                           @Field("updatedBy") String updatedBy, @Field("deviceId") String deviceId);

    /**
     * settingValue is typed as a String, so numbers and flags have to be turned into text before
     * the call.
     */
    @FormUrlEncoded
    @POST("api")
    Call<DashboardResponse> setMobilesetting(@Field("action") String action, @Field("userName") String userName,
                                             @Field("settingName") String settingName, @Field("settingValue") String settingValue,
                                             @Field("mode") String mode, @Field("permissionId") String permissionId,
                                             @Field("window") String window, @Field("updatedBy") String updatedBy,
                                             @Field("deviceId") String deviceId);

    /**
     * The shortest of three overloads, which differ only in the fields they send. Here mode,
     * permissionId, window, operation, token and filter are all absent from the form.
     */
    @FormUrlEncoded
    @POST("api")
    Call<DashboardResponse> getDashboardData(@Field("action") String action, @Field("userId") String userId,
                                             @Field("status") String status, @Field("tempReport") boolean tempReport);

    /**
     * Adds the permission context and the token. operation is an int, so it is sent even when it
     * is 0.
     */
    @FormUrlEncoded
    @POST("api")
    Call<DashboardResponse> getDashboardData(@Field("action") String action, @Field("userId") String userId,
                                             @Field("status") String status, @Field("tempReport") boolean tempReport,
                                             @Field("mode") String mode, @Field("permissionId") String permissionId,
                                             @Field("window") String window, @Field("operation") int operation,
                                             @Field("token") String token);

    /**
     * Matches the overload above plus filter. With a null filter the form carries the same fields
     * as that overload.
     */
    @FormUrlEncoded
    @POST("api")
    Call<DashboardResponse> getDashboardData(@Field("action") String action, @Field("userId") String userId,
                                             @Field("status") String status, @Field("tempReport") boolean tempReport,
                                             @Field("filter") String filter, @Field("mode") String mode,
                                             @Field("permissionId") String permissionId, @Field("window") String window,
                                             @Field("operation") int operation, @Field("token") String token);

    /**
     * A null projectId is left out of the form. operation is always sent.
     */
    @FormUrlEncoded
    @POST("api")
    Call<DashboardResponse> getVehicleList(@Field("action") String action, @Field("userId") String userId, @Field("mode") String mode,
                                           @Field("permissionId") String permissionId, @Field("window") String window,
                                           @Field("operation") int operation, @Field("projectId") String projectId);

    /** filter: the report's mode ("Open", "Reset", "Filter") or a vehicle number to search for. */
    @FormUrlEncoded
    @POST("api")
    Call<DashboardResponse> getStopPageSummary(@Field("action") String action, @Field("userId") String userId,
                                               @Field("fromDate") String fromDate, @Field("toDate") String toDate,
                                               @Field("vehicleId") String vehicleId, @Field("companyIds") String companyIds,
                                               @Field("groupIds") String groupIds, @Field("reportType") String reportType,
                                               @Field("branchIds") String branchIds, @Field("filter") String filter,
                                               @Field("permissionId") String permissionId, @Field("window") String window,
                                               @Field("operation") int operation, @Field("projectId") String projectId);

    /**
     * Returns TravelSummaryItem rows inside an ApiResponse, and sends language, which the other
     * report calls lack. Here branchIds comes before groupIds, while getStopPageSummary takes
     * groupIds, then reportType, then branchIds, so callers passing arguments by position must
     * follow each signature.
     */
    @FormUrlEncoded
    @POST("api")
    Observable<ApiResponse<ArrayList<TravelSummaryItem>>> getTravelSummary(@Field("action") String action, @Field("userId") String userId,
                                                                           @Field("fromDate") String fromDate, @Field("toDate") String toDate,
                                                                           @Field("companyIds") String companyIds,
                                                                           @Field("branchIds") String branchIds,
                                                                           @Field("groupIds") String groupIds, @Field("filter") String filter,
                                                                           @Field("permissionId") String permissionId,
                                                                           @Field("window") String window, @Field("operation") int operation,
                                                                           @Field("language") String language);

    /**
     * Both ids are strings, so a null resellerId is dropped from the form rather than sent as
     * empty text.
     */
    @FormUrlEncoded
    @POST("api")
    Call<DashboardResponse> getCompany(@Field("action") String action, @Field("userId") String userId, @Field("resellerId") String resellerId);

    /**
     * companyIds is a single form field, so several ids must already be joined into one string by
     * the caller.
     */
    @FormUrlEncoded
    @POST("api")
    Call<DashboardResponse> getBranches(@Field("action") String action, @Field("userId") String userId, @Field("companyIds") String companyIds);

    /**
     * Sends the company and branch selections together with userId in one form. Either selection
     * drops out when null.
     */
    @FormUrlEncoded
    @POST("api")
    Call<DashboardResponse> getGroups(@Field("action") String action, @Field("userId") String userId, @Field("companyIds") String companyIds,
                                      @Field("branchIds") String branchIds);

    /**
     * A Single emits exactly one reply or one error. fleetId is an int here, while
     * SessionManager.getFleetId returns a String, so that value must be parsed before the call.
     */
    @FormUrlEncoded
    @POST("api")
    Single<ApiResponse<ArrayList<DriverBean>>> getDriverInfo(@Field("action") String action, @Field("fleetId") int fleetId,
                                                             @Field("activeOnly") boolean activeOnly);

    /**
     * authKey is an ordinary form field. SessionManager.getAuthKey fills it with the user id.
     */
    @FormUrlEncoded
    @POST("api")
    Observable<ApiResponse<ArrayList<TooltipItem>>> getToolTipData(@Field("action") String action, @Field("authKey") String authKey,
                                                                    @Field("vehicleId") String vehicleId, @Field("appName") String appName);

    /**
     * Uses the same mode, permission, window, operation and project fields as getVehicleList, with
     * resellerId added.
     */
    @FormUrlEncoded
    @POST("api")
    Call<DashboardResponse> getDeviceAddData(@Field("action") String action, @Field("userId") String userId,
                                             @Field("resellerId") String resellerId, @Field("mode") String mode,
                                             @Field("permissionId") String permissionId, @Field("window") String window,
                                             @Field("operation") int operation, @Field("projectId") String projectId);

    /**
     * Only the action and resellerId are sent. A null resellerId leaves action as the sole field.
     */
    @FormUrlEncoded
    @POST("api")
    Call<DashboardResponse> getDeviceModels(@Field("action") String action, @Field("resellerId") String resellerId);

    /**
     * companyId is a primitive int, so it is always sent, 0 included.
     */
    @FormUrlEncoded
    @POST("api")
    Call<DashboardResponse> getLocation(@Field("action") String action, @Field("companyId") int companyId);

    /**
     * companyId and branchId are always sent. Only resellerId can drop out, when it is null.
     */
    @FormUrlEncoded
    @POST("api")
    Call<DashboardResponse> getUsers(@Field("action") String action, @Field("resellerId") String resellerId,
                                     @Field("companyId") int companyId, @Field("branchId") int branchId);

    @FormUrlEncoded
    @POST("api")
    Call<DashboardResponse> getTheme(@Field("action") String action, @Field("resellerId") String resellerId);

    /**
     * deviceModelId is a String here but an int in addDevice, so callers convert it between the
     * two forms.
     */
    @FormUrlEncoded
    @POST("api")
    Call<DashboardResponse> getPortSpecification(@Field("action") String action, @Field("deviceModelId") String deviceModelId);

    /**
     * The form carries only the action field. The Single delivers the whole TimeZoneBean list at
     * once.
     */
    @FormUrlEncoded
    @POST("api")
    Single<ApiResponse<ArrayList<TimeZoneBean>>> getTimeZoneData(@Field("action") String action);

    /**
     * Builds one form of about two dozen fields. Every int (companyId, branchId, userId, themeId,
     * userGroupId, vehicleModelId, deviceModelId, operation) is always sent, while strings drop
     * out when null. userId is an int, but loginUserId is a String, like the value
     * SessionManager.getLoginUserId returns.
     */
    @FormUrlEncoded
    @POST("api")
    Call<DashboardResponse> addDevice(@Field("action") String action, @Field("resellerId") String resellerId,
                                      @Field("companyId") int companyId, @Field("companyName") String companyName,
                                      @Field("branchId") int branchId, @Field("branchName") String branchName,
                                      @Field("userId") int userId, @Field("userName") String userName,
                                      @Field("password") String password, @Field("mobileNo") String mobileNo,
                                      @Field("themeId") int themeId, @Field("userGroupId") int userGroupId,
                                      @Field("vehicleNo") String vehicleNo, @Field("vehicleModelId") int vehicleModelId,
                                      @Field("simNo") String simNo, @Field("imei") String imei,
                                      @Field("deviceModelId") int deviceModelId, @Field("loginUserId") String loginUserId,
                                      @Field("expireDate") String expireDate, @Field("portAllocation") String portAllocation,
                                      @Field("timeZoneId") String timeZoneId, @Field("mode") String mode,
                                      @Field("permissionId") String permissionId, @Field("window") String window,
                                      @Field("operation") int operation, @Field("projectId") String projectId);
}
