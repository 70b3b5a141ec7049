// Stand-in for OkGo's cache modes (OkGo is not served by the package registries): the one mode the app asks for.
package com.lzy.okgo.cache;

/**
 * Only NO_CACHE exists in this stub, while OkGo's CacheMode also defines modes that read from and
 * write to its cache.
 */
public enum CacheMode {
    NO_CACHE
}
