/*
 * Identity-based key carrying an identity-derived hash and an atomic size counter callers can
 * update.
 */
package io.velradex.dependencies.org.eclipse.jgit.internal.storage.dfs;

import java.util.concurrent.atomic.AtomicLong;

final class DfsPackKey {
    final int hash;

    final AtomicLong cachedSize;

    DfsPackKey() {
        hash = System.identityHashCode(this) * 31;
        cachedSize = new AtomicLong();
    }
}
