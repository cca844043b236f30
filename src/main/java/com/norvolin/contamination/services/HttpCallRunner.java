/*
 * Runs a Retrofit call synchronously and sorts the outcome into a CallResultData: success with the
 * response strings, or a permanent or temporary failure with an empty list. Both methods apply the
 * same rules and differ only in whether a body is returned.
 */
package com.norvolin.contamination.services;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

import com.norvolin.contamination.services.CallResultData.Companion.Result;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class HttpCallRunner {
	public final CallResultData executeItemCall(Call<String> call) {
		// Fails fast on a null call before anything is executed.
		Intrinsics.checkNotNullParameter(call, "call");

		try {
			final Response<String> response = call.execute();
			// isSuccessful covers only 2xx codes. For example, 404 becomes PERMANENT_FAILURE,
			// while other codes such as 503 fall through to TEMPORARY_FAILURE.
			if (response.isSuccessful()) {
				// An item call carries no data.
				return new CallResultData(Result.SUCCESS, CollectionsKt.emptyList());
			}
			// Client errors (4xx) are treated as permanent failures
			if (response.code() >= 400 && response.code() < 500) {
				return new CallResultData(Result.PERMANENT_FAILURE, CollectionsKt.emptyList());
			}
			return new CallResultData(Result.TEMPORARY_FAILURE, CollectionsKt.emptyList());
		} catch (IOException e) {
			// I/O errors are treated as retryable, and any other exception as permanent. This
			// IOException catch has to come before the general Exception catch to take precedence.
			return new CallResultData(Result.TEMPORARY_FAILURE, CollectionsKt.emptyList());
		} catch (Exception e) {
			return new CallResultData(Result.PERMANENT_FAILURE, CollectionsKt.emptyList());
		}
	}

	public final CallResultData executeListCall(Call<List<String>> call) {
		Intrinsics.checkNotNullParameter(call, "call");

		try {
			final Response<List<String>> response = call.execute();
			if (response.isSuccessful()) {
				final List<String> body = response.body();
				// A null body becomes an empty list, so callers never receive null data.
				return new CallResultData(Result.SUCCESS, body != null ? body : CollectionsKt.emptyList());
			}
			// Client errors (4xx) are treated as permanent failures
			if (response.code() >= 400 && response.code() < 500) {
				return new CallResultData(Result.PERMANENT_FAILURE, CollectionsKt.emptyList());
			}
			return new CallResultData(Result.TEMPORARY_FAILURE, CollectionsKt.emptyList());
		} catch (IOException e) {
			return new CallResultData(Result.TEMPORARY_FAILURE, CollectionsKt.emptyList());
		} catch (Exception e) {
			return new CallResultData(Result.PERMANENT_FAILURE, CollectionsKt.emptyList());
		}
	}
}
