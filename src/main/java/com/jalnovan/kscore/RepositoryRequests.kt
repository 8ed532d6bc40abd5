package com.jalnovan.kscore

import com.jalnovan.kscore.config.KsCoreConfig
import com.jalnovan.kscore.helpers.NetworkManager
import com.jalnovan.kscore.helpers.NetworkResponse
import org.json.JSONObject

// The requests and background jobs KsCoreRepository starts. A blank URL makes no request and
// answers ResponseEmpty, so a feature the config does not serve is skipped without an error event.

private suspend fun getOrEmpty(url: String, timeout: Int, tries: Int): NetworkResponse =
    if (url.isBlank()) NetworkResponse.ResponseEmpty() else NetworkManager.get(url, timeout, tries)

/** Applies a schema read from the preferences. */
internal suspend fun schemaJob(repo: KsCoreRepository, json: JSONObject) = repo.handleSchema(json)

/** Fetches the schema again (with its fallback URL) because the stored one is of another version. */
internal suspend fun initSchemaFallback(repo: KsCoreRepository) =
    repo.getSchema(KsCoreConfig.sources.eventSchemas, repo.data.networkRequestsCount, true)

internal suspend fun schemaPageRequest(url: String, repo: KsCoreRepository, count: Int) =
    getOrEmpty(url, repo.data.requestTimeout, count)

/** The stored external events are in use; this refreshes them and their stored copy. */
internal suspend fun fabricatedJob(repo: KsCoreRepository) = repo.getFabricated(KsCoreConfig.sources.externalEvents)

internal suspend fun fabricatedPageRequest(url: String, repo: KsCoreRepository) =
    getOrEmpty(url, repo.data.requestTimeout, repo.data.networkRequestsCount)

/** The IP lookup ("city", "country", "query", "proxy") from `sources.ipService`. */
internal suspend fun serviceIpPageRequest(repo: KsCoreRepository) =
    getOrEmpty(KsCoreConfig.sources.ipService, repo.data.requestTimeout, repo.data.networkRequestsCount)

/** The player keys ("notes") from `sources.keysUrl`. */
internal suspend fun keysPageRequest() = NetworkManager.get(KsCoreConfig.sources.keysUrl)

internal suspend fun audiencePageRequest(url: String) = getOrEmpty(url, 10000, 1)
