/*
 * Drains the locally stored request queue to the server on the service's worker thread whenever
 * the device is online. onHandleIntent picks a result receiver, resets per-run state, reads every
 * queued RestRequest, posts device records one at a time and hands the rest to the measurement
 * path. That path parses bodies into typed lists and sends each type as one batch; a permanent
 * batch failure falls back to one call per item so only the rejected item is lost. Entries are
 * deleted on success or permanent failure and kept on temporary failure, and hasErrors gathers any
 * failure to choose between RESULT_OK and RESULT_ERROR. The lists, bundle and flag are instance
 * fields shared by these methods, so initRuntimeData must run before any sending.
 */
package com.norvolin.contamination.services

import android.app.IntentService
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.norvolin.contamination.core.models.AndroidDevice
import com.norvolin.contamination.core.network.RestRequest
import com.norvolin.contamination.core.utils.NetworkUtils
import com.norvolin.contamination.core.utils.database.RequestQueueDAO
import com.norvolin.contamination.models.ContaminationMeasurementMulti
import com.norvolin.contamination.models.ContaminationMeasurementSingle
import com.norvolin.contamination.network.ContaminationHttpClient
import com.norvolin.contamination.services.receivers.QueueReceiver

import logging.Logger

class ContaminationPushService: IntentService("ContaminationPushService") {

    private val client = ContaminationHttpClient.getInstance()
    private val gson = Gson()

    /**
     * Filled by prepareMeasurements; IntentService handles intents one after another on the same
     * instance, so these are cleared per run or earlier items would be sent again.
     */
    private val simpleMeasurementList = ArrayList<ContaminationMeasurementSingle>()
    private val multiMeasurementList = ArrayList<ContaminationMeasurementMulti>()

    /**
     * Sent with every result code; nothing in this class puts data into it, so receivers get an
     * empty bundle.
     */
    private val resultBundle = Bundle()

    /**
     * Both lateinit fields are assigned at the start of onHandleIntent; touching them before that
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var requestQueueDAO: RequestQueueDAO
    private lateinit var receiver: ResultReceiver
    /**
     * Set by any temporary or permanent failure or parse error in this run; it decides RESULT_OK
     * versus RESULT_ERROR.
     */
    private var hasErrors = false

    companion object {
        const val REQUEST_CODE = 1234
        /**
         * Matched against RestRequest.className to pick the model type for a queued body.
         */
        private const val CLASS_MEASUREMENT_SINGLE = "ContaminationMeasurementSingle"
        private const val CLASS_MEASUREMENT_MULTI = "ContaminationMeasurementMulti"
        const val SCHEDULED_PUSH_INTERVAL = 300000//5*60*1000

        //Result codes sent to the receiver
        const val RESULT_OK = 0
        const val RESULT_ERROR = 1
        const val RESULT_SENDING = 3
    }

    /**
     * Fallback when the intent carries no receiver, so receiver.send calls always have a target;
     * it only logs the code.
     */
    private fun getLocalReceiver() : QueueReceiver{
        val rec = QueueReceiver(Handler())
        rec.receiver = QueueReceiver.Companion.Receiver { resultCode, _ ->
            Logger.info("Local receiver")
            when(resultCode) {
                RESULT_OK -> Logger.info("Local receiver: RESULT_OK")
                RESULT_ERROR -> Logger.info("Local receiver: RESULT_ERROR")
                RESULT_SENDING -> Logger.info("Local receiver: RESULT_SENDING")
            }
        }
        return rec
    }

    private fun initRuntimeData() {
        requestQueueDAO = RequestQueueDAO(applicationContext)
        simpleMeasurementList.clear()
        multiMeasurementList.clear()
        resultBundle.clear()
        hasErrors = false
    }

    /**
     * Parses every record before anything is sent, so a JsonSyntaxException here means no request
     * has gone out yet. guid is set to the queue id so failure paths can delete rows by guid. A
     * record with an unknown class is skipped and stays in the queue.
     */
    private fun prepareMeasurements( measurements : List<RestRequest> ) {

        for ( record in measurements ) {
            when( record.className ) {

                CLASS_MEASUREMENT_SINGLE -> {
                    val model = gson.fromJson(record.body, ContaminationMeasurementSingle::class.java)
                    model.guid = record.id
                    simpleMeasurementList.add(model)
                }
                CLASS_MEASUREMENT_MULTI -> {
                    val model = gson.fromJson(record.body, ContaminationMeasurementMulti::class.java)
                    model.guid = record.id
                    multiMeasurementList.add(model)
                }
                else -> Logger.error("Not valid classname")

            }
        }
    }

    /**
     * Deletes one row per id; an empty list deletes nothing.
     */
    private fun removeFromQueue(ids : List<String> ) {
        for ( id in ids ) {
            requestQueueDAO.deleteById(id)
        }
    }

    /**
     * Success and permanent failure both delete the row stored under the fixed id DEVICE_RQ, so a
     * permanently rejected device is not retried; a temporary failure keeps it for the next run.
     */
    private fun sendDeviceInfo(device: AndroidDevice) {

        val callLauncher = HttpCallRunner()
        val call = client.postDevice(device)
        val result = callLauncher.executeItemCall(call).result

        when(result) {
            CallResultData.Companion.Result.SUCCESS -> {
                requestQueueDAO.deleteById("DEVICE_RQ")
                Logger.info("HTTP response handling: postDevice Sending success")
            }

            CallResultData.Companion.Result.TEMPORARY_FAILURE -> {
                hasErrors = true
                Logger.error("HTTP response handling: postDevice Sending failed temporarily")
            }

            CallResultData.Companion.Result.PERMANENT_FAILURE -> {
                requestQueueDAO.deleteById("DEVICE_RQ")
                hasErrors = true
                Logger.error("HTTP response handling: postDevice Sending failed permanently")
            }
        }
    }

    /**
     * Receivers see RESULT_SENDING before any request; single measurements are always sent before
     * multi measurements.
     */
    private fun sendMeasurements(measurements : List<RestRequest> ) {
        Logger.info("Sending (%d) measurement(s)", measurements.size)
        receiver.send(RESULT_SENDING, resultBundle)

        try {
            prepareMeasurements(measurements)

            if (simpleMeasurementList.size>0) {
                sendSimpleMeasurementsAsBatch(simpleMeasurementList)
            }

            if (multiMeasurementList.size>0) {
                sendMultiMeasurementsAsBatch(multiMeasurementList)
            }

        }

        catch (jse: JsonSyntaxException) {
            hasErrors = true
            //Syntactically incorrect Request data is detected: all items are removed
            val idList= ArrayList<String>(measurements.size)

            // Every record handed to this call is dropped, including well-formed ones and those of
            // unknown class.
            for ( m in measurements ) { idList.add(m.id) }
            removeFromQueue(idList)

            Logger.error("Syntactically incorrect Request data detected which have been removed")
        }
    }

    /**
     * On success only the ids the server returns in response.data are removed, so items it does
     * not list stay queued. On permanent failure a batch of, say, 4 is retried as 4 single calls,
     * while a batch of 1 is deleted at once since retrying it alone would repeat the same call.
     */
    private fun sendMultiMeasurementsAsBatch(multiMeasurementList : List<ContaminationMeasurementMulti>) {
        val callLauncher = HttpCallRunner()
        val call = client.sendMultiMeasurements(multiMeasurementList)
        val response = callLauncher.executeListCall(call)
        val result = response.result

        when(result){

            CallResultData.Companion.Result.SUCCESS -> {
                removeFromQueue(response.data)
                Logger.info("HTTP response handling: Multi measurement batch sending success")
            }

            CallResultData.Companion.Result.TEMPORARY_FAILURE -> {
                hasErrors = true
                Logger.error("HTTP response handling: Multi measurement batch sending failed temporarily")
            }

            CallResultData.Companion.Result.PERMANENT_FAILURE -> {
                hasErrors = true

                if (multiMeasurementList.size>1) {
                    sendMultiMeasurementsOneByOne(multiMeasurementList)
                }
                else {
                    val ids = ArrayList<String>(multiMeasurementList.size)
                    for (item in multiMeasurementList) { ids.add(item.guid) }
                    removeFromQueue(ids)
                }
                Logger.error("HTTP response handling: Multi measurement batch sending failed permanently")
            }
        }
    }

    /**
     * Each record gets its own call with a one-item list: success removes the ids the server
     * returns, permanent failure removes that record's guid, temporary failure keeps it. hasErrors
     * is not touched here because the batch path already set it.
     */
    private fun sendMultiMeasurementsOneByOne(multiMeasurementList: List<ContaminationMeasurementMulti>) {
        var measurementIDs : List<String>
        val tempList = ArrayList<ContaminationMeasurementMulti>()

        for ( record in multiMeasurementList ) {
            // Reset per record so a previous record's ids are never removed twice.
            measurementIDs = emptyList()
            tempList.clear()
            tempList.add(record)

            val callLauncher = HttpCallRunner()
            val call = client.sendMultiMeasurements(tempList)
            val response = callLauncher.executeListCall(call)
            val result = response.result

            when(result) {
                CallResultData.Companion.Result.SUCCESS -> measurementIDs = response.data

                CallResultData.Companion.Result.TEMPORARY_FAILURE -> {
                    Logger.error("MeasurementMulti sending failed temporarily: " + record.toJsonString())
                    // Skips removeFromQueue below, leaving the record queued for a later run.
                    continue
                }

                CallResultData.Companion.Result.PERMANENT_FAILURE -> {
                    Logger.error("MeasurementMulti sending failed permanently: " + record.toJsonString())
                    val ids = ArrayList<String>(tempList.size)
                    for ( item in tempList ) { ids.add(item.guid) }
                    measurementIDs = ids
                }
            }
            removeFromQueue(measurementIDs)
        }
    }

    /**
     * Same handling as the multi batch: success removes server-returned ids, temporary failure
     * keeps everything, permanent failure splits into single calls or drops a lone item.
     */
    private fun sendSimpleMeasurementsAsBatch(simpleMeasurementList : List<ContaminationMeasurementSingle>) {
        val callLauncher = HttpCallRunner()
        val call = client.sendSimpleMeasurements(simpleMeasurementList)
        val response = callLauncher.executeListCall(call)
        val result = response.result

        when(result) {
            CallResultData.Companion.Result.SUCCESS -> {
                removeFromQueue(response.data)
                Logger.info("HTTP response handling: Simple measurement batch sending success")
            }

            CallResultData.Companion.Result.TEMPORARY_FAILURE -> {
                hasErrors = true
                Logger.error("HTTP response handling: Simple measurement batch sending failed temporarily")
            }

            CallResultData.Companion.Result.PERMANENT_FAILURE -> {
                hasErrors = true

                if (simpleMeasurementList.size > 1) {
                    sendSimpleMeasurementsOneByOne(simpleMeasurementList)
                } else {
                    val ids = ArrayList<String>(simpleMeasurementList.size)

                    for (item in simpleMeasurementList) {
                        ids.add(item.guid)
                    }
                    removeFromQueue(ids)
                }
                Logger.error("HTTP response handling: Simple measurement batch sending failed permanently")
            }
        }
    }

    /**
     * Mirror of sendMultiMeasurementsOneByOne for single measurements; tempList is reused and
     * always holds exactly the current record.
     */
    private fun sendSimpleMeasurementsOneByOne(simpleMeasurementList: List<ContaminationMeasurementSingle>) {
        var measurementIDs : List<String>
        val tempList = ArrayList<ContaminationMeasurementSingle>()

        for ( record in simpleMeasurementList ) {
            measurementIDs = emptyList()
            tempList.clear()
            tempList.add(record)

            val callLauncher = HttpCallRunner()
            val call = client.sendSimpleMeasurements(tempList)
            val response = callLauncher.executeListCall(call)
            val result = response.result

            when(result) {
                CallResultData.Companion.Result.SUCCESS -> measurementIDs = response.data

                CallResultData.Companion.Result.TEMPORARY_FAILURE -> {
                    Logger.error("MeasurementSingle sending failed temporarily: " + record.toJsonString())
                    continue
                }

                CallResultData.Companion.Result.PERMANENT_FAILURE -> {
                    Logger.error("MeasurementSingle sending failed permanently: " + record.toJsonString())
                    val ids = ArrayList<String>(tempList.size)
                    for ( item in tempList ) { ids.add(item.guid) }
                    measurementIDs = ids
                }
            }
            removeFromQueue(measurementIDs)
        }
    }

    private fun setReceiver(intent: Intent) {
        // The caller passes its ResultReceiver under the extra key "receiver".
        val extra : ResultReceiver? = intent.getParcelableExtra("receiver")

        if ( extra != null ) {
            receiver = extra
        }
        else {
            receiver = getLocalReceiver()
        }
    }

    /**
     * A null intent returns before any receiver is set, so nothing is reported for it.
     */
    override fun onHandleIntent(intent: Intent?) {
        var measurements: ArrayList<RestRequest>?

        if (intent == null ) {
            Logger.error("onHandleIntent() - Illegal arguments")
            return
        }

        Logger.info("PushService started()")
        setReceiver(intent)
        initRuntimeData()

        // When offline nothing is read or sent and the method falls through to RESULT_ERROR.
        if ( NetworkUtils.isNetworkConnected( applicationContext ) ) {
            measurements = requestQueueDAO.findAll() as ArrayList<RestRequest>?
            val measurementList = ArrayList<RestRequest>()

            // An empty queue returns without sending any result code, not even RESULT_OK.
            if (measurements != null && measurements.isEmpty()) {
                return
            }

            //Measurements are filtered and split by type/nature
            for (m in measurements!!) {
                // Records for this endpoint are device records and are sent individually; all
                // others are treated as measurements.
                if (m.endpoint.equals("rest/v2/mobile/devices")) {
                    try {
                        val host = gson.fromJson(m.body, AndroidDevice::class.java)
                        sendDeviceInfo(host)
                    }
                    catch (jse: JsonSyntaxException) {
                        // Syntactically incorrect device data is removed, as measurement data is
                        hasErrors = true
                        // Unlike the send path, which deletes the fixed DEVICE_RQ row, this
                        // deletes the record by its own id.
                        removeFromQueue(listOf(m.id))
                        Logger.error("Syntactically incorrect device data detected which has been removed")
                    }
                }
                else {
                    measurementList.add(m)
                }
            }

            // Skipping an empty list avoids sending RESULT_SENDING when only device records were
            // queued.
            if (!measurementList.isEmpty()) {
                sendMeasurements(measurementList)
            }

            // RESULT_OK only when online and every device and measurement step succeeded; every
            // other path that gets here reports RESULT_ERROR.
            if (!hasErrors) {
                receiver.send(RESULT_OK, resultBundle)
                return
            }
        }
        receiver.send(RESULT_ERROR, resultBundle)
    }
}
