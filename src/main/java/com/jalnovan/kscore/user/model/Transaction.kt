package com.jalnovan.kscore.user.model

import com.jalnovan.kscore.helpers.Utils
import org.json.JSONObject

/**
 * The user's purchase as the GDS reply describes it: {"productName", "productPrice", "currency",
 * "expirationDate" (ms), "product": {"productId", "storeProductID", "features": {...}}}.
 */
class Transaction(val json: JSONObject) {
    val productName = Utils.getJsonStringValue(json, "productName")
    val productPrice = Utils.getJsonStringValue(json, "productPrice")
    val currency = Utils.getJsonStringValue(json, "currency")
    val expirationDate = Utils.getJsonLongValue(json, "expirationDate")
    val product: Product? = json.optJSONObject("product")?.let { Product(it) }

    fun isNotEmpty() = Utils.isNotEmpty(json)

    override fun toString() = json.toString()

    class Product(json: JSONObject) {
        val productId = Utils.getJsonStringValue(json, "productId")
        val storeProductID: String? = json.optString("storeProductID").takeIf { it.isNotBlank() }
        /** Feature flags of the product, e.g. "noDisplayBanners". */
        val features: Map<String, Any>? = json.optJSONObject("features")?.let { features ->
            features.keys().asSequence().associateWith { features.get(it) }
        }
    }
}
