package android.seattletimes.com.seattletimesmobile.util

import android.content.Context
import android.util.Log
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.seattletimes.android.SeattleTimesMobileNews.R
import org.apache.commons.lang3.StringUtils
import java.util.LinkedList

class AdHelper {
    companion object {
        /**
         * Builds the ad unit id for the provided section
         *
         * @param context context
         * @param primarySectionSlug primary section to build an ad for.
         * @param subSectionSlug secondarysection to build an ad for.
         */
        fun buildAdUnitIdForSection(context: Context, primarySectionSlug: String, subSectionSlug: String?): String {
            var id = context.getString(R.string.ad_unit_id)

            if (primarySectionSlug.isNotEmpty()) {
                id += "/$primarySectionSlug"
            }

            if (!subSectionSlug.isNullOrEmpty()) {
                id += "/$subSectionSlug"
            }

            Log.i("AdHelper", "Ad Unit (id=$id)")

            return id
        }

        /**
         * Creates an ad request for the bottom screen position in the production ad environment.
         */
        @JvmStatic
        fun createAdRequest(): AdManagerAdRequest {
            // Fixed targeting. pos is always "bottom", whereas createTargetedAdRequest derives pos
            // from the slot.
            return AdManagerAdRequest.Builder().apply {
                this.addCustomTargeting("app", "android")
                this.addCustomTargeting("pos", "bottom")
                this.addCustomTargeting("environment", "prod")
            }.build()
        }

        /**
         * Copies every entry of buildAdTargeting(slot) onto the request as custom targeting.
         */
        fun createTargetedAdRequest(slot: Int): AdManagerAdRequest {
            return AdManagerAdRequest.Builder().apply {
                buildAdTargeting(slot).forEach { (key, value) ->
                    this.addCustomTargeting(key,value)
                }
            }.build()
        }

        /**
         * slot is zero-based. Examples: slot 0 gives pos "body1a,elite,premium", slot 2 gives
         * "body3a,premium", and slot 20 gives "body14a".
         */
        fun buildAdTargeting(slot: Int): HashMap<String, String> {
            // Generate comma delimited list of ad positions.
            val adSlots = LinkedList<String>()
            val targetingBundle = HashMap<String, String>()

            // Slot numbers start at one.
            var currentSlot = slot + 1

            // Hardcode the environment.
            targetingBundle.put("environment", "prod")
            targetingBundle.put("app", "android")

            // Cap the slot at 14, so every later slot reuses "body14a".
            if(currentSlot > 14) {
                currentSlot = 14
            }

            // Add body slot names to the list.
            val body = String.format("body%da", currentSlot)
            adSlots.add(body)

            // Add elite if ad is the first.
            if(currentSlot == 1) {
                adSlots.add("elite")
            }

            // Add premium if ad is 1, 2, or 3.
            if(currentSlot <= 3) {
                adSlots.add("premium")
            }

            // Join the adSlots list.
            val position = StringUtils.join(adSlots, ",")
            targetingBundle.put("pos", position)

            val string = String.format("pos value '%s' for slot %d ", position, currentSlot)
            Log.d("AdHelper", string)

            return targetingBundle
        }

        /**
         * Builds the ad unit id for the provided primary section.
         *
         * @param context context
         * @param primarySectionSlug primary section to build an ad for.
         */
        @JvmStatic
        fun buildAdUnitId(context: Context, primarySectionSlug: String): String {
            return buildAdUnitIdForSection(context, primarySectionSlug, null)
        }

        /**
         * Whether the device has an active network connection; no ad is requested without one.
         */
        @JvmStatic
        fun isConnected(context: Context): Boolean {
            return NetworkUtil.isConnected(context)
        }
    }
}
