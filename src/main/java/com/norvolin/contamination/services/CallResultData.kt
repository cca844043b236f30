/*
 * Holds one HTTP call's outcome class plus any string data, such as server-returned ids.
 */
package com.norvolin.contamination.services

data class CallResultData(val result: CallResultData.Companion.Result, val data: List<String> = emptyList()) {
    companion object {
        enum class Result {
            SUCCESS,
            TEMPORARY_FAILURE,
            PERMANENT_FAILURE
        }
    }
}
