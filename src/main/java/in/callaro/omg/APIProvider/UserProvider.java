/*
 * Wraps each user-related web service call in a static method that checks connectivity and its
 * inputs, builds a Volley request against the base_url string resource, and reports the outcome
 * through a VolleyCallback. Read-only calls go out as GET requests with their IDs as path segments
 * and are parsed by GsonRequest. Calls that send data build a MultipartEntity, which
 * MultiPartGsonRequest carries with a fixed retry policy and caching turned off. Replies are
 * parsed into User or ValidationDetails. Every request is handed to GRQ.getInstance(context), and
 * the methods keep no state of their own.
 */
package in.callaro.omg.APIProvider;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import id.zelory.compressor.Compressor;

import in.callaro.omg.ModelSchema.User;
import in.callaro.omg.ModelSchema.ValidationDetails;
import in.callaro.omg.R;
import in.callaro.omg.Utils.Utils;

import java.io.File;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * UserProvider.java - Calls webservices related to user data.
 */

public class UserProvider {

    /**
     * Signs a user in by POSTing facilityID and userID as multipart text fields to the signin
     * endpoint, and passes the parsed User to callback.onSuccess. Connectivity is checked before
     * the IDs, so an offline device gets onConnectionFailure even when the IDs are empty.
     */
    public static void login(final Context context, final String facilityID, final String userID, final VolleyCallback<User> callback) {
        if (Utils.hasInternetAccess(context)) {
            // Both IDs must be non-null and non-empty, or the caller gets onFailure(null), which
            // the callback contract uses for rejected input. If context is null once this check
            // passes, no request is built and no callback follows.
            if (userID != null && userID.length() > 0 && facilityID != null && facilityID.length() > 0) {
                if (context != null) {
                    // No separator is inserted between base_url and the path, so a base of B gives
                    // B + "signin"; the other methods build their endpoints the same way.
                    String url = context.getResources().getString(R.string.base_url);
                    url = url + "signin";

                    MultipartEntity entity = new MultipartEntity();
                    try {
                        entity.addPart("facilityID", new StringBody(facilityID));
                        entity.addPart("userID", new StringBody(userID));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The request goes to the shared GRQ queue, like the GET methods' requests.
                    GRQ rq = GRQ.getInstance(context);

                    // The two listeners turn each outcome into a single callback. A non-null User
                    // goes to onSuccess, a null body to onFailure(null), and a Volley error to
                    // onFailure with the error's toString text.
                    MultiPartGsonRequest req = new MultiPartGsonRequest<User>(url, Request.Method.POST, User.class, new Response.Listener<User>() {
                        @Override
                        public void onResponse(User response) {
                            // Every listener in this class checks callback for null, so a caller
                            // may pass null and ignore the outcome.
                            if (callback != null) {
                                if (response != null) {
                                    callback.onSuccess(response);
                                } else {
                                    callback.onFailure(null);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (callback != null) {
                                if (error != null) {
                                    callback.onFailure(error.toString());
                                } else {
                                    callback.onFailure(null);
                                }
                            }
                        }
                    }, entity);

                    // Volley's DefaultRetryPolicy starts with a 6000 ms timeout, allows 2 retries,
                    // and after each timeout adds 1.5 times the current timeout. The attempts
                    // therefore wait 6000 ms, then 6000 + 9000 = 15000 ms, then 15000 + 22500 =
                    // 37500 ms, for up to three tries in all.
                    req.setRetryPolicy(
                            new DefaultRetryPolicy(6000, 2, 1.5f));
                    // With caching off, Volley neither answers this request from its cache nor
                    // stores the reply, so each sign-in reaches the network.
                    req.setShouldCache(false);
                    rq.addToRequestQueue(req);
                }
            } else if (callback != null){
                callback.onFailure(null);
            }
        } else {
            // Being offline is reported through onConnectionFailure rather than onFailure, so
            // callers can tell a missing connection apart from rejected input or a failed request;
            // the message passed here is always null.
            if (callback != null) {
                callback.onConnectionFailure(null);
            }
        }
    }


    /**
     * Fetches a User holding the score for one facility, with the facility ID as a path segment.
     * Unlike the multipart calls, no retry policy or cache flag is set here, so the request keeps
     * whatever defaults it carries.
     */
    public static void getScore(final Context context, String facilityID, final VolleyCallback<User> callback) {
        if (Utils.hasInternetAccess(context)) {

            if (facilityID != null && facilityID.length() > 0) {
                if (context != null) {
                    String url = context.getResources().getString(R.string.base_url);
                    // The ID is appended as it is, so a facilityID of "12" gives base_url +
                    // "getScoreByFacility/facilityID/12".
                    url = url + "getScoreByFacility/facilityID/" + facilityID;

                    GsonRequest request = new GsonRequest<User>(Request.Method.GET, url, User.class, null, null, new Response.Listener<User>() {
                        @Override
                        public void onResponse(User response) {
                            if (response != null) {
                                if (callback != null) {
                                    callback.onSuccess(response);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onFailure(null);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (callback != null) {
                                if (error != null) {
                                    callback.onFailure(error.toString());
                                } else {
                                    callback.onFailure(null);
                                }
                            }
                        }
                    });

                    //Getting the shared Request Queue
                    GRQ queue = GRQ.getInstance(context);

                    //Adding request to the queue
                    queue.addToRequestQueue(request);

                }
            } else if (callback != null){
                // A null or empty facilityID never reaches the network, and the caller gets
                // onFailure(null).
                callback.onFailure(null);
            }
        } else {
            if (callback != null) {
                callback.onConnectionFailure(null);
            }
        }
    }

    /**
     * Requests the overall score and takes no parameters besides context. After the connectivity
     * check, the only early exit is a null context, which ends the call with no callback at all.
     */
    public static void getTotalScore(final Context context, final VolleyCallback<User> callback) {
        if (Utils.hasInternetAccess(context)) {
            if (context != null) {
                String url = context.getResources().getString(R.string.base_url);
                // The endpoint has no path parameters, so every call asks for the same resource.
                url = url + "getTotalScore";

                GsonRequest request = new GsonRequest<User>(Request.Method.GET, url, User.class, null, null, new Response.Listener<User>() {
                    @Override
                    public void onResponse(User response) {
                        if (response != null) {
                            if (callback != null) {
                                callback.onSuccess(response);
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailure(null);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (callback != null) {
                            if (error != null) {
                                callback.onFailure(error.toString());
                            } else {
                                callback.onFailure(null);
                            }
                        }
                    }
                });

                //Getting the shared Request Queue
                GRQ queue = GRQ.getInstance(context);

                //Adding request to the queue
                queue.addToRequestQueue(request);

            }
        } else {
            if (callback != null) {
                callback.onConnectionFailure(null);
            }
        }
    }

    /**
     * Fetches ValidationDetails for one user at one facility, with both IDs in the path. Only
     * facilityID is checked for content. userID is concatenated as given, and Java string
     * concatenation turns a null userID into the text "null".
     */
    public static void fetchUserValidation(final Context context, String facilityID, String userID, final VolleyCallback<ValidationDetails> callback) {
        if (Utils.hasInternetAccess(context)) {
            if (facilityID != null && facilityID.length() > 0) {
                if (context != null) {
                    String url = context.getResources().getString(R.string.base_url);
                    // For userID "u7" and facilityID "12" the URL is base_url +
                    // "fetchUserValidation/userId/u7/facilityID/12". Note the path key is userId,
                    // while the form fields elsewhere use userID.
                    url = url + "fetchUserValidation/userId/" + userID + "/facilityID/" + facilityID;

                    GsonRequest request = new GsonRequest<ValidationDetails>(Request.Method.GET, url, ValidationDetails.class, null, null, new Response.Listener<ValidationDetails>() {
                        @Override
                        public void onResponse(ValidationDetails response) {
                            if (response != null) {
                                if (callback != null) {
                                    callback.onSuccess(response);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onFailure(null);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (callback != null) {
                                if (error != null) {
                                    callback.onFailure(error.toString());
                                } else {
                                    callback.onFailure(null);
                                }
                            }
                        }
                    });

                    //Getting the shared Request Queue
                    GRQ queue = GRQ.getInstance(context);

                    //Adding request to the queue
                    queue.addToRequestQueue(request);

                }
            } else if (callback != null){
                // Only an empty or null facilityID leads here; userID plays no part in this
                // branch.
                callback.onFailure(null);
            }
        } else {
            if (callback != null) {
                callback.onConnectionFailure(null);
            }
        }
    }

    /**
     * Posts a score change of the given scoreType for a user at a facility and returns the updated
     * User. If building the body fails, the call ends with onFailure carrying the exception text,
     * so a body with missing parts is never queued.
     */
    public static void updateScore(Context context, final String facilityID, final String userID, final String scoreType, final VolleyCallback<User> callback) {
        if (Utils.hasInternetAccess(context)) {

            // Only the two IDs are checked here. scoreType is handled by the try block below.
            if (userID != null && userID.length() > 0 && facilityID != null && facilityID.length() > 0) {
                if (context != null) {
                    String url = context.getResources().getString(R.string.base_url);
                    url = url + "updateScore";

                    MultipartEntity entity = new MultipartEntity();
                    try {
                        // The server's field names differ from the parameter names: facilityID is
                        // sent as userFacilityID and userID as loggedInUserID.
                        entity.addPart("userFacilityID", new StringBody(facilityID));
                        entity.addPart("loggedInUserID", new StringBody(userID));
                        // A null scoreType is not checked before it is used here. Any exception is
                        // caught below and answered as onFailure, and nothing is sent.
                        entity.addPart("scoreType", new StringBody(scoreType));
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onFailure(e.toString());
                        }
                        return;
                    }
                    GRQ rq = GRQ.getInstance(context);

                    MultiPartGsonRequest req = new MultiPartGsonRequest<User>(url, Request.Method.POST, User.class, new Response.Listener<User>() {
                        @Override
                        public void onResponse(User response) {
                            if (callback != null) {
                                if (response != null) {
                                    callback.onSuccess(response);
                                } else {
                                    callback.onFailure(null);
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (callback != null) {
                                if (error != null) {
                                    callback.onFailure(error.toString());
                                } else {
                                    callback.onFailure(null);
                                }
                            }
                        }
                    }, entity);

                    // This is the same policy as in login, with attempts of 6000, 15000 and 37500
                    // ms.
                    req.setRetryPolicy(
                            new DefaultRetryPolicy(6000, 2, 1.5f));
                    req.setShouldCache(false);
                    rq.addToRequestQueue(req);
                }
            } else if (callback != null){
                // Empty or null IDs give onFailure(null) before any multipart work is done.
                callback.onFailure(null);
            }
        } else {
            if (callback != null) {
                callback.onConnectionFailure(null);
            }
        }
    }

    /**
     * Uploads a facility photo together with the user's position as a multipart PUT to
     * updateUserFacility, and returns ValidationDetails. Only photo_path is validated. The ID
     * strings and coordinates are wrapped as given, and anything thrown while the parts are built
     * is reported through onFailure with its text.
     */
    public static void updateFacility(final Context context, String photo_path, String userFacilityID, String userID, String facilityID,double currentLatitude, double currentLongitude, final VolleyCallback<ValidationDetails> callback){
        if (Utils.hasInternetAccess(context)) {
            // A null or empty photo_path is rejected with onFailure(null) before any file work is
            // done.
            if (photo_path != null && !photo_path.isEmpty() && photo_path.length() > 0) {
                // Unlike the GET methods, this one uses context without a null check, so context
                // must be non-null once internet access is confirmed.
                String url = context.getString(R.string.base_url);
                url = url + "updateUserFacility";

                // The File object only names the path. Nothing here checks that the file exists
                // before compression begins.
                File final_file = new File(photo_path);
                MultipartEntity entity = new MultipartEntity();
                try {
                    // The image is compressed before upload. If compression fails, the call answers
                    // onFailure and nothing is sent.
                    File compressedImageFile = new Compressor(context).compressToFile(final_file);
                    FileBody fileBody = new FileBody(compressedImageFile);
                    entity.addPart("photo", fileBody);
                    // The key here is UserFacilityID with a capital U, while updateScoreResource
                    // sends userFacilityID.
                    entity.addPart("UserFacilityID", new StringBody(userFacilityID));
                    entity.addPart("facilityID", new StringBody(facilityID));
                    entity.addPart("userID", new StringBody(userID));
                    // Coordinates travel as decimal text from String.valueOf. For example, 12.9716
                    // becomes "12.9716", while a small value such as 0.0001 is written as
                    // "1.0E-4".
                    entity.addPart("latitude", new StringBody(String.valueOf(currentLatitude)));
                    entity.addPart("longitude", new StringBody(String.valueOf(currentLongitude)));
                    // updatedBy carries the same userID that is already sent in the userID field.
                    entity.addPart("updatedBy", new StringBody(String.valueOf(userID)));
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailure(e.toString());
                    }
                    return;
                }
                GRQ rq = GRQ.getInstance(context);

                // This is the only call in the class sent as PUT. Its reply is parsed into
                // ValidationDetails rather than User.
                MultiPartGsonRequest req = new MultiPartGsonRequest<ValidationDetails>(url, Request.Method.PUT, ValidationDetails.class, new Response.Listener<ValidationDetails>() {
                    @Override
                    public void onResponse(ValidationDetails response) {
                        if (callback != null) {
                            if (response != null) {
                                callback.onSuccess(response);
                            } else {
                                callback.onFailure(null);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (callback != null) {
                            if (error != null) {
                                callback.onFailure(error.toString());
                            } else {
                                callback.onFailure(null);
                            }
                        }
                    }
                }, entity);

                // The same retry policy and cache setting as the POST uploads apply to this PUT.
                req.setRetryPolicy(
                        new DefaultRetryPolicy(6000, 2, 1.5f));
                req.setShouldCache(false);
                rq.addToRequestQueue(req);

            } else if (callback != null) {
                callback.onFailure(null);
            }
        }else if (callback != null) {
            callback.onConnectionFailure(null);
        }
    }

    /**
     * Uploads a resource file for a user facility as a multipart POST to updateScoreResource. This
     * method has no connectivity check, so it never calls onConnectionFailure. A network error
     * instead reaches the error listener and becomes onFailure with Volley's error text.
     */
    public static void updateScoreResource(Context context, String fileURL, String userFacilityID, String userID,String type, final VolleyCallback<ValidationDetails> callback){
        // Only fileURL is checked. Despite its name, it is used as a local file path for new File.
        if (fileURL != null && fileURL.length() > 0) {
            // context is dereferenced here without a null check.
            String url = context.getString(R.string.base_url);
            url = url + "updateScoreResource";

            File final_file = new File(fileURL);
            MultipartEntity entity = new MultipartEntity();
            try {
                FileBody fileBody;
                // Photos are compressed before upload, other resources are sent as they are
                if(type.equals("P")) {
                    // type.equals is called on type itself, so a null type throws here, and the
                    // catch below reports it as onFailure.
                    File compressedImageFile = new Compressor(context).compressToFile(final_file);
                     fileBody = new FileBody(compressedImageFile);
                } else {
                    fileBody = new FileBody(final_file);
                }
                // The file goes under the part name resourceURL, and resourceType repeats the type
                // that chose between compression and the raw file; for example, "P" marks a
                // compressed photo.
                entity.addPart("resourceURL", fileBody);
                entity.addPart("userFacilityID", new StringBody(userFacilityID));
                entity.addPart("createdBy", new StringBody(userID));
                entity.addPart("resourceType", new StringBody(type));
            } catch (Exception e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onFailure(e.toString());
                }
                return;
            }
            GRQ rq = GRQ.getInstance(context);

            // The reply is parsed into ValidationDetails, with the same listener handling as the
            // other uploads.
            MultiPartGsonRequest req = new MultiPartGsonRequest<ValidationDetails>(url, Request.Method.POST, ValidationDetails.class, new Response.Listener<ValidationDetails>() {
                @Override
                public void onResponse(ValidationDetails response) {
                    if (callback != null) {
                        if (response != null) {
                            callback.onSuccess(response);
                        } else {
                            callback.onFailure(null);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (callback != null) {
                        if (error != null) {
                            callback.onFailure(error.toString());
                        } else {
                            callback.onFailure(null);
                        }
                    }
                }
            }, entity);

            req.setRetryPolicy(
                    new DefaultRetryPolicy(6000, 2, 1.5f));
            req.setShouldCache(false);
            rq.addToRequestQueue(req);

        } else if (callback != null) {
            callback.onFailure(null);
        }
    }


    /**
     * Logs a user facility out with a GET that puts userFacilityID in the path. userFacilityID is
     * not checked, so a null or empty value still produces a request. For example, null gives
     * base_url + "logout/userFacilityID/null".
     */
    public static void logout(final Context context, String userFacilityID, final VolleyCallback<User> callback) {
        if (Utils.hasInternetAccess(context)) {
            if (context != null) {
                String url = context.getResources().getString(R.string.base_url);
                url = url + "logout/userFacilityID/" + userFacilityID;

                // The User parsed from the logout reply goes to onSuccess. A null body counts as
                // failure and gives onFailure(null).
                GsonRequest request = new GsonRequest<User>(Request.Method.GET, url, User.class, null, null, new Response.Listener<User>() {
                    @Override
                    public void onResponse(User response) {
                        if (response != null) {
                            if (callback != null) {
                                callback.onSuccess(response);
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailure(null);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (callback != null) {
                            if (error != null) {
                                callback.onFailure(error.toString());
                            } else {
                                callback.onFailure(null);
                            }
                        }
                    }
                });

                //Getting the shared Request Queue
                GRQ queue = GRQ.getInstance(context);

                //Adding request to the queue
                queue.addToRequestQueue(request);

            }
        } else {
            // Offline logouts are reported only through onConnectionFailure; nothing is queued for
            // later sending.
            if (callback != null) {
                callback.onConnectionFailure(null);
            }
        }
    }
}
