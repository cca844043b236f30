package com.norvolin.contamination.services;

import java.io.IOException;
import java.util.List;

import l3.m_2;

import retrofit2.Call;
import retrofit2.Response;

import x3.l_2;

/**
 * Maps a call result to success, permanent failure or temporary failure so callers can decide
 * whether to retry.
 */
public final class HttpCallRunner {
	public final CallResultData executeItemCall(Call<String> call) {
		// Rejects a null call before it is executed.
		l_2.f(call, "call");

		try {
			final Response<String> response = call.execute();
			if (response.isSuccessful()) {
				// An item call carries no data; the extra arguments select the constructor
				// defaults.
				return new CallResultData(CallResultData.Companion.Result.SUCCESS, null, 2, null);
			}
			// Client errors (4xx) are treated as permanent failures
			if (response.code() >= 400 && response.code() < 500) {
				return new CallResultData(CallResultData.Companion.Result.PERMANENT_FAILURE, null, 2, null);
			}
			return new CallResultData(CallResultData.Companion.Result.TEMPORARY_FAILURE, null, 2, null);
		} catch (IOException e) {
			return new CallResultData(CallResultData.Companion.Result.TEMPORARY_FAILURE, null, 2, null);
		} catch (Exception e) {
			return new CallResultData(CallResultData.Companion.Result.PERMANENT_FAILURE, null, 2, null);
		}
	}

	public final CallResultData executeListCall(Call<List<String>> call) {
		l_2.f(call, "call");

		try {
			final Response<List<String>> response = call.execute();
			if (response.isSuccessful()) {
				final List<String> body = response.body();
				// A successful call with a null body yields an empty-list result instead of null.
				return new CallResultData(CallResultData.Companion.Result.SUCCESS, body != null ? body : m_2.i());
			}
			// Client errors (4xx) are treated as permanent failures
			if (response.code() >= 400 && response.code() < 500) {
				return new CallResultData(CallResultData.Companion.Result.PERMANENT_FAILURE, null, 2, null);
			}
			return new CallResultData(CallResultData.Companion.Result.TEMPORARY_FAILURE, null, 2, null);
		} catch (IOException e) {
			return new CallResultData(CallResultData.Companion.Result.TEMPORARY_FAILURE, null, 2, null);
		} catch (Exception e) {
			return new CallResultData(CallResultData.Companion.Result.PERMANENT_FAILURE, null, 2, null);
		}
	}
}
