/*
 * Queries the YouTube Data API for one video's snippet, a region's most-popular chart, keyword
 * searches and related videos. Each call builds a fresh client and signs its request with apiKeys
 * at keyIndex. A service error moves that shared index forward and retries until each key has
 * failed once; other errors give an empty result. The key state is static and shared by all
 * instances, while the trending and search page tokens belong to each instance.
 */
package com.jaltanex.vdmpro.model;

import android.text.TextUtils;

import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;
import com.jaltanex.vdmpro.Helpers.GoogleApiDefaults;
import com.jaltanex.vdmpro.VDM;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YouTubeFetcher {

    /**
     * Must hold at least one key before any fetch. keyIndex is kept across calls and instances, so
     * after a rotation later calls start on the key reached last.
     */
    public static List<String> apiKeys = new ArrayList<>();
    public static int keyIndex = 0;
    /**
     * Service errors since the last answer; a call gives up once every key has failed in turn.
     */
    private static int failedKeys = 0;
    private static YouTube youtube;
    private List<Video> videos = new ArrayList<>();
    /**
     * A null or empty token means the first page. After each successful call the token is replaced
     * by the response's next-page token.
     */
    private String trendingPageToken;
    private String searchPageToken;

    /**
     * Reflects VDM.apiEnabled. Every fetch method except fetchVideo returns an empty list when
     * this is false.
     */
    public static boolean isEnabled() {
        return VDM.apiEnabled;
    }

    /**
     * Returns the first video of the response. When no key works, on an IO error or on any other
     * failure, it returns an empty Video instead.
     */
    public Video fetchVideo(String videoId) {
        // This object is used to make YouTube Data API requests. The last
        // argument is required, but since we don't need anything
        // initialized when the HttpRequest is initialized, we override
        // the interface and provide a no-op function.
        youtube = new YouTube.Builder(GoogleApiDefaults.httpTransport, GoogleApiDefaults.jsonFactory, new HttpRequestInitializer() {
            @Override
            public void initialize(HttpRequest httpRequest) {
            }
        }).setApplicationName("DownTube").build();

        try {

            Map<String, String> parameters = new HashMap<String, String>();
            // Only the snippet part is requested for a single video.
            parameters.put("part", "snippet");
            parameters.put("id", videoId);


            // Define the API request for retrieving the video details.
            YouTube.Videos.List videoRequest = youtube.videos().list(parameters.get("part"));
            if (parameters.containsKey("id") && parameters.get("id") != "") {
                videoRequest.setId(parameters.get("id").toString());
            }
            videoRequest.setKey(apiKeys.get(keyIndex));
            // Call the API.
            VideoListResponse apiResponse = videoRequest.execute();
            // A success resets the failure count, so the next service error starts a full new
            // round through the keys.
            failedKeys = 0;
            // An unknown id yields an empty item list. get(0) then throws, and the Throwable
            // clause turns that into the empty Video below.
            return apiResponse.getItems().get(0);
        } catch (GoogleJsonResponseException e) {
            // Switch to the next API key and retry.
            System.err.println("There was a service error: " + e.getDetails().getCode() + " : "
                    + e.getDetails().getMessage());
            // On a service error the key advances and wraps modulo the list size, then the call
            // repeats until every key has failed once. (An empty key list fails on get above.)
            keyIndex++;
            keyIndex = keyIndex % apiKeys.size();
            // With 3 keys, keyIndex 2 and failedKeys 0: the first error moves to key 0 with count
            // 1 and retries, and the second moves to key 1 with count 2 and retries. The third
            // moves back to key 2 with count 3, which is not below 3, so the call stops.
            if (++failedKeys < apiKeys.size()) return fetchVideo(videoId);
            // Cleared so the next call gets a full round of retries again.
            failedKeys = 0;
        } catch (IOException e) {
            // IO errors do not rotate the key; the call falls through to the empty result.
            System.err.println("There was an IO error: " + e.getCause() + " : "
                    + e.getMessage());
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return new Video();
    }

    /**
     * Searches videos by the optional query in the given order, 50 results per page, and continues
     * from the stored search page token.
     */
    public List<SearchResult> searchVideos(String query, String order) {
        if (!VDM.apiEnabled) {
            return new ArrayList<>();
        }
        try {
            youtube = new YouTube.Builder(GoogleApiDefaults.httpTransport, GoogleApiDefaults.jsonFactory, new HttpRequestInitializer() {
                @Override
                public void initialize(HttpRequest httpRequest) {
                }
            }).setApplicationName("youtube-sample").build();

            // Define the API request for retrieving search results.
            YouTube.Search.List search = youtube.search().list("id,snippet");
            search.setKey(apiKeys.get(keyIndex));
            // With an empty query no q parameter is sent, so the results come from the order and
            // type filters alone.
            if (!TextUtils.isEmpty(query))
                search.setQ(query);
            search.setOrder(order);
            search.setType("video");
            if (!TextUtils.isEmpty(searchPageToken))
                search.setPageToken(searchPageToken);
            search.setMaxResults(50l);
            SearchListResponse searchResponse = search.execute();
            failedKeys = 0;
            // On the last page the next token is null, which TextUtils.isEmpty treats as empty, so
            // the following call starts again from the first page.
            searchPageToken = searchResponse.getNextPageToken();
            return searchResponse.getItems();
        } catch (GoogleJsonResponseException e) {
            System.err.println("There was a service error: " + e.getDetails().getCode() + " : "
                    + e.getDetails().getMessage());
            keyIndex++;
            keyIndex = keyIndex % apiKeys.size();
            // Key rotation and retry work exactly as in fetchVideo, with the same arguments.
            if (++failedKeys < apiKeys.size()) return searchVideos(query, order);
            failedKeys = 0;
        } catch (IOException e) {
            System.err.println("There was an IO error: " + e.getCause() + " : "
                    + e.getMessage());
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return new ArrayList<>();
    }


    public void setVideos(List<Video> videos) {
        this.videos = videos;
    }

    /**
     * Fetches the most-popular chart for VDM.regionCode, 50 videos per page, and continues from
     * the stored trending page token.
     */
    public List<Video> fetchTrending() {
        if (!VDM.apiEnabled) {
            return new ArrayList<>();
        }
        // This object is used to make YouTube Data API requests. The last
        // argument is required, but since we don't need anything
        // initialized when the HttpRequest is initialized, we override
        // the interface and provide a no-op function.
        youtube = new YouTube.Builder(GoogleApiDefaults.httpTransport, GoogleApiDefaults.jsonFactory, new HttpRequestInitializer() {
            @Override
            public void initialize(HttpRequest httpRequest) {
            }
        }).setApplicationName("DownTube").build();

        try {

            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("part", "snippet,statistics");
            parameters.put("chart", "mostPopular");
            parameters.put("regionCode", VDM.regionCode);
            parameters.put("maxResults", "50");

            // Define the API request for retrieving the most popular videos.
            YouTube.Videos.List videoRequest = youtube.videos().list(parameters.get("part"));
            if (parameters.containsKey("chart") && parameters.get("chart") != "") {
                videoRequest.setChart(parameters.get("chart"));
            }
            if (parameters.containsKey("regionCode") && parameters.get("regionCode") != "") {
                videoRequest.setRegionCode(parameters.get("regionCode").toString());
            }
            if (parameters.containsKey("videoCategoryId") && parameters.get("videoCategoryId") != "") {
                videoRequest.setVideoCategoryId(parameters.get("videoCategoryId").toString());
            }
            videoRequest.setKey(apiKeys.get(keyIndex));
            videoRequest.setMaxResults(50l);
            if (!TextUtils.isEmpty(trendingPageToken))
                videoRequest.setPageToken(trendingPageToken);
            // Call the API.
            VideoListResponse apiResponse = videoRequest.execute();
            failedKeys = 0;
            // A null token at the end of the chart makes the next call restart from the first
            // page.
            trendingPageToken = apiResponse.getNextPageToken();
            return apiResponse.getItems();
        } catch (GoogleJsonResponseException e) {
            System.err.println("There was a service error: " + e.getDetails().getCode() + " : "
                    + e.getDetails().getMessage());
            keyIndex++;
            keyIndex = keyIndex % apiKeys.size();
            // Retries with the next key, keeping the same trending page token.
            if (++failedKeys < apiKeys.size()) return fetchTrending();
            failedKeys = 0;
        } catch (IOException e) {
            System.err.println("There was an IO error: " + e.getCause() + " : "
                    + e.getMessage());
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Searches videos related to the given id. No page token is kept here, so each call returns
     * only the first 50 results.
     */
    public List<SearchResult> fetchRelatedVideos(String id) {
        if (!VDM.apiEnabled) {
            return new ArrayList<>();
        }
        try {
            youtube = new YouTube.Builder(GoogleApiDefaults.httpTransport, GoogleApiDefaults.jsonFactory, new HttpRequestInitializer() {
                @Override
                public void initialize(HttpRequest httpRequest) {
                }
            }).setApplicationName("youtube-sample").build();

            // Define the API request for retrieving search results.
            YouTube.Search.List search = youtube.search().list("id,snippet");
            search.setKey(apiKeys.get(keyIndex));
            search.setRelatedToVideoId(id);
            search.setType("video");
            search.setMaxResults(50l);
            SearchListResponse searchResponse = search.execute();
            failedKeys = 0;
            return searchResponse.getItems();
        } catch (GoogleJsonResponseException e) {
            System.err.println("There was a service error: " + e.getDetails().getCode() + " : "
                    + e.getDetails().getMessage());
            keyIndex++;
            keyIndex = keyIndex % apiKeys.size();
            // Uses the same key rotation as the other fetches, retrying with the same id.
            if (++failedKeys < apiKeys.size()) return fetchRelatedVideos(id);
            failedKeys = 0;
        } catch (IOException e) {
            System.err.println("There was an IO error: " + e.getCause() + " : "
                    + e.getMessage());
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return new ArrayList<>();
    }

    public List<Video> getVideos() {
        return videos;
    }

    /**
     * Setting null or an empty string makes the next fetchTrending start from the first page.
     */
    public void setTrendingPageToken(String trendingPageToken) {
        this.trendingPageToken = trendingPageToken;
    }

    /**
     * Setting null or an empty string makes the next searchVideos start from the first page, for
     * example when the query changes.
     */
    public void setSearchPageToken(String searchPageToken) {
        this.searchPageToken = searchPageToken;
    }


}
