/* Stand-in for media3's StandaloneDatabaseProvider: the index lives in the cache folder itself. */
package androidx.media3.database

import android.content.Context

class StandaloneDatabaseProvider(val context: Context)
