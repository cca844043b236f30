/*
 * Runs a one-shot data synchronization in the background. Each request flag set in the intent
 * triggers one blocking download from the contamination client; the result is indexed into a map
 * and written to local storage through the response helper. Default comments and both target lists
 * are also handed to the application handler. onCreate wires up the client, handler and helper
 * first. onHandleIntent then takes the caller's ResultReceiver, reports START, runs the requested
 * fetches in a fixed order and reports a final outcome based on the failure count. Intents are
 * handled one at a time on the IntentService worker thread, so the calls can execute
 * synchronously.
 */
package com.norvolin.contamination.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.google.gson.JsonSyntaxException;
import com.norvolin.contamination.R;
import com.norvolin.contamination.application.handlers.ContaminationApplicationHandler;
import com.norvolin.contamination.core.helpers.response.ResponseHelper;
import com.norvolin.contamination.core.helpers.response.ResponseHelperFactory;
import com.norvolin.contamination.core.models.DefaultComment;
import com.norvolin.contamination.core.models.User;
import com.norvolin.contamination.core.services.receivers.Progress;
import com.norvolin.contamination.models.ContaminationTargetMulti;
import com.norvolin.contamination.models.ContaminationTargetSimple;
import com.norvolin.contamination.models.ContaminationTargetType;
import com.norvolin.contamination.network.ContaminationHttpClient;

import logging.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ContaminationFetchService extends IntentService {
    /**
     * Intent extra keys; each request runs only when its boolean extra is present and true.
     */
    public static final String FETCH_DEFAULT_COMMENTS = "fetch-default-comments";
    public static final String FETCH_MOBILE_USERS = "fetch-handy-users";
    public static final String FETCH_MULTI_TARGETS = "fetch-targets-multi";
    /**
     * Sent nowhere in this class; the receiver gets the codes 0, 1, 2, 3 and 5 instead.
     */
    public static final int FETCH_RESULT_ERROR = 1;
    public static final int FETCH_RESULT_OK = 0;
    public static final String FETCH_SIMPLE_TARGETS = "fetch-targets-simple";
    public static final String FETCH_TARGET_TYPES = "fetch-targets-types";
    private final String TAG = getClass().getSimpleName();
    private ContaminationApplicationHandler app;
    private ContaminationHttpClient client;
    private int FETCH_RESULT = FETCH_RESULT_OK;
    /**
     * Replaced at the start of every intent, so progress for an intent goes to that intent's own
     * receiver. When it is null, progress is dropped without notice.
     */
    private ResultReceiver receiver;
    private ResponseHelper responseHelper;

    public ContaminationFetchService() {
        super("ContaminationFetchService");
    }

    /**
     * Sends a bundle holding one key/value pair under the given result code. With no receiver the
     * message is discarded, so the fetches can still run without a listener.
     */
    private void callReceiver(int resultCode, String key, String value) {
        if (receiver != null) {
            Bundle bundle = new Bundle();
            bundle.putString(key, value);
            receiver.send(resultCode, bundle);
        }
    }

    private boolean fetchDefaultComments() {
        Call<List<DefaultComment>> call = client.fetchDefaultComments();
        // Keyed by the comment key as a string. A duplicate key keeps only the last comment, while
        // the application handler still receives the full list.
        HashMap<String, Object> mapDefaultComments = new HashMap<>();
        Response<List<DefaultComment>> response;
        try {
            response = call.execute();
            if (response.isSuccessful()) {
                List<DefaultComment> defaultCommentsList = response.body();
                // A null or empty body still counts as success and returns true, but it leaves
                // both the handler and the stored data untouched.
                if ((defaultCommentsList != null) && (!defaultCommentsList.isEmpty())) {
                    for (DefaultComment dc : defaultCommentsList) {
                        mapDefaultComments.put(String.valueOf(dc.getKey()), dc);
                    }
                    app.setDefaultComments(defaultCommentsList);
                    persistMap(mapDefaultComments, "default-comments");
                }
                return true;
            } else {
                return false;
            }
        } catch (IOException e) {
            // Network failures, JSON parse errors and a NullPointerException while indexing all
            // end as false after logging. onHandleIntent then counts one failed request instead of
            // the service crashing.
            Logger.error("Fetching DefaultComments exception: %s", e.toString());
            return false;
        } catch (JsonSyntaxException jsx) {
            Logger.error("Parsing DefaultComments exception %s", jsx.toString());
            return false;
        } catch (NullPointerException npe) {
            Logger.error("Null pointer exception %s", npe.toString());
            return false;
        }
    }

    private boolean fetchTargetMulti() {
        Call<List<ContaminationTargetMulti>> call = client.fetchMultiTargets();
        Response<List<ContaminationTargetMulti>> response;
        HashMap<String, Object> mapMulti = new HashMap<>();
        try {
            response = call.execute();
            if (response.isSuccessful()) {
                List<ContaminationTargetMulti> multis = response.body();
                // Unlike the simple targets, only a null body fails here; an empty list succeeds,
                // and an empty map is still persisted.
                if (multis == null) {
                    return false;
                }
                // For example, two targets that both have code 7 leave one map entry under "7",
                // but addTargets still receives both.
                for (ContaminationTargetMulti tm : multis) {
                    mapMulti.put(String.valueOf(tm.getCode()), tm);
                }

                app.addTargets(multis);
                persistMap(mapMulti, "targetMulti");

                return true;
            } else {
                return false;
            }
        } catch (IOException e) {
            Logger.error("Fetching MultiTargets exception: %s", e.toString());
            return false;
        } catch (JsonSyntaxException jsx) {
            Logger.error("Parsing MultiTargets exception %s", jsx.toString());
            return false;
        } catch (NullPointerException npe) {
            Logger.error("Null pointer exception %s", npe.toString());
            return false;
        }
    }

    private boolean fetchTargetSimple() {
        Call<List<ContaminationTargetSimple>> call = client.fetchSimpleTargets();
        Response<List<ContaminationTargetSimple>> response;
        HashMap<String, Object> mapSimple = new HashMap<>();
        try {
            response = call.execute();
            if (response.isSuccessful()) {
                List<ContaminationTargetSimple> simples = response.body();
                // An empty list fails here, so nothing is stored and the caller gets a FAILURE
                // message.
                if (simples == null || simples.isEmpty()) {
                    return false;
                }
                for (ContaminationTargetSimple ts : simples) {
                    mapSimple.put(String.valueOf(ts.getCode()), ts);
                }

                app.addTargets(simples);
                persistMap(mapSimple, "targetSimple");

                return true;
            } else {
                return false;
            }
        } catch (IOException e) {
            Logger.error("Fetching SimpleTargets exception: %s", e.toString());
            return false;
        } catch (JsonSyntaxException jsx) {
            Logger.error("Parsing SimpleTargets exception %s", jsx.toString());
            return false;
        } catch (NullPointerException npe) {
            Logger.error("Null pointer exception %s", npe.toString());
            return false;
        }
    }

    private boolean fetchTargetTypes() {
        Call<List<ContaminationTargetType>> call = client.fetchTargetTypes();
        Response<List<ContaminationTargetType>> response;
        HashMap<String, Object> mapTypes = new HashMap<>();
        try {
            response = call.execute();

            if (response.isSuccessful()) {
                List<ContaminationTargetType> types = response.body();

                // A null body throws a NullPointerException in this loop, which is caught below
                // and returned as false.
                for (ContaminationTargetType tt : types) {
                    mapTypes.put(String.valueOf(tt.getType()), tt);
                }

                // An empty type list fails without persisting anything. Target types are only
                // persisted here; they are not handed to the application handler.
                if (mapTypes.size() > 0) {
                   persistMap(mapTypes, "targetType");
                    return true;
                }
                return false;
            } else {
                return false;
            }
        } catch (IOException e) {
            Logger.error("Fetching TargetTypes exception: %s", e.toString());
            return false;
        } catch (JsonSyntaxException jsx) {
            Logger.error("Parsing TargetTypes exception %s", jsx.toString());
            return false;
        } catch (NullPointerException npe) {
            Logger.error("Null pointer exception %s", npe.toString());
            return false;
        }
    }

    /**
     * Only execution and parse errors are caught here. A non-successful response becomes an empty
     * list in parseUsers, which persistUsers then rejects, so both paths end as false.
     */
    private boolean fetchUsers() {
        Response<List<User>> response;
        try {
            response = client.fetchUsers().execute();
        } catch (IOException e) {
            Logger.error("Fetching Users exception: %s", e.toString());
            return false;
        } catch (JsonSyntaxException jsx) {
            Logger.error("Parsing Users exception %s", jsx.toString());
            return false;
        }
        List<User> users = parseUsers(response);
        return persistUsers(users);
    }

    /**
     * Reports an UPDATE before the blocking fetch and a FAILURE only when the fetch returns false;
     * the boolean result feeds the failure count in onHandleIntent. The other handle...RQ methods
     * follow the same pattern with their own messages.
     */
    private boolean handleFetchDefaultCommentsRQ() {
        String update = getString(R.string.fetch_service_synchronizing_default_comments);
        callReceiver(Progress.UPDATE, Progress.MESSAGE_UPDATE, update);
        if (!fetchDefaultComments()) {
            String failure = getString(R.string.fetch_service_default_comments_sync_failed);
            callReceiver(Progress.FAILURE, Progress.MESSAGE_FAILURE, failure);
            return false;
        }
        return true;
    }


    private boolean handleFetchMobileUsersRQ() {

        String update = getString(R.string.fetch_service_synchronizing_users);
        callReceiver(Progress.UPDATE, Progress.MESSAGE_UPDATE, update);

        if (!fetchUsers()) {
            String failure = getString(R.string.fetch_service_fetching_users_failed);
            callReceiver(Progress.FAILURE, Progress.MESSAGE_FAILURE, failure);
            return false;
        }

        return true;
    }

    private boolean handleFetchMultiTargetsRQ() {
        String update = getString(R.string.fetch_service_synchronizing_measurement_series);
        callReceiver(Progress.UPDATE, Progress.MESSAGE_UPDATE, update);
        if (!fetchTargetMulti()) {
            String failure = getString(R.string.fetch_service_measurement_series_sync_failed);
            callReceiver(Progress.FAILURE, Progress.MESSAGE_FAILURE, failure);
            return false;
        }

        return true;
    }

    private boolean handleFetchSimpleTargetsRQ() {
        String update = getString(R.string.fetch_service_synchronizing_measurement_targets);
        callReceiver(Progress.UPDATE, Progress.MESSAGE_UPDATE, update);

        if (!fetchTargetSimple()) {
            String failure = getString(R.string.fetch_service_measurement_targets_sync_failed);
            callReceiver(Progress.FAILURE, Progress.MESSAGE_FAILURE, failure);
            return false;
        }

        return true;
    }

    private boolean handleFetchTargetTypesRQ() {
        String update = getString(R.string.fetch_service_synchronizing_target_types);
        callReceiver(Progress.UPDATE, Progress.MESSAGE_UPDATE, update);

        if (!fetchTargetTypes()) {
            String failure = getString(R.string.fetch_service_target_types_sync_failed);
            callReceiver(Progress.FAILURE, Progress.MESSAGE_FAILURE, failure);
            return false;
        }

        return true;
    }


    /**
     * Returns an empty list for any non-successful status, so persistUsers handles an HTTP error
     * and an empty user list the same way.
     */
    private List<User> parseUsers(Response<List<User>> response) {
        if (!response.isSuccessful()) {
            return new ArrayList<>();
        }
        List<User> users = new ArrayList<>();

        try {
            // On success the body may be null, which persistUsers also treats as a failure.
            users = response.body();
        } catch (JsonSyntaxException jsx) {
            Logger.error("Parsing Users exception %s", jsx.toString());
        }

        return users;
    }

    private <T> void persistList(List<T> list, String directoryName) {
        responseHelper.persist(list, directoryName);
    }

    private void persistMap(HashMap<String, Object> map, String directoryName) {
        responseHelper.persistMap(map, directoryName);
    }

    private boolean persistUsers(List<User> users) {
        // A null list (an empty or "null" body) fails like an empty one.
        if (users == null || users.isEmpty()) {
            Logger.error("Empty users list.");
            return false;
        }
        HashMap<String, Object> mapUsers = new HashMap<>();
        // Keyed by the string form of the PIN; users who share a PIN collapse to the last one.
        for (User user : users) {
            mapUsers.put(String.valueOf(user.getPin()), user);
        }
        persistMap(mapUsers, "users");
        return true;
    }


    /**
     * FINISH with empty text when all succeeded, ERROR with "failed" text when every request failed, "incomplete" text
     * otherwise. With zero requests the result is empty. For example, 1 of 3 failed gives
     * incomplete, and 3 of 3 gives failed.
     */
    private void setFetchResults(int failCount, int requestCount) {
        String result = failCount == 0 ? "" : getString(
                failCount == requestCount ?
                        R.string.fetch_service_synchronizing_failed :
                        R.string.fetch_service_synchronization_incomplete);
        // A failed or incomplete sync is reported as an error, so it is not shown as a success.
        callReceiver(failCount == 0 ? Progress.FINISH : Progress.ERROR,
                failCount == 0 ? Progress.MESSAGE_FINISH : Progress.MESSAGE_ERROR, result);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // All three collaborators must be set here, before onHandleIntent runs, because every
        // fetch and persist step uses them.
        client = ContaminationHttpClient.getInstance();
        app = ContaminationApplicationHandler.getInstance();
        responseHelper = ResponseHelperFactory.getResponseHelper(getApplicationContext());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is ignored, and no messages are sent, not even START.
        if (intent == null) {
            return;
        }
        boolean changesFetchedSuccessful;
        // The receiver travels as a Parcelable extra under "receiver". If it is missing, every
        // later callReceiver call does nothing.
        receiver = intent.getParcelableExtra("receiver");
        String start = getString(R.string.fetch_service_synchronizing_started);
        callReceiver(Progress.START, Progress.MESSAGE_START, start);

        // Counts only the requests that were actually asked for, so the final result compares
        // failures against requests run, not against all five.
        int fetchRequestsFailCount = 0;
        int fetchRequestsCount = 0;

        // The fetches run in this fixed order and are independent: a failure is counted but does
        // not stop the later ones.
        if (intent.hasExtra(FETCH_MOBILE_USERS) && intent.getBooleanExtra(FETCH_MOBILE_USERS, false)) {
            changesFetchedSuccessful = handleFetchMobileUsersRQ();
            fetchRequestsCount++;
            if (!changesFetchedSuccessful) {
                fetchRequestsFailCount++;
            }
        }
        if (intent.hasExtra(FETCH_TARGET_TYPES) && intent.getBooleanExtra(FETCH_TARGET_TYPES, false)) {
            changesFetchedSuccessful = handleFetchTargetTypesRQ();
            fetchRequestsCount++;
            if (!changesFetchedSuccessful) {
                fetchRequestsFailCount++;
            }
        }
        if (intent.hasExtra(FETCH_SIMPLE_TARGETS) && intent.getBooleanExtra(FETCH_SIMPLE_TARGETS, false)) {
            changesFetchedSuccessful = handleFetchSimpleTargetsRQ();
            fetchRequestsCount++;
            if (!changesFetchedSuccessful) {
                fetchRequestsFailCount++;
            }
        }
        if (intent.hasExtra(FETCH_MULTI_TARGETS) && intent.getBooleanExtra(FETCH_MULTI_TARGETS, false)) {
            changesFetchedSuccessful = handleFetchMultiTargetsRQ();
            fetchRequestsCount++;
            if (!changesFetchedSuccessful) {
                fetchRequestsFailCount++;
            }
        }

        if (intent.hasExtra(FETCH_DEFAULT_COMMENTS) && intent.getBooleanExtra(FETCH_DEFAULT_COMMENTS, false)) {
            changesFetchedSuccessful = handleFetchDefaultCommentsRQ();
            fetchRequestsCount++;
            if (!changesFetchedSuccessful) {
                fetchRequestsFailCount++;
            }
        }

        // For example, if users and simple targets are requested and the simple targets fail, that
        // is 1 failure out of 2, so the receiver gets ERROR with the incomplete text. With no
        // flags set, it gets FINISH with empty text.
        setFetchResults(fetchRequestsFailCount, fetchRequestsCount);

    }
}
