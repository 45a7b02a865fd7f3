/*
 * Stand-in for AndroidVideoCache (com.danikula.videocache, not served): a small HTTP proxy on the
 * loopback address that streams a video from its origin (OkHttp) and keeps a copy in the cache
 * folder, so a later request, or the app, gets the cached file. Called members only.
 */
package com.danikula.videocache.file;

/** Names the cache file of a url. */
public interface FileNameGenerator {
    String generate(String url);
}
