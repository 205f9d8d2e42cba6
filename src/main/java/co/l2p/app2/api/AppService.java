/*
 * Declares the HTTP endpoints the app calls through Retrofit, grouped into account and car calls,
 * learner calls and supervisor calls, each returning a Call that sends nothing until it is
 * executed or enqueued. Most calls carry the user's id as a path segment and the access token in
 * the Authorization header; sign-in, sign-up and the two email calls send no token. Bodies are
 * either a HashMap serialized by the converter the Retrofit instance is built with, or multipart
 * forms of text parts plus file parts for photos and signatures.
 */
package co.l2p.app2.api;

import co.l2p.app2.model.CarsDTO;
import co.l2p.app2.model.DrivingSessionDTO;
import co.l2p.app2.model.DrivingSessionResultDTO;
import co.l2p.app2.model.DrivingSessionsDTO;
import co.l2p.app2.model.ExternalSessionDTO;
import co.l2p.app2.model.ExternalSessionsDTO;
import co.l2p.app2.model.LearnersDTO;
import co.l2p.app2.model.LearningGoalsDTO;
import co.l2p.app2.model.PendingSessionDTO;
import co.l2p.app2.model.PrerideInfoDTO;
import co.l2p.app2.model.SignInDTO;
import co.l2p.app2.model.SupervisorsDTO;
import co.l2p.app2.model.UserDTO;
import co.l2p.app2.model.dashboard.DashboardDTO;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Every path starts with a slash, so Retrofit resolves it against the host root of the base URL,
 * dropping any path the base URL has.
 */
public interface AppService {

    //------------------Users----------------------------------------
    @POST("/users/sign-in")
    Call<SignInDTO> signIn(@Body HashMap<String, Object> body, @Header("Device") String deviceType);

    /**
     * Reads one user's profile by id.
     */
    @GET("/users/{userId}")
    Call<UserDTO> readUser(@Path("userId") String userId, @Header("Authorization") String token);

    /**
     * Profile edits are sent as POST multipart: each map key becomes a text part name, and the
     * photo travels as a separate file part.
     */
    @Multipart
    @POST("/users/{userId}")
    Call<ResponseBody> updateUser(@Path("userId") String userId, @Header("Authorization") String token,
                                  @PartMap Map<String, RequestBody> params,
                                  @Part MultipartBody.Part photoFile);

    /**
     * No Authorization header, since the account does not exist yet; userType selects the sign-up
     * variant through the path.
     */
    @Multipart
    @POST("/users/sign-up/{userType}")
    Call<ResponseBody> signUp(@Path("userType") String userType,
                              @PartMap Map<String, RequestBody> params,
                              @Part MultipartBody.Part photoFile);

    // My Cars

    @GET("/users/{userId}/cars")
    Call<CarsDTO> user_readCars(@Path("userId") String userId, @Header("Authorization") String token);

    /**
     * Both the owner and the car are identified in the path; the raw ResponseBody should be closed
     * by the caller after reading.
     */
    @DELETE("/users/{userId}/cars/{carId}")
    Call<ResponseBody> user_deleteCar(@Path("userId") String userId, @Path("carId") String carId, @Header("Authorization") String token);

    /**
     * The HashMap is the whole JSON body, so its keys must match what the server expects for a
     * car.
     */
    @POST("/users/{userId}/cars")
    Call<ResponseBody> user_addCar(@Path("userId") String userId, @Header("Authorization") String token, @Body HashMap<String ,Object> params);

    /**
     * The device token goes in a header named Device, the same header name signIn uses for its
     * device type.
     */
    @POST("/users/update-device-token")
    Call<ResponseBody> updateDeviceToken(@Header("Authorization") String token, @Header("Device") String deviceToken);

    /**
     * Returns the same SignInDTO type as signIn, but authenticates with an existing token instead
     * of credentials.
     */
    @GET("/users/access-token")
    Call<SignInDTO> readAccessToken(@Header("Authorization") String token);

    /**
     * Unauthenticated; the address to mail is carried in params.
     */
    @POST("/users/resend-confirmation-email")
    Call<ResponseBody> resendConfirmationEmail(@Body HashMap<String, Object> params);

    /**
     * Unauthenticated, like resendConfirmationEmail.
     */
    @POST("/users/send-password-reset-email")
    Call<ResponseBody> sendPasswordResetEmail(@Body HashMap<String, Object> params);


    // Learner ----------------------------------------------------------------------------------------------------------------

    @GET("/learners/{userId}/learning-goals")
    Call<LearningGoalsDTO> learner_learningGoals(@Path("userId") String userId, @Header("Authorization") String token);

    /**
     * Returns the SupervisorsDTO shape that SupervisorsAdapter displays.
     */
    @GET("/learners/{userId}/supervisors")
    Call<SupervisorsDTO> learner_readSupervisors(@Path("userId") String userId, @Header("Authorization") String token);

    @GET("/learners/{userId}/dashboard")
    Call<DashboardDTO> learner_readDashboard(@Path("userId") String userId, @Header("Authorization") String token);

    /**
     * Overloaded with the next method: two arguments read the whole logbook, three read a single
     * session.
     */
    @GET("/learners/{userId}/completed-sessions")
    Call<DrivingSessionsDTO> learner_readLogbook(@Path("userId") String userId, @Header("Authorization") String token);

    /**
     * Same path with the session id appended, returning one DrivingSessionDTO instead of a list.
     */
    @GET("/learners/{userId}/completed-sessions/{drivingSessionId}")
    Call<DrivingSessionDTO> learner_readLogbook(@Path("userId") String userId, @Path("drivingSessionId") String drivingSessionId, @Header("Authorization") String token);

    /**
     * The export comes back as a raw ResponseBody; the time offset is sent as a string query
     * parameter.
     */
    @GET("/learners/{userId}/export")
    Call<ResponseBody> learner_exportLogbook(@Path("userId") String userId, @Header("Authorization") String token, @Query("secondsFromGMT") String secondsFromGMT);

    /**
     * learnerSupervisorId is the link's id, the same kind of id SupervisorsAdapter hands to
     * onClickMenuDelete.
     */
    @DELETE("/learners/{userId}/learner-supervisors/{learnerSupervisorId}")
    Call<ResponseBody> learner_deleteSupervisor(@Path("userId") String userId, @Path("learnerSupervisorId") String learnerSupervisorId, @Header("Authorization") String token);

    /**
     * Body fields identify the supervisor to link.
     */
    @POST("/learners/{userId}/supervisors")
    Call<ResponseBody> learner_addSupervisor(@Path("userId") String userId, @Header("Authorization") String token, @Body HashMap<String ,Object> params);

    /**
     * GET on the same path that learner_submitRecordCompletion posts to, reading the saved form.
     */
    @GET("/learners/{userId}/submit-record-completion")
    Call<ResponseBody> learner_readRecordCompletion(@Path("userId") String userId, @Header("Authorization") String token);

    /**
     * Reads the form that learner_saveSaferDriversCourse posts to the same path.
     */
    @GET("/learners/{userId}/safer-drivers-course")
    Call<ResponseBody> learner_readSaferDriversCourse(@Path("userId") String userId, @Header("Authorization") String token);

    /**
     * Lists sessions logged outside the app, distinct from completed-sessions.
     */
    @GET("/learners/{userId}/external-sessions")
    Call<ExternalSessionsDTO> learner_readExternalLogbook(@Path("userId") String userId, @Header("Authorization") String token);

    /**
     * Reads one external session by id.
     */
    @GET("/learners/{userId}/external-sessions/{externalSessionId}")
    Call<ExternalSessionDTO> learner_readExternalLogbookSession(@Path("userId") String userId, @Path("externalSessionId") String externalSessionId, @Header("Authorization") String token);

    /**
     * Deletes one external session by id.
     */
    @DELETE("/learners/{userId}/external-sessions/{externalSessionId}")
    Call<ResponseBody> learner_deleteExternalLogbook(@Path("userId") String userId, @Path("externalSessionId") String externalSessionId, @Header("Authorization") String token);

    /**
     * Retrofit leaves out a query parameter whose value is null, so supervisorId may be omitted.
     */
    @GET("/learners/{userId}/pre-ride-info")
    Call<PrerideInfoDTO> learner_readPrerideInfo(@Path("userId") String userId, @Header("Authorization") String token, @Query("supervisor_id") String supervisorId);

    /**
     * The only call that creates a driving session, with POST; the following calls use PUT on an
     * existing drivingSessionId.
     */
    @POST("/learners/{userId}/driving-sessions")
    Call<DrivingSessionResultDTO> learner_startSession(@Path("userId") String learnerId, @Header("Authorization") String token,  @Body HashMap<String ,Object> params);

    /**
     * Learner-side start confirmation for an existing session.
     */
    @PUT("/learners/{userId}/driving-sessions/{drivingSessionId}/start_approved")
    Call<DrivingSessionResultDTO> learner_startSessionApproved(@Path("userId") String learnerId, @Path("drivingSessionId") String drivingSessionId, @Header("Authorization") String token,  @Body HashMap<String ,Object> params);

    /**
     * Learner-side end request, paired with supervisor_endSession under the same session id.
     */
    @PUT("/learners/{userId}/driving-sessions/{drivingSessionId}/end_request")
    Call<DrivingSessionResultDTO> learner_endSession(@Path("userId") String learnerId, @Path("drivingSessionId") String drivingSessionId, @Header("Authorization") String token,  @Body HashMap<String ,Object> params);

    /**
     * Learner-side end confirmation.
     */
    @PUT("/learners/{userId}/driving-sessions/{drivingSessionId}/end_approved")
    Call<DrivingSessionResultDTO> learner_endSessionApproved(@Path("userId") String learnerId, @Path("drivingSessionId") String drivingSessionId, @Header("Authorization") String token,  @Body HashMap<String ,Object> params);

    /**
     * Posts one coordinate record per call under the session's path.
     */
    @POST("/learners/{userId}/driving-sessions/{drivingSessionId}/driving_session_coordinates")
    Call<ResponseBody> learner_logSessionCoordinate(@Path("userId") String learnerId, @Path("drivingSessionId") String drivingSessionId, @Header("Authorization") String token, @Body HashMap<String ,Object> params);

    /**
     * action is a free string placed in the path, so its allowed values are set by the server.
     */
    @GET("/learners/{userId}/driving-sessions/{drivingSessionId}/approval/{action}")
    Call<ResponseBody> learner_readSessionApproval(@Path("userId") String learnerId, @Path("drivingSessionId") String drivingSessionId,
                                                @Path("action") String action, @Header("Authorization") String token, @Query("supervisor_id") String supervisorId);

    /**
     * Two signature parts; Retrofit leaves a null part out of the request.
     */
    @Multipart
    @POST("/learners/{userId}/submit-record-completion")
    Call<ResponseBody> learner_submitRecordCompletion(@Path("userId") String userId, @Header("Authorization") String token,
                                              @PartMap Map<String, RequestBody> params,
                                              @Part MultipartBody.Part learnerSignature,
                                              @Part MultipartBody.Part supervisorSignature);
    /**
     * Same multipart pattern as record completion, with two facilitator signature parts.
     */
    @Multipart
    @POST("/learners/{userId}/safer-drivers-course")
    Call<ResponseBody> learner_saveSaferDriversCourse(@Path("userId") String userId, @Header("Authorization") String token,
                                                      @PartMap Map<String, RequestBody> params,
                                                      @Part MultipartBody.Part classroomFacilitatorSignature,
                                                      @Part MultipartBody.Part inVehicleFacilitatorSignature);

    /**
     * Only one signature file part, for the supervisor.
     */
    @Multipart
    @POST("/learners/{userId}/external-sessions")
    Call<ResponseBody> learner_saveExternalLogbook(@Path("userId") String userId, @Header("Authorization") String token,
                                                   @PartMap Map<String, RequestBody> params,
                                                   @Part MultipartBody.Part supervisorSignature);



    // Supervisor
    @GET("/supervisors/{userId}/pending-session")
    Call<PendingSessionDTO> supervisor_readPendingSession(@Path("userId") String userId, @Header("Authorization") String token);

    /**
     * Lists the learners linked to a supervisor.
     */
    @GET("/supervisors/{userId}/learners")
    Call<LearnersDTO> supervisor_readLearners(@Path("userId") String userId, @Header("Authorization") String token);

    /**
     * Supervisor-side counterpart of learner_learningGoals.
     */
    @GET("/supervisors/{userId}/learning-goals")
    Call<LearningGoalsDTO> supervisor_learningGoals(@Path("userId") String userId, @Header("Authorization") String token);

    /**
     * Path ends in end_requested, unlike the learner's end_request.
     */
    @PUT("/supervisors/{userId}/driving-sessions/{drivingSessionId}/end_requested")
    Call<DrivingSessionResultDTO> supervisor_endSession(@Path("userId") String supervisorId, @Path("drivingSessionId") String drivingSessionId, @Header("Authorization") String token,  @Body HashMap<String ,Object> params);

    /**
     * Supervisor-side start call for an existing session.
     */
    @PUT("/supervisors/{userId}/driving-sessions/{drivingSessionId}/start_requested")
    Call<DrivingSessionResultDTO> supervisor_startSession(@Path("userId") String supervisorId, @Path("drivingSessionId") String drivingSessionId, @Header("Authorization") String token,  @Body HashMap<String ,Object> params);

    /**
     * PUT without a body; the link id in the path is the whole request.
     */
    @PUT("/supervisors/{userId}/learner-supervisors/{learnerSupervisorId}/approve")
    Call<ResponseBody> supervisor_approveLearner(@Path("userId") String userId, @Path("learnerSupervisorId") String learnerSupervisorId, @Header("Authorization") String token);

    /**
     * Removes a learner link from the supervisor side, mirroring learner_deleteSupervisor.
     */
    @DELETE("/supervisors/{userId}/learner-supervisors/{learnerSupervisorId}")
    Call<ResponseBody> supervisor_deleteLearner(@Path("userId") String userId, @Path("learnerSupervisorId") String learnerSupervisorId, @Header("Authorization") String token);
}
