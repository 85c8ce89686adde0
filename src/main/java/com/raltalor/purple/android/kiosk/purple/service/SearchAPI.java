package com.raltalor.purple.android.kiosk.purple.service;

import com.raltalor.purple.android.kiosk.purple.model.network.IssueList;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Full-text search in the issues of the kiosk (JSON): the issues with their matching pages.
 */
public interface SearchAPI {

    @GET("v2/search")
    Single<IssueList> search(@Query("searchPhrase") String searchPhrase);
}
