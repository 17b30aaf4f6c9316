/*
 * Builds app store links from resources and starts intents to view a store page, rate the app or
 * send feedback mail. A store is chosen by lowercasing a configured store id and finding it in
 * PACKAGE_IDS, falling back to index 0. That index then selects a scheme or URL prefix from the
 * resource arrays, and a name from STORE_NAMES for log text. No result is cached: every call reads
 * resources again through the held Context, and instances come only from create.
 */
package app.common

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.util.Log
import java.util.Locale

class AppStoreHelper private constructor(  private val context: Context   ) {
    /**
     * Joins the four label parts in resource order with no separator between them.
     */
    fun getStoreLabel(): String {
              return context.getString(R.string.store_label_1) +
                context.getString(R.string.store_label_2) +
                context.getString(R.string.store_label_3) +
                context.getString(R.string.store_label_4)   }

   fun getCurrentStoreIndex(): Int =
        findStoreIndex(R.string.current_store)

   // Maps a store id resource to its index in PACKAGE_IDS, falling back to the first store.
   private fun findStoreIndex(resId: Int):   Int     {
              // Lowercasing happens before the lookup, so an id of "Amazon" becomes "amazon" and
              // yields 1, while an id not in the list yields -1, which becomes 0.
              val packageName = context.getString(resId).lowercase(Locale.getDefault())
        return PACKAGE_IDS.indexOf(packageName).takeIf { it != -1 } ?: 0   }

   private fun getIntResource(resId: Int): Int =
        context.resources.getInteger(resId)

   /**
    * The index normally comes from findStoreIndex, so it is a PACKAGE_IDS position, and the array
    * is read at that same position; an index past the array's end throws.
    */
   fun getStoreScheme(index: Int): String =
        context.resources.getStringArray(R.array.store_schemes)[index]

   /**
    * Plain concatenation: for a scheme S and package "com.example.app", the result is S
    * immediately followed by "com.example.app".
    */
   fun buildStoreUrl(index: Int, packageName: String): String =
         getStoreScheme(index) + packageName
    fun getStoreUrlPrefix(index: Int): String =
        context.resources.getStringArray(R.array.store_url_prefixes)[index]


  /**
   * A blank package means this app's own package, the same default that openStore uses.
   */
  fun buildFallbackUrl(index: Int, packageName: String): String =
          if (packageName.isBlank())
            getStoreUrlPrefix(index) + context.applicationContext.packageName
        else
             getStoreUrlPrefix(index) + packageName



   /**
    * Joins the five help text parts in order without separators.
    */
   fun getStoreHelpText(): String =
        context.getString(R.string.store_help_text_1)   +
            context.getString(R.string.store_help_text_2)  +
            context.getString(R.string.store_help_text_3)  +
            context.getString(R.string.store_help_text_4)  +
            context.getString(R.string.store_help_text_5)

   /**
    * From API 33 the lookup passes GET_META_DATA and below that it passes flags 0. A missing
    * package is logged and gives null, so callers must handle null.
    */
   fun getPackageInfo(): PackageInfo? =
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.packageManager.getPackageInfo(
                    context.packageName,
                    PackageManager.GET_META_DATA
                )
            } else {
                context.packageManager.getPackageInfo(
                    context.packageName,
                    0
                )
            }
        } catch (e: PackageManager.NameNotFoundException) {

            Log.e("AppInfo", "Could not get package info from manifest!")
            e.printStackTrace()
            null
        }

   fun getSecondaryStoreIndex(): Int =
        findStoreIndex(R.string.secondary_store)

   fun getSecondaryPackage():  String {
              return context.getString(R.string.secondary_package)   }

   fun getStoreTitle(): String =
        context.getString(R.string.store_title)

   fun getDefaultTimeout(): Int =
        getIntResource(R.integer.default_timeout)

   /**
    * A secondary package made only of whitespace counts as absent, the same as an empty one.
    */
   fun hasSecondaryPackage(): Boolean =
        !getSecondaryPackage().isBlank()

    fun openStore(packageName: String = "") {
              // The default empty argument, or any blank one, targets this app's own store page.
              val targetPackage = packageName.ifBlank { context.applicationContext.packageName }
        try {
            val index = getCurrentStoreIndex()
            val url = buildStoreUrl(index, targetPackage)
            // Any exception from building the URL or starting the activity, such as no app
            // handling the link, is logged here and not rethrown.
            context.startActivity( Intent( Intent.ACTION_VIEW, Uri.parse(url) )   )   } catch (e: Exception) {
            Log.e("AppInfo", "Error when open ${STORE_NAMES[getCurrentStoreIndex()]} with package $targetPackage")
            e.printStackTrace()   }   }

   /**
    * Tries the secondary store with the secondary package first; if that throws, it retries once
    * with the fallback store and fallback package, building that link from a URL prefix instead of
    * a scheme.
    */
   fun openStoreWithFallback() {
              val index = getSecondaryStoreIndex()
        val pkg = getSecondaryPackage()
        try {
            val url = buildStoreUrl(index, pkg)
            context.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    (Uri.parse(url))
                )
            )   } catch (e: Exception) {
            Log.e("AppInfo", "Error when open ${STORE_NAMES[index]} with package $pkg")
            // The fallback store id is resolved the same way, so an unknown id also falls back to
            // index 0.
            val fallbackIndex = findStoreIndex(R.string.fallback_store)
            val fallbackPackage = context.getString(R.string.fallback_package)

            // With no fallback package there is no retry, and only the first exception is printed.
            if (fallbackPackage.isNotBlank()) {
                Log.d("AppInfo", "Retry open ${STORE_NAMES[fallbackIndex]} with package $fallbackPackage")
                val url = buildFallbackUrl(fallbackIndex, fallbackPackage)
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))           }   else {
                Log.e("AppInfo", "Error when open ${STORE_NAMES[fallbackIndex]} with package $fallbackPackage")
                e.printStackTrace()        }       }    }

   // Rating opens this app's page in the current store, so it is there only where a store app
   // handles that page.
   fun isRatingAvailable(): Boolean =
        Intent(Intent.ACTION_VIEW, Uri.parse(buildStoreUrl(getCurrentStoreIndex(), context.packageName)))
            .resolveActivity(context.packageManager) != null

   /**
    * Opens this app's page in the current store, which is the same link that isRatingAvailable
    * checks.
    */
   fun openRating() = openStore()

   fun sendFeedback() {
              try {
            Log.e("AppInfo", "AppStore: ${STORE_NAMES[getCurrentStoreIndex()]}-${getCurrentStoreIndex()}")
            val r = context.resources

            // Index 0, which unknown ids also map to, gets no suffix; index 1 gives a subject
            // ending in " (Amazon Appstore)".
            val subject = buildString {
                append("Feedback for ${r.getString(R.string.feedback_app_name)}")
                if (getCurrentStoreIndex() != 0) append(" (${STORE_NAMES[getCurrentStoreIndex()]})")
            }

            // The recipient comes from the feedback_email resource, and the chooser is started
            // inside the apply block once the extras are set.
            Intent(Intent.ACTION_SEND).apply {
                type = "plain/text"
                putExtra(Intent.EXTRA_EMAIL, arrayOf(r.getString(R.string.feedback_email)))
                putExtra(Intent.EXTRA_SUBJECT, subject)
                context.startActivity(Intent.createChooser(this, "Send feedback..."))
            }
        } catch (e: Exception) {
            Log.e("AppInfo", "Send feedback mail error!")
            e.printStackTrace()   }   }
    companion object {
        /**
         * These two arrays are parallel, so the same index names the same store in both. The store
         * resource arrays are also read by that index, so adding a store means extending all of
         * them in the same order.
         */
        private val STORE_NAMES = arrayOf("Google Play", "Amazon Appstore", "SlideMe Marketplace", "Samsung Apps")
        private val PACKAGE_IDS = arrayOf("playstore", "amazon", "slideme", "samsung")
        /**
         * The constructor is private, so this is the only way to obtain an instance.
         */
        fun create(context: Context): AppStoreHelper =
             AppStoreHelper(context)
    }
}
